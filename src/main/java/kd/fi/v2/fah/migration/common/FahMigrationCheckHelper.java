/*
 * Checks migrated dynamic extract field value settings against the target environment and rewrites
 * their old IDs to new IDs in place. dynamicFieldCheck walks each value set and runs a fixed chain
 * of checks: accounting dimension, account table common dimension, assistant data group, extension
 * field, then the value-type specific check. Each check looks up an old ID in oldIdAndNewIdMap,
 * keyed by entity number. On success it writes the new ID back into the value set. On failure it
 * returns a localized message that shows the old record's number, taken from idAndNumMap. Both
 * maps must be filled by the caller before any check runs, and the value sets are shared mutable
 * state across the chain.
 */
package kd.fi.v2.fah.migration.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.CommonAssistItem;
import kd.fi.ai.util.AiCommonFieldUtils;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.models.event.eventrule.ConstantValue;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetCommon;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 会计平台校验处理
 */
public class FahMigrationCheckHelper {
    /**
     * Used only by checkBillFieldIsMissing, to record exceptions raised while resolving entity
     * metadata.
     */
    protected static final Log logger = LogFactory.getLog(FahMigrationCheckHelper.class);

    /**
     * Returns null only for a null config; otherwise it returns a list, which is empty when every
     * check passes. After it returns, each reference that resolved holds its new ID, and each
     * reference that failed keeps its old one.
     */
    public static List<String> dynamicFieldCheck(DynamicExtractFieldValueSetData fieldCfg,
                                                 Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long, String>> idAndNumMap) {
        if (null == fieldCfg) {
            return null;
        }

        List<String> errorList = new ArrayList<>(8);
        for (DynamicExtractFieldValueSet valueSet : fieldCfg.getFieldValueSetList()) {
            // 取值配置 - 取值类型
            ExtractTypeEnum getValueType = valueSet.getGetValueType();
            if (null == getValueType) {
                errorList.add(ResManager.loadKDString("取值配置缺少取值方式。", "FahMigrationCheckHelper_1", "fi-ai-business", new Object[0]));
                // A value set without a value type skips all remaining checks, which also keeps
                // checkValueCfg from switching on a null enum and throwing a NullPointerException.
                continue;
            }

            // 核算维度
            String errAsstAct = checkAsstAct(oldIdAndNewIdMap, idAndNumMap, valueSet);
            // checkAsstAct and checkComAssistGrp are independent: a failure in one does not stop
            // the other, so one value set can add several messages.
            if (StringUtils.isNotEmpty(errAsstAct)) {
                errorList.add(errAsstAct);
            }

            // 科目表/树公共维度
            String errComAssistGrp = checkComAssistGrp(oldIdAndNewIdMap, idAndNumMap, valueSet);
            if (StringUtils.isNotEmpty(errComAssistGrp)) {
                errorList.add(errComAssistGrp);
            }

            // 辅助资料分类是否存在
            String errAssist = checkAssist(oldIdAndNewIdMap, idAndNumMap, valueSet);
            // checkComAssistGrp only verifies the assistant data group (value source type "2"), so
            // checkAssist still reads the old ID here and is the one check that remaps it.
            if (StringUtils.isNotEmpty(errAssist)) {
                errorList.add(errAssist);
            }

            // 扩展字段标识
            String errExtField = checkExtField(valueSet);
            if (StringUtils.isNotEmpty(errExtField)) {
                errorList.add(errExtField);
            }

            //取值配置表记录
            String errValueCfg = checkValueCfg(oldIdAndNewIdMap, idAndNumMap, valueSet);
            // Runs last, so constant-value remapping sees the fields the earlier checks have
            // rewritten; for the old assistant data group it reads the constant's own copy.
            if (StringUtils.isNotEmpty(errValueCfg)) {
                errorList.add(errValueCfg);
            }
        }

        return errorList;
    }

