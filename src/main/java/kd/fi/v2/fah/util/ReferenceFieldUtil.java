/*
 * Builds and reads a small parameter map naming a source bill type and entry, and turns it into
 * combo items for that bill's reference fields. createReferenceFieldParamV2 produces the map under
 * fixed keys. buildReferenceFieldComboItems parses the map back from JSON, looks up the reference
 * fields stored for that bill type and entry, and makes one item per field.
 */
package kd.fi.v2.fah.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.field.ComboItem;
import kd.fi.v2.fah.dao.event.FahReferenceFieldDao;
import kd.fi.v2.fah.models.event.eventrule.EvtReferenceFieldDto;
import kd.fi.v2.fah.utils.StringUtils;

public class ReferenceFieldUtil {
    /**
     * 构建引用字段参数
     * @param srcBillType 源单类型
     * @param srcBillEntry 源单分录，为空时取源单类型
     */
    public static Map<String, String> createReferenceFieldParamV2(String srcBillType, String srcBillEntry) {
        Map<String, String> param = new HashMap<>(2);
        param.put("RefField_srcBillType", srcBillType);
        // A null entry falls back to the bill type, so both keys are always present; an empty
        // string is kept as given.
        if (null == srcBillEntry) {
            srcBillEntry = srcBillType;
        }
        param.put("RefField_srcBillEntry", srcBillEntry);
        return param;
    }

    public static List<ComboItem> buildReferenceFieldComboItems(String referenceFieldInfo) {

        // Empty or null info yields an empty, unmodifiable list.
        if (StringUtils.isEmpty(referenceFieldInfo)) {
            return Collections.emptyList();
        }
        List<ComboItem> items = new ArrayList<>(8);

        @SuppressWarnings("unchecked")
        Map<String, String> param = (Map<String, String>) SerializationUtils.fromJsonString(referenceFieldInfo, Map.class);
        String srcBillType = param.get("RefField_srcBillType");
        String srcBillEntry = param.get("RefField_srcBillEntry");
        List<EvtReferenceFieldDto> fieldDtos;

        // Both keys must be present in the parsed JSON; otherwise the result is an empty list, not
        // an error.
        if (null != srcBillType && null != srcBillEntry) {
            fieldDtos = FahReferenceFieldDao.queryReferenceFieldByBillType(srcBillType, srcBillEntry);
        } else {
            fieldDtos = Collections.emptyList();
        }
        for (EvtReferenceFieldDto fieldDto : fieldDtos) {
            ComboItem comboItem = new ComboItem();
            // The caption shows "number,name", for example "f1,Amount"; the value is the field's
            // dynamic extension value-set id as text.
            String captionName = fieldDto.getFieldNumber() + "," + fieldDto.getFieldName();
            String captionValue = String.valueOf(fieldDto.getDynExtFldValSetId());
            comboItem.setCaption(new LocaleString(captionName));
            comboItem.setValue(captionValue);

            items.add(comboItem);
        }
        return items;
    }

}
