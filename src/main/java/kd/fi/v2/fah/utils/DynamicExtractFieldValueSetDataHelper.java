/*
 * Gathers the base data IDs that field value settings refer to, turns each into a number or a
 * composite JSON key, and later resolves those keys to the IDs present now, giving an old-to-new
 * ID map per type. collectBaseDataId and collectBaseDataId2 fill a shared map of type to ID set.
 * batchQueryBaseDataNum is then called once per type to get ID-to-key strings.
 * collectOldAndNewIdMap takes the resulting type to (ID to key) map and returns type to (old ID to
 * new ID). Assistant data details are keyed as "bos_assistantdata_detail-<group id>", so their
 * group must be resolved through the bos_assistantdatagroup entries of the same map.
 */
package kd.fi.v2.fah.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.converters.basedata.IDConvertNumberHelper;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.sys.SysBasePropDataDaoImpl;
import kd.fi.v2.fah.models.event.eventrule.ConstantValue;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * Holds no state of its own: every member is static, and the only data it works on are the maps
 * callers pass in or receive back.
 */
public class DynamicExtractFieldValueSetDataHelper {

    /**
     * JSON field names inside the composite keys that batchQueryBaseDataNum builds for
     * fah_flex_struc and bos_assistantdatagroup and that batchQueryBaseDataNewIds reads back, so
     * both sides must use the same names.
     */
    public static final String ATT_NUM_KEY = "attNum";
    public static final String MAP_TYPE_STRUCT_NUM_KEY = "mapTypeStructNum";
    public static final String MAP_TYPE_STRUCT_ID_KEY = "mapTypeStructId";
    public static final String ASSIST_GROUP_NUM_KEY = "groupNum";
    public static final String BIZ_CLOUD_ID_KEY = "bizCloudId";
    public static final String BIZ_CLOUD_NUM_KEY = "bizCloudNum";