    protected static String checkAsstAct(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                         Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet) {
        // A null or 0 ID means no accounting dimension is configured, which is not an error.
        Long oldId = valueSet.getAsstActId();
        if (null == oldId || 0 == oldId) {
            return null;
        }

        // 是否存在
        Long newId = getBaseIdByOldId("bd_asstacttype", oldId, oldIdAndNewIdMap);
        if (null == newId) {
            // The number can be null when idAndNumMap has no entry for this ID; the message is
            // still built with it.
            String number = getNumberById("bd_asstacttype", oldId, idAndNumMap);
            return ResManager.loadKDString("核算维度“%1$s”不存在，请检查核算维度设置是否与迁出环境一致。", "FahMigrationCheckHelper_2", "fi-ai-business", new Object[]{number});
        }

        // Written back only on success, so a failed value set keeps its old ID.
        valueSet.setAsstActId(newId);
        return null;
    }

    protected static String checkComAssistGrp(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                              Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet) {
        // Verifies the account table first, then checks that the new table still has a common
        // dimension at the same group sequence, with a matching value source.
        Long oldId = valueSet.getComAssistGrpId();
        if (null == oldId || 0 == oldId) {
            return null;
        }

        // 是否存在
        Long newId = getBaseIdByOldId("bd_accounttable", oldId, oldIdAndNewIdMap);
        // Looked up before the null check because both error messages below use it.
        String accountTableNum = getNumberById("bd_accounttable", oldId, idAndNumMap);
        if (null == newId) {
            return ResManager.loadKDString("科目表“%1$s”不存在，请检查科目表设置是否与迁出环境一致。", "FahMigrationCheckHelper_3", "fi-ai-business", new Object[]{accountTableNum});
        }

        // 公共维度是否存在
        boolean existComAssist = false;
        List<CommonAssistItem> comAssist = AiCommonFieldUtils.getComAssist(newId);
        for (CommonAssistItem item : comAssist) {
            // Only the first item whose seq equals groupSeq is examined; the break below stops the
            // loop even if that item does not match. If no item has this seq, existComAssist stays
            // false and an error is returned.
            if (item.getSeq() != valueSet.getGroupSeq()) {
                continue;
            }

            // Type "1" compares the item's value source with baseProp and remaps nothing. Type "2"
            // needs the value set's assistant data group to resolve, and leaves rewriting
            // assistProp to checkAssist.
            if ("1".equals(item.getValuesourcetype())) {
                if (item.getValuesource().equals(valueSet.getBaseProp())) {
                    existComAssist = true;
                }
            } else if ("2".equals(item.getValuesourcetype())) {
                Long assistId = getBaseIdByOldId("bos_assistantdatagroup", valueSet.getAssistProp(), oldIdAndNewIdMap);
                if (null != assistId) {
                    existComAssist = true;
                }
            }

            break;
        }

        if (!existComAssist) {
            return ResManager.loadKDString("科目表“%1$s”下的公共维度与迁出环境不一致，请检查科目表的公共维度配置。", "FahMigrationCheckHelper_4", "fi-ai-business", new Object[]{accountTableNum});
        }

        // comAssistGrpId changes only when both the table and its common dimension match, so on
        // failure it keeps the old account table ID.
        valueSet.setComAssistGrpId(newId);
        return null;
    }

    protected static String checkAssist(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                        Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet) {
        Long oldId = valueSet.getAssistProp();
        // assistProp holds a group ID only when the base property is the assistant data detail
        // entity; for any other base property this check does nothing.
        if (!"bos_assistantdata_detail".equals(valueSet.getBaseProp())) {
            return null;
        }

        if (null == oldId || 0 == oldId) {
            return null;
        }

        // 是否存在
        Long newId = getBaseIdByOldId("bos_assistantdatagroup", oldId, oldIdAndNewIdMap);
        if (null == newId) {
            String number = getNumberById("bos_assistantdatagroup", oldId, idAndNumMap);
            return ResManager.loadKDString("辅助资料分类“%1$s”不存在，请检查辅助资料分类设置是否与迁出环境一致。", "FahMigrationCheckHelper_5", "fi-ai-business", new Object[]{number});
        }

        valueSet.setAssistProp(newId);
        return null;
    }

