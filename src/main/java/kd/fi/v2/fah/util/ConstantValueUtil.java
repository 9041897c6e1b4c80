/*
 * Builds a display text for a constant value by looking up the number and name of the records its
 * ids point to. It first tries the base data entity named by the base property, then the assistant
 * data detail entries of the assistant group. It returns the stored value unchanged when neither
 * lookup finds rows or both fail.
 */
package kd.fi.v2.fah.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.models.event.eventrule.ConstantValue;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

public class ConstantValueUtil {
    /**
     * A null constant value, or one with an empty value, gives an empty string. Otherwise each
     * matched row becomes "number,name" (id 100 with number A01 and name Cash gives "A01,Cash"). A
     * multi-value constant gets a JSON array of such strings, and a single value gets the first
     * row's text.
     */
    public static Object getDescription(ConstantValue constantValue) {
        if (null == constantValue || StringUtils.isEmpty(constantValue.getValue())) {
            return "";
        } else {
            if (StringUtils.isNotEmpty(constantValue.getBaseProp())) {
                try {
                    List<Object> pks;
                    // Only the Mul_String type stores its value as a JSON list of ids; any other
                    // type is treated as one id wrapped in a one-element list, so both cases share
                    // the same "in" filter.
                    boolean isMul = (constantValue.getDataType() == DataValueTypeEnum.Mul_String);
                    if (isMul) {
                        pks = FahSerializeHelper.fromJsonString(String.valueOf(constantValue.getValue()), List.class);
                    } else {
                        pks = Collections.singletonList(constantValue.getValue());
                    }
                    DynamicObject[] rows = BusinessDataServiceHelper.load(constantValue.getBaseProp(), "number,name", new QFilter("id", "in", pks).toArray());
                    // With no matching rows the code falls through to the assistant lookup rather
                    // than returning, so a stale id still ends in the raw value.
                    if (rows.length > 0) {
                        List<String> data = new ArrayList<>(rows.length);
                        for(DynamicObject row: rows){
                            data.add(row.getString("number") + "," + row.getString("name"));
                        }
                        return isMul ? FahSerializeHelper.toJsonString(data) : data.get(0);
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            }
            // Null and zero both mean no assistant group, and the lookup is skipped.
            if (constantValue.getAssistProp() != null && constantValue.getAssistProp() != 0L) {
                try {
                    List<Object> pks;
                    boolean isMul = (constantValue.getDataType() == DataValueTypeEnum.Mul_String);
                    if (isMul) {
                        pks = FahSerializeHelper.fromJsonString(String.valueOf(constantValue.getValue()), List.class);
                    } else {
                        pks = Collections.singletonList(constantValue.getValue());
                    }
                    // Limiting to the group keeps ids from other assistant groups from matching.
                    QFilter groupFilter = new QFilter("group.id", "=", constantValue.getAssistProp());
                    QFilter idFilter = new QFilter("id", "in", pks);
                    DynamicObject[] rows = BusinessDataServiceHelper.load("bos_assistantdata_detail", "number,name", new QFilter[]{groupFilter, idFilter});
                    if (rows.length > 0) {
                        List<String> data = new ArrayList<>(rows.length);
                        for(DynamicObject row:rows){
                            data.add(row.getString("number") + "," + row.getString("name"));
                        }
                        return isMul ? FahSerializeHelper.toJsonString(data) : data.get(0);
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }
        // Reached when both lookups are skipped, find nothing or fail; constantValue is non-null
        // here, because the null case returned earlier.
        return constantValue.getValue();
    }

    private static final Log logger = LogFactory.getLog(ConstantValueUtil.class);
}