    /**
     * Adds every ID that each value set refers to into baseDataIdMap, grouped by base data type. A
     * null config or a null map makes it a no-op. The map is changed in place, so several configs
     * can be collected into one map before it is converted.
     */
    public static void collectBaseDataId(DynamicExtractFieldValueSetData fieldCfg, Map<String, Set<Long>> baseDataIdMap) {
        if (fieldCfg == null) {
            return;
        }
        if (baseDataIdMap == null) {
            return;
        }

        // Group, accounting item type and standard group IDs are added for every value set
        // whatever its extraction type; the switch below then adds the IDs that depend on that
        // type.
        for (DynamicExtractFieldValueSet valueSet : fieldCfg.getFieldValueSetList()) {
            // 辅助资料对应的辅助资料组
            if ("bos_assistantdata_detail".equals(valueSet.getBaseProp())) {
                addBaseProp("bos_assistantdatagroup", valueSet.getAssistProp(), baseDataIdMap);
            }
            // 取值设置-核算项目
            addBaseProp("bd_asstacttype", valueSet.getAsstActId(), baseDataIdMap);
            // 辅助核算标准组
            addBaseProp("bd_accounttable", valueSet.getComAssistGrpId(), baseDataIdMap);
            ExtractTypeEnum getValueType = valueSet.getGetValueType();
            DataValueTypeEnum outputDataType = valueSet.getOutputDataType();

            // A value set without an extraction type still contributes the IDs added above, and
            // nothing more.
            if (null == getValueType) {
                continue;
            }
            switch (getValueType) {
                case CONSTANT_VALUE:
                    // Assistant data takes precedence over base data. With group 7 and value 42,
                    // 42 goes under "bos_assistantdata_detail-7" and 7 under
                    // bos_assistantdatagroup, so the group can be resolved before its details.
                    if (DataValueTypeEnum.AssistProp == outputDataType || (valueSet.getAssistProp() != null && valueSet.getAssistProp() != 0)) {
                        // 辅助资料组
                        String assistGroup = "bos_assistantdata_detail" + '-' + valueSet.getAssistProp();
                        addBaseProp(assistGroup, valueSet.getRefPropValue(), baseDataIdMap);
                        // 辅助资料组number
                        addBaseProp("bos_assistantdatagroup", valueSet.getAssistProp(), baseDataIdMap);
                    } else if (DataValueTypeEnum.BaseProp == outputDataType || StringUtils.isNotEmpty(valueSet.getBaseProp())) {
                        // 基础资料
                        addBaseProp(valueSet.getBaseProp(), valueSet.getRefPropValue(), baseDataIdMap);
                    }
                    break;
                case REFERENCE_FIELD:
                    // 引用字段ID
                    if (StringUtils.isNotBlank(valueSet.getTextValue())) {
                        // The text value carries the referenced ID as text; if converting it gives
                        // null or 0, addBaseProp drops it.
                        addBaseProp("fah_dvf_ref_expr", ObjectConverterFactory.getLong(valueSet.getTextValue()), baseDataIdMap);
                    }
                    break;
                case CONDITION_EXTRACT:
                    // 条件取值ID
                    if (StringUtils.isNotBlank(valueSet.getTextValue())) {
                        addBaseProp("fah_condition_setting", ObjectConverterFactory.getLong(valueSet.getTextValue()), baseDataIdMap);
                    }
                    break;
                case MAPPING:
                    // 映射类型组ID-ID
                    addBaseProp("fah_valmap_type_group", valueSet.getMappingGroupId(), baseDataIdMap);
                    // 取值设置-映射关系设置，按行映射
                    List<DynamicExtractFieldValueSetEntry> setEntry = valueSet.getFieldValueSetEntry();
                    // Each mapping row adds its mapping ID and target field ID. Only rows that
                    // themselves extract by reference also add the ID held in their own text
                    // value.
                    if (null != setEntry && !setEntry.isEmpty()) {
                        for (DynamicExtractFieldValueSetEntry entry : setEntry) {
                            addBaseProp("fah_valmap_typenew", entry.getMappingId(), baseDataIdMap);
                            addBaseProp("fah_flex_struc", entry.getTargetFieldId(), baseDataIdMap);
                            // 引用字段ID
                            if (ExtractTypeEnum.REFERENCE_FIELD == entry.getGetValueType()) {
                                addBaseProp("fah_dvf_ref_expr", ObjectConverterFactory.getLong(entry.getTextValue()), baseDataIdMap);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Blank types and null or zero IDs are ignored, so callers can pass unset values without
     * checking. IDs land in a HashSet per type, so repeats collapse.
     */
    private static void addBaseProp(String baseProp, Long id, Map<String, Set<Long>> basePropIdMap) {
        if (StringUtils.isNotBlank(baseProp) && null != id && 0 != id) {
            basePropIdMap.computeIfAbsent(baseProp, t -> new HashSet<>()).add(id);
        }
    }


    /**
     * 根据基础资料id批量查询编码或者唯一标识
     *
     * @param baseDataType 基础资料类型
     * @param baseDataIds  基础资料id集合
     * @return 基础资料id与对应编码或者唯一标识
     */
    public static Map<Long, String> batchQueryBaseDataNum(String baseDataType, Set<Long> baseDataIds) {
        // Types are tried in order: the three special types, then any
        // "bos_assistantdata_detail-<group>" key, then every other type by plain number lookup. A
        // type that starts with the detail prefix but has no "-" suffix falls to the last branch.
        Map<Long, String> numberMap;
        // For this type the collected IDs are exprdvfcfgid values, so the filter and the map key
        // both use that column, paired with number.
        if ("fah_dvf_ref_expr".equals(baseDataType)) {
            QFilter filter = new QFilter("exprdvfcfgid", "in", baseDataIds);
            DynamicObjectCollection dynamicObjects = SysBasePropDataDaoImpl.queryBaseData(baseDataType, null, "exprdvfcfgid,number", new QFilter[]{filter});
            numberMap = new HashMap<>(dynamicObjects.size());
            for (DynamicObject dynamicObject : dynamicObjects) {
                numberMap.put(dynamicObject.getLong("exprdvfcfgid"), dynamicObject.getString("number"));
            }
        } else if ("fah_flex_struc".equals(baseDataType)) {
            // The key stores attnum together with the parent's number as JSON, because
            // batchQueryBaseDataNewIds matches attnum only within the same parent number.
            QFilter filter = new QFilter("id", "in", baseDataIds);
            DynamicObjectCollection col = SysBasePropDataDaoImpl.queryBaseData(baseDataType, null, "id,attnum,parentid,parentid.number,parentid.id", new QFilter[]{filter});
            numberMap = new HashMap<>(col.size());
            for (DynamicObject dynamicObject : col) {
                String attNum = dynamicObject.getString("attnum");
                String mapTypeStructNum = dynamicObject.getString("parentid.number");
                String mapTypeStructId = dynamicObject.getString("parentid.id");
                Map<String, String> map = new HashMap<>(4);
                map.put(ATT_NUM_KEY, attNum);
                map.put(MAP_TYPE_STRUCT_NUM_KEY, mapTypeStructNum);
                map.put(MAP_TYPE_STRUCT_ID_KEY, mapTypeStructId);
                numberMap.put(dynamicObject.getLong("id"), JSON.toJSONString(map));
            }
        } else if ("bos_assistantdatagroup".equals(baseDataType)) {
            // Groups are keyed by group number plus business cloud ID and number, because
            // batchQueryBaseDataNewIds locates a group by the pair of cloud ID and group number.
            QFilter filter = new QFilter("id", "in", baseDataIds);
            DynamicObjectCollection col = SysBasePropDataDaoImpl.queryBaseData(baseDataType, null, "id,number,fbizcloudid.id,fbizcloudid.number", new QFilter[]{filter});
            numberMap = new HashMap<>(col.size());
            for (DynamicObject dynamicObject : col) {
                String groupNum = dynamicObject.getString("number");
                String bizCloudId = dynamicObject.getString("fbizcloudid.id");
                String bizCloudNum = dynamicObject.getString("fbizcloudid.number");
                Map<String, String> map = new HashMap<>(4);
                map.put(ASSIST_GROUP_NUM_KEY, groupNum);
                map.put(BIZ_CLOUD_ID_KEY, bizCloudId);
                map.put(BIZ_CLOUD_NUM_KEY, bizCloudNum);
                numberMap.put(dynamicObject.getLong("id"), JSON.toJSONString(map));
            }
        } else if (baseDataType.startsWith("bos_assistantdata_detail") && baseDataType.split("-").length > 1) {
            // 辅助资料组
            numberMap = IDConvertNumberHelper.queryBaseDataNumbers("bos_assistantdata_detail", baseDataIds, null);
        } else {
            // 普通基础资料
            numberMap = IDConvertNumberHelper.queryBaseDataNumbers(baseDataType, baseDataIds, null);
        }
        // For a detail key such as "bos_assistantdata_detail-7", the suffix only separates the
        // groups; the query uses the plain detail type, so the returned numbers carry no group.
        return numberMap;
    }

    /**
     * 根据基础资料number批量查询对应的新id
     *
     * @param baseDataType   基础资料类型
     * @param baseDataIdNumMap 基础资料原id与编码或者唯一标识的映射
     * @return 基础资料原id与对应新id，number重复时优先返回原id
     */
    public static Map<Long, Long> batchQueryBaseDataNewIds(String baseDataType, Map<Long, String> baseDataIdNumMap) {
        // Only the three special types are resolved here; the key strings must be the ones
        // batchQueryBaseDataNum produced for the same type.
        Map<Long, Long> oldNewIdsMap;
        if ("fah_dvf_ref_expr".equals(baseDataType)) {
            // All numbers are queried at once. Rows that share a number are gathered in query
            // order per number, and transToOldNewIdsMap then chooses among them.
            QFilter filter = new QFilter("number", "in", baseDataIdNumMap.values());
            DynamicObjectCollection dynamicObjects = SysBasePropDataDaoImpl.queryBaseData(baseDataType, null, "exprdvfcfgid,number", new QFilter[]{filter});
            // 新基础资料number与ids映射关系
            Map<String, Set<Long>> newNumIdsMap = new HashMap<>(baseDataIdNumMap.size());
            for (DynamicObject dynamicObject : dynamicObjects) {
                newNumIdsMap.computeIfAbsent(dynamicObject.getString("number"), k -> new LinkedHashSet<>()).add(dynamicObject.getLong("exprdvfcfgid"));
            }
            oldNewIdsMap = transToOldNewIdsMap(newNumIdsMap, baseDataIdNumMap);
        } else if ("bos_assistantdatagroup".equals(baseDataType)) {
            // 辅助资料组, 使用bizCloudId和groupNum定位唯一辅助资料组
            // 业务云id-辅助资料组编码-原id映射关系
            Map<String, Map<String, Long>> bizCloudGroupMap = new HashMap<>();
            // Each JSON key is decoded into a lookup from cloud ID to group number to old ID. The
            // number filter and the cloud filter are applied independently, so the query can also
            // return a group whose number belongs to a different cloud.
            Set<String> groupNumSet = new HashSet<>(baseDataIdNumMap.size());
            for (Map.Entry<Long, String> baseDataIdNumMapEntry : baseDataIdNumMap.entrySet()) {
                Long oldGroupId = baseDataIdNumMapEntry.getKey();
                JSONObject map = JSON.parseObject(baseDataIdNumMapEntry.getValue());
                String groupNum = map.getString(ASSIST_GROUP_NUM_KEY);
                String bizCloudId = map.getString(BIZ_CLOUD_ID_KEY);
                groupNumSet.add(groupNum);
                bizCloudGroupMap.computeIfAbsent(bizCloudId, k -> new HashMap<>()).put(groupNum, oldGroupId);
            }
            QFilter filter1 = new QFilter("number", "in", groupNumSet);
            QFilter filter2 = new QFilter("fbizcloudid.id", "in", bizCloudGroupMap.keySet());
            DynamicObjectCollection col = SysBasePropDataDaoImpl.queryBaseData(baseDataType, null, "id,number,fbizcloudid.id,fbizcloudid.number", new QFilter[]{filter1, filter2});
            oldNewIdsMap = new HashMap<>(baseDataIdNumMap.size());
            for (DynamicObject dynamicObject : col) {
                long newGroupId = dynamicObject.getLong("id");
                String groupNum = dynamicObject.getString("number");
                String bizCloudId = dynamicObject.getString("fbizcloudid.id");
                Map<String, Long> groupNumIdMap = bizCloudGroupMap.get(bizCloudId);
                // Only a row whose own cloud and number pair was asked for is kept. An old group
                // with no match gets no entry at all, unlike in transToOldNewIdsMap, where it gets
                // 0.
                if (groupNumIdMap != null && groupNumIdMap.containsKey(groupNum)) {
                    oldNewIdsMap.put(groupNumIdMap.get(groupNum), newGroupId);
                }
            }
        } else if ("fah_flex_struc".equals(baseDataType)) {
            // 映射类型下字段, 使用parentid.number和attnum定位唯一映射类型下字段
            Map<String, Map<String, Long>> mapStructAttMap = new HashMap<>();
            // Same scheme keyed by parent number and then attnum. Old IDs whose pair is not found
            // are left out of the result.
            Set<String> attNumSet = new HashSet<>(baseDataIdNumMap.size());
            for (Map.Entry<Long, String> baseDataIdNumMapEntry : baseDataIdNumMap.entrySet()) {
                Long oldAttId = baseDataIdNumMapEntry.getKey();
                JSONObject map = JSON.parseObject(baseDataIdNumMapEntry.getValue());
                String mapTypeStructNum = map.getString(MAP_TYPE_STRUCT_NUM_KEY);
                String attNum = map.getString(ATT_NUM_KEY);
                attNumSet.add(attNum);
                mapStructAttMap.computeIfAbsent(mapTypeStructNum, k -> new HashMap<>()).put(attNum, oldAttId);
            }
            QFilter filter1 = new QFilter("attnum", "in", attNumSet);
            QFilter filter2 = new QFilter("parentid.number", "in", mapStructAttMap.keySet());
            DynamicObjectCollection col = SysBasePropDataDaoImpl.queryBaseData(baseDataType, null, "id,attnum,parentid,parentid.number", new QFilter[]{filter1, filter2});
            oldNewIdsMap = new HashMap<>(baseDataIdNumMap.size());
            for (DynamicObject dynamicObject : col) {
                String mapStructNum = dynamicObject.getString("parentid.number");
                String attNum = dynamicObject.getString("attnum");
                long newAttId = dynamicObject.getLong("id");
                Map<String, Long> attNumMap = mapStructAttMap.get(mapStructNum);
                if (null != attNumMap && attNumMap.containsKey(attNum)) {
                    Long oldAttId = attNumMap.get(attNum);
                    oldNewIdsMap.put(oldAttId, newAttId);
                }
            }
        } else {
            // Any other type gets an empty, unmodifiable map.
            oldNewIdsMap = Collections.emptyMap();
        }
        return oldNewIdsMap;
    }

    /**
     * Every old ID gets an entry. If the old ID is among the IDs now holding its number, it is
     * kept; otherwise the first in set order is taken; otherwise 0. For old ID 100 with number
     * "E1": {200, 100} gives 100, {200, 300} gives 200, and no match gives 0.
     */
    protected static Map<Long, Long> transToOldNewIdsMap(Map<String, Set<Long>> newNumIdsMap, Map<Long, String> baseDataIdNumMap) {
        Map<Long, Long> oldNewIdsMap = new HashMap<>(baseDataIdNumMap.size());
        for (Map.Entry<Long, String> oldIdNumMapEntry : baseDataIdNumMap.entrySet()) {
            Long oldId = oldIdNumMapEntry.getKey();
            String num = oldIdNumMapEntry.getValue();
            Set<Long> newIds = newNumIdsMap.get(num);
            Long newId;
            if (CollectionUtils.isNotEmpty(newIds)) {
                newId = newIds.contains(oldId) ? oldId : newIds.iterator().next();
            } else {
                newId = 0L;
            }
            oldNewIdsMap.put(oldId, newId);
        }
        return oldNewIdsMap;
    }

    /**
     * 遍历所有基础资料ID，转化为新ID
     *
     * @param idAndNumMap 基础资料类型 -> (原id -> 编码或者唯一标识)
     *                    辅助资料的类型为 bos_assistantdata_detail-辅助资料组id
     * @return 基础资料类型 -> (原id -> 新id)
     */
    public static Map<String, Map<Long, Long>> collectOldAndNewIdMap(Map<String, Map<Long, String>> idAndNumMap) {

        // 基础资料ID新老转换的map
        Map<String, Map<Long, Long>> oldIdAndNewIdMap = new HashMap<>(idAndNumMap.size());
        // 不通过convert接口查数据的特殊类型
        Set<String> specialTypeSet = new HashSet<>();
        // These types use composite or non-standard keys and are resolved by
        // batchQueryBaseDataNewIds. They are done first so the bos_assistantdatagroup mapping
        // exists before the detail types below look up their new group.
        specialTypeSet.add("fah_dvf_ref_expr");
        specialTypeSet.add("bos_assistantdatagroup");
        specialTypeSet.add("fah_flex_struc");
        for (String specialType : specialTypeSet) {
            Map<Long, String> assistGroupNumMap = idAndNumMap.get(specialType);
            if (null == assistGroupNumMap || assistGroupNumMap.isEmpty()) {
                continue;
            }
            Map<Long, Long> oldNewIdMap = batchQueryBaseDataNewIds(specialType, assistGroupNumMap);
            oldIdAndNewIdMap.put(specialType, oldNewIdMap);
        }

        // IDConverterHelper works in two phases: every number is registered through collect calls,
        // finishCollect is called once, and only then are convert calls made. So the two loops
        // below skip and visit the same entries in the same way.
        IDConverterHelper idConverterHelper = new IDConverterHelper(null);
        for (Map.Entry<String, Map<Long, String>> entry : idAndNumMap.entrySet()) {
            String baseDataType = entry.getKey();
            if (specialTypeSet.contains(baseDataType)) {
                continue;
            }
            if (baseDataType.startsWith("bos_assistantdata_detail") && baseDataType.split("-").length > 1) {
                // The part after "-" is the old group ID. Its new ID comes from the group mapping
                // built above, and detail numbers are then matched inside that new group.
                long oldGroupId = Long.parseLong(baseDataType.split("-")[1]);
                Map<Long, Long> assistGroupOldNewIdMap = oldIdAndNewIdMap.getOrDefault("bos_assistantdatagroup", Collections.emptyMap());
                Long newGroupId = assistGroupOldNewIdMap.get(oldGroupId);
                for (Map.Entry<Long, String> childEntry : entry.getValue().entrySet()) {
                    idConverterHelper.collectAssistantNumber(newGroupId, childEntry.getValue());
                }
            } else {
                for (Map.Entry<Long, String> childEntry : entry.getValue().entrySet()) {
                    idConverterHelper.collectBasedataNumber(baseDataType, childEntry.getValue());
                }
            }
        }
        // Closes the collect phase; every convert call below depends on it having run after all
        // numbers were registered.
        idConverterHelper.finishCollect();

        for (Map.Entry<String, Map<Long, String>> entry : idAndNumMap.entrySet()) {
            String baseDataType = entry.getKey();
            if (specialTypeSet.contains(baseDataType)) {
                continue;
            }
            if (baseDataType.startsWith("bos_assistantdata_detail") && baseDataType.split("-").length > 1) {
                long oldGroupId = Long.parseLong(baseDataType.split("-")[1]);
                Map<Long, Long> assistGroupOldNewIdMap = oldIdAndNewIdMap.getOrDefault("bos_assistantdatagroup", Collections.emptyMap());
                Long newGroupId = assistGroupOldNewIdMap.get(oldGroupId);
                for (Map.Entry<Long, String> childEntry : entry.getValue().entrySet()) {
                    Long oldId = childEntry.getKey();
                    String num = childEntry.getValue();
                    List<Long> newAssistIds = idConverterHelper.convertAssistantNumber(newGroupId, num);
                    long newId;
                    if (CollectionUtils.isNotEmpty(newAssistIds)) {
                        // Same preference as transToOldNewIdsMap: keep the old ID if its number
                        // still resolves to it, otherwise take the first returned ID, otherwise 0.
                        newId = new HashSet<>(newAssistIds).contains(oldId) ? oldId : newAssistIds.get(0);
                    } else {
                        newId = 0L;
                    }
                    // Results for every group are merged under the plain bos_assistantdata_detail
                    // key, so the output no longer records which group an ID came from.
                    oldIdAndNewIdMap.computeIfAbsent("bos_assistantdata_detail", t -> new HashMap<>()).put(oldId, newId);
                }
            } else {
                for (Map.Entry<Long, String> childEntry : entry.getValue().entrySet()) {
                    Long oldId = childEntry.getKey();
                    String num = childEntry.getValue();
                    List<Object> baseDataIds = idConverterHelper.convertBasedataNumber(baseDataType, num);
                    long newId;
                    if (CollectionUtils.isNotEmpty(baseDataIds)) {
                        // Ordinary types follow the same keep-old, then first, then 0 rule, stored
                        // under their own type name.
                        newId = new HashSet<>(baseDataIds).contains(oldId) ? oldId : (Long) baseDataIds.get(0);
                    } else {
                        newId = 0L;
                    }
                    oldIdAndNewIdMap.computeIfAbsent(baseDataType, t -> new HashMap<>()).put(oldId, newId);
                }
            }
        }
        return oldIdAndNewIdMap;
    }

    /**
     * Does what collectBaseDataId does, but for a single constant. Its ID or IDs go under the
     * detail-group key when an assist group is set, and otherwise under the base data type. A
     * constant with neither set, or with no usable ID, adds nothing.
     */
    public static void collectBaseDataId2(ConstantValue constantValue, boolean isMultiValue, Map<String, Set<Long>> baseDataIdMap) {
        String baseDataType = constantValue.getBaseProp();  //基础资料类型
        Long assistGroupId = constantValue.getAssistProp();  //核算维度
        //判断是基础资料还是核算维度
        if (StringUtils.isEmpty(baseDataType) && (null == assistGroupId || assistGroupId == 0L)) {
            return;
        }
        Object oprValue = constantValue.getValue(); //基础资料值
        Set<Long> baseDataIds = collectIdsFromConstantValue(oprValue, isMultiValue);
        if (CollectionUtils.isEmpty(baseDataIds)) {
            return;
        }
        if (null != assistGroupId && assistGroupId != 0L) {
            for (Long baseDataId : baseDataIds) {
                String assistGroup = "bos_assistantdata_detail" + '-' + assistGroupId;
                addBaseProp(assistGroup, baseDataId, baseDataIdMap);
                // The group ID is added on every pass, but the set keeps it once; it is needed so
                // the detail key's group can be resolved.
                addBaseProp("bos_assistantdatagroup", assistGroupId, baseDataIdMap);
            }
        } else if (StringUtils.isNotEmpty(baseDataType)) {
            for (Long baseDataId : baseDataIds) {
                addBaseProp(baseDataType, baseDataId, baseDataIdMap);
            }
        }
    }


    /**
     * Turns a constant's value into base data IDs, keeping order and dropping nulls, zeros and
     * repeats. An empty value gives an empty, modifiable set. A single value is converted
     * directly. If the elements of a multi value convert to 3, 5, 3 and 0, the result is {3, 5}.
     */
    public static Set<Long> collectIdsFromConstantValue(Object value, boolean isMultiValue) {

        Set<Long> baseDataIds = new LinkedHashSet<>();
        if (StringUtils.isEmpty(value)) {
            return baseDataIds;
        }
        if (isMultiValue) {
            // 多选值为JSON数组字符串
            Set<?> valueSet = (Set<?>) FahSerializeHelper.fromJsonString((String) value, LinkedHashSet.class);
            if (!CollectionUtils.isEmpty(valueSet)) {
                for (Object val : valueSet) {
                    // Each element is converted as a base data value; an element that gives null
                    // or 0 is skipped rather than failing the whole set.
                    Long value_converted = (Long) DataValueTypeEnum.BaseProp.convert(val, null);
                    if (value_converted != null && value_converted != 0) {
                        baseDataIds.add(value_converted);
                    }
                }
            }
        } else {
            Long value_converted = (Long) DataValueTypeEnum.BaseProp.convert(value, null);
            if (value_converted != null && value_converted != 0) {
                baseDataIds.add(value_converted);
            }
        }
        return baseDataIds;
    }

}