    protected static String checkExtField(DynamicExtractFieldValueSet valueSet) {
        String extendFieldNumber = valueSet.getExtendFieldNumber();
        // Equivalent to an isBlank test: without an extension field number there is nothing to
        // check.
        if (!StringUtils.isNotBlank(extendFieldNumber)) {
            return null;
        }

        // Extension fields are not remapped by ID; they only have to exist by number in the
        // target, so a missing one is reported with the number as stored.
        boolean exists = QueryServiceHelper.exists("fah_acctextendfield", new QFilter[]{new QFilter("number", "=", extendFieldNumber)});
        if (!exists) {
            return ResManager.loadKDString("扩展字段标识“%1$s”不存在，请检查扩展字段设置是否与迁出环境一致。", "FahMigrationCheckHelper_6", "fi-ai-business", new Object[]{extendFieldNumber});
        }

        return null;
    }

    protected static String checkValueCfg(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                          Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet) {
        ExtractTypeEnum getValueType = valueSet.getGetValueType();
        String errValueCfg;

        // getValueType is non-null here because dynamicFieldCheck skips value sets without one.
        // Types outside these five cases give no error and no remapping.
        switch (getValueType) {
            case CONSTANT_VALUE:
                // 固定值
                errValueCfg = checkForConstantVal(oldIdAndNewIdMap, idAndNumMap, valueSet);
                break;
            case REFERENCE_FIELD:
                // 参考字段
                errValueCfg = checkForRefField(oldIdAndNewIdMap, idAndNumMap, valueSet);
                break;
            case CONDITION_EXTRACT:
                // 条件取值
                errValueCfg = checkForCondition(oldIdAndNewIdMap, idAndNumMap, valueSet);
                break;
            case SOURCE_FIELD:
                // 单据字段
                errValueCfg = checkForBillField(valueSet);
                break;
            case MAPPING:
                // 字段映射
                errValueCfg = checkForMapping(oldIdAndNewIdMap, idAndNumMap, valueSet);
                break;
            default:
                return null;
        }

        return errValueCfg;
    }

    protected static String checkForConstantVal(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                                Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet) {
        // Repeats the type test so the method gives no result for non-constant value sets, even
        // when it is called outside checkValueCfg.
        if (ExtractTypeEnum.CONSTANT_VALUE != valueSet.getGetValueType()) {
            return null;
        }

        // 基础属性
        String baseProp = valueSet.getBaseProp();
        Long assistProp = valueSet.getAssistProp();
        // With neither a base property nor an assistant data group, the constant is a plain value
        // that holds no ID to remap.
        if (StringUtils.isEmpty(baseProp) && (assistProp == null || assistProp == 0)) {
            return null;
        }

        // 取值 - 根据取值类型处理
        ConstantValue constantValue = SerializationUtils.fromJsonString(valueSet.getConstantValue(), ConstantValue.class);

        // Base data branch: refPropValue is the old record ID, looked up in the map keyed by the
        // base property's own entity number.
        if (assistProp == null || assistProp == 0) {
            // 基础资料：按baseProp查找新ID
            // 是否存在
            Long newId = getBaseIdByOldId(valueSet.getBaseProp(), valueSet.getRefPropValue(), oldIdAndNewIdMap);
            if (null == newId || 0 == newId) {
                String number = getNumberById(valueSet.getBaseProp(), valueSet.getRefPropValue(), idAndNumMap);
                return ResManager.loadKDString("固定值（编码：%1$s）不存在，请检查基础资料设置是否与迁出环境一致。", "FahMigrationCheckHelper_9", "fi-ai-business", new Object[]{number});
            }
            // The JSON is rewritten only when the ID actually changes. For example, old 100
            // mapping to 200 sets refPropValue and the JSON value to 200; old 100 mapping to 100
            // leaves both untouched.
            if (!newId.equals(valueSet.getRefPropValue())) {
                valueSet.setRefPropValue(newId);
                constantValue.setValue(newId);
                valueSet.setConstantValue(SerializationUtils.toJsonString(constantValue));
            }
        } else {
            // 辅助资料
            // checkAssist may already have given the value set the new group ID, so the old one is
            // taken from the constant, which holds the exported group as well.
            assistProp = constantValue.getAssistProp();
            Long newGroupId = getBaseIdByOldId("bos_assistantdatagroup", assistProp, oldIdAndNewIdMap);
            String assGroupNum = getNumberById("bos_assistantdatagroup", assistProp, idAndNumMap);
            if (null == newGroupId || 0 == newGroupId) {
                return ResManager.loadKDString("固定值配置的辅助资料的分组（编码：%1$s）不存在，请检查辅助资料分组是否与迁出环境一致。", "FahMigrationCheckHelper_7", "fi-ai-business", new Object[]{assGroupNum});
            }
            // Numbers of detail rows are keyed per group, using the old group ID. For example,
            // group 5 gives "bos_assistantdata_detail-5", while the new detail ID comes from the
            // plain "bos_assistantdata_detail" map.
            String assistGroup = "bos_assistantdata_detail" + "-" + assistProp;
            Long newAssistId = getBaseIdByOldId("bos_assistantdata_detail", valueSet.getRefPropValue(), oldIdAndNewIdMap);
            String assistNum = getNumberById(assistGroup, valueSet.getRefPropValue(), idAndNumMap);
            if (null == newAssistId || 0 == newAssistId) {
                return ResManager.loadKDString("固定值配置的辅助资料的分组（编码：%1$s）下不存在编码为“%2$s”的数据，请检查辅助资料是否与迁出环境一致。", "FahMigrationCheckHelper_8", "fi-ai-business", new Object[]{assGroupNum, assistNum});
            }
            // All four fields change together, only after both the group and the detail row have
            // resolved.
            valueSet.setAssistProp(newGroupId);
            valueSet.setRefPropValue(newAssistId);
            constantValue.setValue(newAssistId);
            constantValue.setAssistProp(newGroupId);
            valueSet.setConstantValue(SerializationUtils.toJsonString(constantValue));
        }
        return null;
    }

