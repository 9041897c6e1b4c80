/*
 * Turns a dotted field-path node id into a readable pair of (node id, long display name). It
 * resolves the path either on the main entity or on a matching extension entity, or treats a
 * numeric id as a reference-expression config and reads its number and name. getTransLongName
 * chooses the case and getLoneName builds the dotted display name from entity metadata. When
 * nothing can be resolved, the node id itself is used as the name.
 */
package kd.fi.v2.fah.utils;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.dvf.params.DVFEntityFilterInfo;
import kd.fi.v2.fah.dvf.params.DVFFieldFilterInfo;
import kd.fi.v2.fah.dvf.params.DVFPropWinInputParam;
import kd.fi.v2.fah.utils.meta.FahEntityMetaHelper;

public class TreeBuildUtils2  {


    public static PairTuple<String, String> getTransLongName(String nodeId,
                                                             DVFPropWinInputParam dvfPropWinInputParam) {
        PairTuple<String, String> longNumNamePair;
        // With no id or no input parameters, nothing is resolved, and the fallback below makes the
        // name equal the id.
        if (StringUtils.isEmpty(nodeId) || dvfPropWinInputParam == null) {
            longNumNamePair = new PairTuple<>(nodeId, "");
        } else {
            String[] longNumber = nodeId.split("\\.");
            List<PairTuple<DVFEntityFilterInfo, DVFFieldFilterInfo>> extEntities = dvfPropWinInputParam.getExtEntities();
            String longName = "";
            Long refFldCfgId = ObjectConverterFactory.getLong(nodeId);
            // A null or zero conversion result means the id is a field path, not a
            // reference-expression config id.
            if (refFldCfgId == null || refFldCfgId == 0){
                if (extEntities == null || extEntities.isEmpty()) {
                    DVFEntityFilterInfo mainInfo = dvfPropWinInputParam.getMainEntityInfo();
                    longName = getLoneName(nodeId, mainInfo.getEntityType(), longNumber[0]);
                } else {
                    // The first path segment is compared with each extension entity's number to
                    // find which entity the path belongs to.
                    Optional<PairTuple<DVFEntityFilterInfo, DVFFieldFilterInfo>> first = extEntities.stream()
                            .filter(e -> StringUtils.isEquals(longNumber[0], e.getKey().getEntityType())).findFirst();
                    if (first.isPresent() && longNumber.length >= 2) {
                        PairTuple<DVFEntityFilterInfo, DVFFieldFilterInfo> extInfo = first.get();
                        String entityNumber = extInfo.getKey().getEntityType();
                        // Strips the "entity." prefix so the rest of the path is resolved inside
                        // the extension entity. Example: "ext_bill.entry.amount" with entity
                        // "ext_bill" gives "entry.amount", with "entry" as the first segment.
                        String extNodeId = nodeId.substring(entityNumber.length() + 1);
                        longName = getLoneName(extNodeId, entityNumber, longNumber[1]);
                    } else {
                        DVFEntityFilterInfo mainInfo = dvfPropWinInputParam.getMainEntityInfo();
                        longName = getLoneName(nodeId, mainInfo.getEntityType(), longNumber[0]);
                    }

                }
            }else {
                // Only the first matching row is used; its name is built as "number.name".
                DynamicObject[] load = BusinessDataServiceHelper.load("fah_dvf_ref_expr", "id,name,number",
                        new QFilter("exprdvfcfgid", "=", refFldCfgId).toArray());
                if (load != null && load.length > 0) {
                    DynamicObject dyo = load[0];
                    longName = dyo.getString("number") + "." + dyo.getString("name");
                }
            }
            longNumNamePair = new PairTuple<>(nodeId, longName);
        }
        // Any empty result, whether from unresolved metadata or no matching reference expression,
        // falls back to the node id.
        if (StringUtils.isEmpty(longNumNamePair.getValue())) {
            longNumNamePair.setValue(longNumNamePair.getKey());
        }
        return longNumNamePair;
    }

    /**
     * Builds the display path for nodeId within entityNumber. When firstNumber is a property whose
     * parent is an entry, the entry's display name comes first.
     */
    public static String getLoneName(String nodeId, String entityNumber, String firstNumber) {
        StringBuilder longName = new StringBuilder();
        MainEntityType srcMainEntityType = FahQueryEntitySrcType.getMainEntityType(entityNumber);
        IDataEntityProperty prop = srcMainEntityType.findProperty(firstNumber);
        if (prop != null && prop.getParent() instanceof EntryType) {
            longName.append(prop.getParent().getDisplayName().getLocaleValue()).append(".");
        }
        // Each field the helper hands to the callback adds its display name, or its name when it
        // has no display name, followed by ".".
        FahEntityMetaHelper.findField(srcMainEntityType, nodeId, field -> {
            LocaleString displayName = field.getDisplayName();
            longName.append(displayName != null ? displayName.getLocaleValue() : field.getName()).append(".");
        });
        // Removes the trailing dot the loop leaves. An empty builder stays empty, which makes the
        // caller fall back to the node id.
        if (longName.length() > 0 && longName.charAt(longName.length() - 1) == '.') {
            longName.deleteCharAt(longName.length() - 1);
        }
        return longName.toString();
    }

}