    protected static String checkForRefField(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                             Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSetCommon valueSet) {
        // textValue holds the reference expression ID as a string. The parameter type is the
        // common base, so both value sets and mapping entries can use this check.
        String textValue = valueSet.getTextValue();
        if (!StringUtils.isNotBlank(textValue)) {
            return null;
        }

        // 是否存在
        Long newId = getBaseIdByOldId("fah_dvf_ref_expr", ObjectConverterFactory.getLong(valueSet.getTextValue()), oldIdAndNewIdMap);
        if (null == newId) {
            String number = getNumberById("fah_dvf_ref_expr", ObjectConverterFactory.getLong(valueSet.getTextValue()), idAndNumMap);
            return ResManager.loadKDString("参考字段“%1$s”不存在，请检查参考字段设置是否与迁出环境一致。", "FahMigrationCheckHelper_10", "fi-ai-business", new Object[]{number});
        }

        // Stored back as a string, to match how textValue was read.
        valueSet.setTextValue(newId.toString());
        return null;
    }

    protected static String checkForCondition(Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long,
            String>> idAndNumMap, DynamicExtractFieldValueSet valueSet) {
        // Same pattern as checkForRefField, but textValue holds a condition setting ID.
        String textValue = valueSet.getTextValue();
        if (!StringUtils.isNotBlank(textValue)) {
            return null;
        }

        // 是否存在
        Long newId = getBaseIdByOldId("fah_condition_setting", ObjectConverterFactory.getLong(valueSet.getTextValue()), oldIdAndNewIdMap);
        if (null == newId) {
            String number = getNumberById("fah_condition_setting", ObjectConverterFactory.getLong(valueSet.getTextValue()), idAndNumMap);
            return ResManager.loadKDString("条件取值配置“%1$s”不存在，请检查条件取值配置是否与迁出环境一致。", "FahMigrationCheckHelper_11", "fi-ai-business", new Object[]{number});
        }

        valueSet.setTextValue(newId.toString());
        return null;
    }

    protected static String checkForBillField(DynamicExtractFieldValueSetCommon valueSet) {
        String billType = valueSet.getBillType();
        // Bill fields carry no IDs; only their existence on the bill is checked, and both the bill
        // type and the field path are reported as stored.
        boolean fieldIsMissing = checkBillFieldIsMissing(billType, valueSet.getTextValue());
        if (fieldIsMissing) {
            return ResManager.loadKDString("单据“%1$s”上不存在字段“%2$s”，请检查单据字段是否与迁出环境一致。", "FahMigrationCheckHelper_12",
                    "fi-ai-business", new Object[]{billType, valueSet.getTextValue()});
        }

        return null;
    }

    /**
     * 映射
     */
    protected static String checkForMapping(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                            Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet) {
        // 映射分组
        Long oldId = valueSet.getMappingGroupId();
        // A missing mapping group returns at once, so the mapping entries below are neither
        // checked nor remapped in that case.
        if (null != oldId && 0 != oldId) {
            Long newId = getBaseIdByOldId("fah_valmap_type_group", oldId, oldIdAndNewIdMap);
            if (null == newId) {
                String number = getNumberById("fah_valmap_type_group", oldId, idAndNumMap);
                return ResManager.loadKDString("映射分组“%1$s”不存在，请检查映射分组设置是否与迁出环境一致。", "FahMigrationCheckHelper_13", "fi-ai-business", new Object[]{number});
            }

            valueSet.setMappingGroupId(newId);
        }

        // 映射源配置
        List<DynamicExtractFieldValueSetEntry> setEntry = valueSet.getFieldValueSetEntry();
        if (CollectionUtils.isNotEmpty(setEntry)) {
            // Identical messages are reported once, for the first row that produced them. For
            // example, if rows with seq 0 and 2 both miss the same mapping table, only "第“1”行"
            // appears.
            Set<String> allErrMapEntrySet = new HashSet<>(8);
            StringBuilder sb = new StringBuilder();
            for (DynamicExtractFieldValueSetEntry entry : setEntry) {
                List<String> errMapEntryList = checkMapEntry(oldIdAndNewIdMap, idAndNumMap, entry);
                for (String errMapEntry : errMapEntryList) {
                    if (allErrMapEntrySet.add(errMapEntry)) {
                        // seq is zero-based; adding 1 gives the row number the user sees.
                        sb.append(String.format(ResManager.loadKDString("第“%1$d”行，%2$s", "FahMigrationCheckHelper_14",
                                "fi-ai-business", new Object[0]), (entry.getSeq() + 1), errMapEntry));
                        // 用分号替换单条信息末尾的句号
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(";");
                    }
                }
            }

            if (sb.length() > 0) {
                // Drops the last separator so the wrapper can end the sentence. For example,
                // "第“1”行，A;第“3”行，B;" becomes "第“1”行，A;第“3”行，B" before the final full stop is
                // added.
                sb.deleteCharAt(sb.length() - 1);
                return String.format(ResManager.loadKDString("映射源配置%1$s。", "FahMigrationCheckHelper_15", "fi-ai-business", new Object[0]), sb);
            }
        }

        return null;
    }

    protected static List<String> checkMapEntry(Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long,
            String>> idAndNumMap, DynamicExtractFieldValueSetEntry entry) {
        // Never returns null; an empty list means the entry passed.
        List<String> errMapEntryList = new ArrayList<>();
        // 映射表
        Long oldMappingId = entry.getMappingId();
        if (null != oldMappingId && 0 != oldMappingId) {
            Long newMappingId = getBaseIdByOldId("fah_valmap_typenew", oldMappingId, oldIdAndNewIdMap);
            // Fetched up front because both the table message and the target field message show
            // it.
            String mapTypeNum = getNumberById("fah_valmap_typenew", oldMappingId, idAndNumMap);
            if (null == newMappingId) {
                String errorMsg = ResManager.loadKDString("映射表“%1$s”不存在，请检查映射表设置是否与迁出环境一致。", "FahMigrationCheckHelper_16", "fi-ai-business", new Object[]{mapTypeNum});
                errMapEntryList.add(errorMsg);
            } else {
                entry.setMappingId(newMappingId);

                // 映射目标字段
                Long oldTargetFieldId = entry.getTargetFieldId();
                // The target field is checked only when the mapping table itself resolved; with an
                // unknown table, only the table error is reported.
                if (null != oldTargetFieldId && 0 != oldTargetFieldId) {
                    Long newTargetFieldId = getBaseIdByOldId("fah_flex_struc", oldTargetFieldId, oldIdAndNewIdMap);
                    String fieldNum = getNumberById("fah_flex_struc", oldTargetFieldId, idAndNumMap);
                    if (null == newTargetFieldId || 0 == newTargetFieldId) {
                        String errorMsg = ResManager.loadKDString("映射表“%1$s”的映射结构定义的映射目标字段“%2$s”不存在，请检查映射结构定义配置。", "FahMigrationCheckHelper_17", "fi-ai-business", new Object[]{mapTypeNum, fieldNum});
                        errMapEntryList.add(errorMsg);
                    } else {
                        entry.setTargetFieldId(newTargetFieldId);
                    }
                }
            }
        }

        // 源配置信息 - 取值配置引用的单据字段是否存在
        if (ExtractTypeEnum.SOURCE_FIELD == entry.getGetValueType()) {
            // 单据字段
            String errValueCfg = checkForBillField(entry);
            if (StringUtils.isNotEmpty(errValueCfg)) {
                errMapEntryList.add(errValueCfg);
            }
        } else if (ExtractTypeEnum.REFERENCE_FIELD == entry.getGetValueType()) {
            // 参考字段
            String errValueCfg = checkForRefField(oldIdAndNewIdMap, idAndNumMap, entry);
            if (StringUtils.isNotEmpty(errValueCfg)) {
                errMapEntryList.add(errValueCfg);
            }
        }

        return errMapEntryList;
    }

    /**
     * 单据字段是否存在
     */
    protected static boolean checkBillFieldIsMissing(String billType, String field) {
        // exist starts false, so a blank bill type or a blank field path is reported as missing.
        boolean exist = false;
        if (StringUtils.isNotBlank(billType) && StringUtils.isNotBlank(field)) {
            // For a single-segment path, the segment must be a property of the bill. Otherwise a
            // two-part path whose first segment is fah_event or fah_subledger is looked up on that
            // entity. For example, "fah_event.x" checks property x on fah_event.
            String[] fieldArr = field.split("\\.");
            try {
                MainEntityType mainEntityType = (FahQueryEntitySrcComType.getMainEntityType(billType));
                if (null != mainEntityType && null != mainEntityType.findProperty(fieldArr[0])) {
                    exist = true;
                } else if (fieldArr.length > 1 && ("fah_event".equals(fieldArr[0]) || "fah_subledger".equals(fieldArr[0]))) {
                    mainEntityType = FahQueryEntitySrcComType.getMainEntityType(fieldArr[0]);
                    if (null != mainEntityType && null != mainEntityType.findProperty(fieldArr[1])) {
                        exist = true;
                    }
                }
            } catch (Exception e) {
                // Any failure while loading metadata is logged and leaves exist false, so the
                // field counts as missing.
                logger.error(e);
            }
        }
        return !exist;
    }

    /**
     * 根据ID获取编码
     */
    public static String getNumberById(String entityNumber, Long id, Map<String, Map<Long, String>> idAndNumMap) {
        // Used only to fill error messages. It returns null for a null or 0 ID, for an unknown
        // entity, or for an ID the inner map does not hold.
        if (null == id || 0 == id || !idAndNumMap.containsKey(entityNumber)) {
            return null;
        }

        return idAndNumMap.get(entityNumber).get(id);
    }

    /**
     * 根据旧ID获取新ID
     */
    public static Long getBaseIdByOldId(String entityNumber, Long id, Map<String, Map<Long, Long>> idMap) {
        // Never returns 0: a missing entity, a missing ID and a mapping to 0 all give null, so
        // callers can treat null as "not found in the target".
        if (null == id || 0 == id || !idMap.containsKey(entityNumber)) {
            return null;
        }

        Map<Long, Long> strIdMap = idMap.get(entityNumber);
        Long newId = strIdMap.get(id);
        if (null == newId || 0 == newId) {
            return null;
        }

        return newId;
    }
}
