/*
 * Converts in-memory configuration models (merge rules, source bill registrations, condition value
 * settings and mapping structures) into platform DynamicObjects ready for saving. Each transToDyn
 * method builds a head object, takes ids from DB.genLongId or from the model, copies fields one by
 * one and adds entry rows. transToDyn3 is the only multi-step path: it fills branch rows first,
 * then addTargetFieldInfoToDyn writes the target-field options, and addCfgJsonToDyn finally reads
 * those rows and options to build cfgjson and point each row at copied value-setting ids.
 * transToDyn4 returns its entry objects beside the head rather than inside it.
 */
package kd.fi.v2.fah.utils.trans;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionUsageEnum;
import kd.fi.v2.fah.constant.enums.ConditionOperatorCodeEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.event.VchValueSetTypeEnum;
import kd.fi.v2.fah.dto.FahMulConditionOutDTO;
import kd.fi.v2.fah.dto.FahRegBillDTO;
import kd.fi.v2.fah.dto.FahRegBillEntryDTO;
import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.groupmerge.CustomMergeFieldConfig;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.models.groupmerge.ReBuildFieldConfig;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.util.FahConditionSettingUtil;
import kd.fi.v2.fah.utils.ExtractFieldUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

public class FahTransUtils {

    /**
     * 基础资料字段key的顺序与动态实体的后台业务单据字段顺序一致，更新修改时需注意顺序
     */
    public static final String[] srcFieldKeyArr = new String[] {"creator", "attachment", "bookeddate", "bizdate"};
    /**
     * 事件行采集界面 显示条件字段动态属性的前缀
     */
    private static final String entry_target_field_show_prefix = "cfg_show";
    /**
     * 事件生成规则事件行条件字段的 key
     */
    private static final String entry_target_field_evtLine_prefix = "evtline_cdt";

    /**
     *
     * 描述:将合并规则转为动态对象
     *
     * @param mergeRule 合并规则
     * @param extendFieldMap 扩展字段编码与id的映射
     * @return 合并规则动态对象
     *
     */
    public static DynamicObject transToDyn1(GroupAndMergeRuleModel mergeRule,Map<String,Long> extendFieldMap) {
        // The head id is always newly generated, so every call produces an object with a fresh id
        // even for a rule number that already exists.
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("fah_groupmerge"));
        long newId = DB.genLongId("fah_groupmerge");
        dynamicObject.set("id", newId);

        // The multi-language name is parsed into an OrmLocaleValue so the name field holds
        // per-locale text instead of one plain string.
        OrmLocaleValue multiLangName = FahSerializeHelper.getInstance().parseOrmLocaleValue(mergeRule.getMultiLangName());

        dynamicObject.set("name",multiLangName);
        dynamicObject.set("number",mergeRule.getNumber());
        // A-未提交  B-已提交 C-已审核
        dynamicObject.set("status","A");
        // Enable is stored as the text flag "1" or "0", the same encoding transToDyn3 and
        // transToDyn4 use.
        dynamicObject.set("enable",mergeRule.isEnable() ? "1" : "0");
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifier",RequestContext.get().getCurrUserId());
        dynamicObject.set("group_id",mergeRule.getAcctPurposeId());
        dynamicObject.set("description",mergeRule.getDescription());

        // 保留0金额的分录
        dynamicObject.set("passtogl",!mergeRule.getIsClearZeroAmount());
        // 汇总类型
        dynamicObject.set("summarytype",mergeRule.getMergeType().getCode());
        // Head extension field codes are stored as one comma-joined string, for example codes f1
        // and f2 become "f1,f2".
        dynamicObject.set("extendedfield", String.join(",", mergeRule.getHeadNeedSameExtField()));
        // 基础资料字段key的顺序与动态实体的后台业务单据字段顺序一致，更新修改时需注意顺序
        dynamicObject.set("bookdatesummary", mergeRule.getGroupDimensionAndReCalField().get(0));
        dynamicObject.set("bizdatesummary", mergeRule.getGroupDimensionAndReCalField().get(1));
        dynamicObject.set("creatorsummary", mergeRule.getGroupDimensionAndReCalField().get(2));
        dynamicObject.set("billnosummary", mergeRule.getGroupDimensionAndReCalField().get(3));
        dynamicObject.set("exchangerate", mergeRule.getGroupDimensionAndReCalField().get(4));
        dynamicObject.set("unitprice", mergeRule.getGroupDimensionAndReCalField().get(5));
        dynamicObject.set("dc", mergeRule.getGroupDimensionAndReCalField().get(6));
        dynamicObject.set("customfieldsummary", mergeRule.getGroupDimensionAndReCalField().get(7));
        dynamicObject.set( "customfieldop", mergeRule.getGroupDimensionAndReCalField().get(8));
        dynamicObject.set( "customfielden", mergeRule.getEntryMergeField());
        dynamicObject.set( "extendedfieldsummary", mergeRule.getGroupDimensionAndReCalField().get(9));

        DynamicObjectCollection rebuildEntry = dynamicObject.getDynamicObjectCollection("entryentity");
        // i is read before the increment for the key and after it for seq, so the first config
        // gets srcFieldKeyArr[0] with seq 1 and the second gets index 1 with seq 2.
        int i = 0;

        for (ReBuildFieldConfig reBuildFieldConfig : mergeRule.getParam()) {
            DynamicObject reBuildField = rebuildEntry.addNew();
            reBuildField.set( "srcfieldkey", srcFieldKeyArr[i++]);
            reBuildField.set("seq",i);
            reBuildField.set( "srcfield", reBuildFieldConfig.getSrcField());
            reBuildField.set( "fieldset", reBuildFieldConfig.getDescription());
            reBuildField.set("fieldsetval", reBuildFieldConfig.getValue());
            DataValueTypeEnum dataType = reBuildFieldConfig.getDataType();
            reBuildField.set("datatype", dataType==null ? null : dataType.getCodeString());
            VchValueSetTypeEnum setType = reBuildFieldConfig.getSetType();
            reBuildField.set("fieldsettype", setType==null ? null : setType.getCode());
            reBuildField.set("srcfieldenable", reBuildFieldConfig.isEnabled());
        }

        // Custom merge rows are added only when isNotEmpty reports entries; otherwise
        // customentryentity stays as created.
        if (CollectionUtils.isNotEmpty(mergeRule.getCustomMergeFields())) {
            DynamicObjectCollection customEntry = dynamicObject.getDynamicObjectCollection("customentryentity");
            for (CustomMergeFieldConfig customMergeField : mergeRule.getCustomMergeFields()) {
                DynamicObject customEntryItem = customEntry.addNew();
                customEntryItem.set("srcbilltype",customMergeField.getSrcBillType());
                customEntryItem.set("customfield", customMergeField.getCustomField());
                customEntryItem.set("customfielddesc",customMergeField.getCustomFieldDesc());
            }
        }

        // extfieldop records whether entry-level extension fields exist; each field code is turned
        // into a base-data id through extendFieldMap, and a code missing from the map stores a
        // null id.
        dynamicObject.set("extfieldop", CollectionUtils.isNotEmpty( mergeRule.getEntryExtendField()));
        if (CollectionUtils.isNotEmpty(mergeRule.getEntryExtendField())) {
            DynamicObjectCollection entryExtendFieldEntry = dynamicObject.getDynamicObjectCollection("entryextfields");
            for (String entryExtendField : mergeRule.getEntryExtendField()) {
                DynamicObject entryExtendFieldItem = entryExtendFieldEntry.addNew();
                entryExtendFieldItem.set("fbasedataid_id", extendFieldMap.get(entryExtendField));
            }
        }

        return dynamicObject;
    }

    /**
     *
     * 描述:将来源单据配置转为动态对象
     *
     * @param fahRegBillDTO 来源单据配置
     * @return 来源单据配置动态对象
     *
     */
    public static DynamicObject transToDyn2(FahRegBillDTO fahRegBillDTO) {
        // The configuration keeps its own id (a new one only when it has none), so saving it again
        // replaces the stored record; the source bill type is then stored both as an id and as a
        // bos_entityobject loaded with only id, name and number.
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("fah_regbill"));
        long newId = (null == fahRegBillDTO.getId()) ? DB.genLongId("t_fah_regbill") : fahRegBillDTO.getId();
        dynamicObject.set("id", newId);
        dynamicObject.set("enable",fahRegBillDTO.getEnable());
        dynamicObject.set("srcapp_id",fahRegBillDTO.getSrcAppId());
        dynamicObject.set("srcbilltype_id",fahRegBillDTO.getSrcBillType());
        dynamicObject.set("srcbilltype", BusinessDataServiceHelper.loadSingle(fahRegBillDTO.getSrcBillType(),"bos_entityobject", "id,name,number" ));
        dynamicObject.set("srcbillorgfield",fahRegBillDTO.getSrcBillOrgField());
        dynamicObject.set("srcbillstatusfield",fahRegBillDTO.getSrcBillStatusField());
        dynamicObject.set("writebackplugin",fahRegBillDTO.getWriteBackPlugin());

        // One keyfieldentry row is added per entry DTO in DTO order, each with its own fresh id.
        for (FahRegBillEntryDTO entryDTO : fahRegBillDTO.getEntry()) {
            DynamicObjectCollection keyfieldentry = dynamicObject.getDynamicObjectCollection("keyfieldentry");
            DynamicObject entry = keyfieldentry.addNew();
            long newEntryId = DB.genLongId("t_fah_regbill_en");
            entry.set("id", newEntryId);
            entry.set("srcbillstatusval", entryDTO.getSrcBillStatusVal());
            entry.set("srcbilldatefieldnum",entryDTO.getSrcBillDateFieldNum());
            entry.set("evtstatusfieldnum",entryDTO.getEvtStatusFieldNum());
            entry.set("description",entryDTO.getDescription());
        }

        return dynamicObject;
    }

    /**
     *
     * 描述:将取值设置转为动态对象
     *
     * @param conditionGetValueCfg 取值设置配置对象
     * @return 取值设置动态对象
     *
     */
    public static DynamicObject transToDyn3(FahConditionGetValueCfg conditionGetValueCfg) {
        // Unlike the other converters the head id comes from the config itself; addCfgJsonToDyn
        // later reads it back as the condition id when copying value settings.
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("fah_condition_setting"));
        dynamicObject.set("id", conditionGetValueCfg.getId());
        dynamicObject.set("number",conditionGetValueCfg.getNumber());

        OrmLocaleValue multiLangName = FahSerializeHelper.getInstance().parseOrmLocaleValue(conditionGetValueCfg.getMultiLangName());

        dynamicObject.set("name", multiLangName);
        dynamicObject.set("enable",conditionGetValueCfg.isEnable() ? "1" : "0");

        OrmLocaleValue multiLangDescription = FahSerializeHelper.getInstance().parseOrmLocaleValue(conditionGetValueCfg.getMultiLangDescription());
        dynamicObject.set("description",multiLangDescription);
        dynamicObject.set("srcbill",conditionGetValueCfg.getSrcBillType());
        dynamicObject.set("srcentry",conditionGetValueCfg.getSrcBillEntry());
        // Usage is stored as its code; addTargetFieldInfoToDyn and addCfgJsonToDyn both branch on
        // the same usage value.
        dynamicObject.set("usage",conditionGetValueCfg.getUsage().getCode());

        dynamicObject.set("nocondition",conditionGetValueCfg.isNoCondition() ? "1" : "0");
        dynamicObject.set("headvaluesetting", conditionGetValueCfg.getHeadValueSetting());
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifier",RequestContext.get().getCurrUserId());

        //   加载条件单分录
        DynamicObjectCollection entries = dynamicObject.getDynamicObjectCollection("entryentity");
        // Every branch becomes one entry row with a fresh id; at this point valuesetting holds the
        // branch's original final-result config id, which addCfgJsonToDyn replaces afterwards.
        conditionGetValueCfg.forEachBranchV2(branch -> {
            DynamicObject entryRow = entries.addNew();

            long newEntryId = DB.genLongId("fah_condition_setting");
            entryRow.set("id", newEntryId);
            entryRow.set("seq", branch.getSeq());
            entryRow.set("node", branch.getNodeNo());

            entryRow.set("longnumber", branch.getLongNodeNo());
            entryRow.set("field", branch.getField());

            // 注意：需要处理布尔运算符-跳过的运算符数据库存储/设值问题
            // 存入时若为跳过,则为运算符等于设置空串
            String operator = (null == branch.getOprType() || branch.getOprType() == ConditionOperatorCodeEnum.Skip) ? "" : branch.getOprType().getKey();
            entryRow.set("operator", operator);

            // 注意：存库比较运算符处理后的比较值
            entryRow.set("value", branch.getOprValueDB());
            entryRow.set("oprvaluetype", branch.getOprValueTypeDB());
            // A missing final-result config id is stored as 0, which addCfgJsonToDyn maps back to
            // 0 unless its id map holds 0 as a key.
            entryRow.set("valuesetting", (branch.getFinalResultDvfCfgId() == null) ? 0 : branch.getFinalResultDvfCfgId());

            entryRow.set("nextnode", branch.getNextNodeNo());
            entryRow.set("entrytype", branch.getEntryType());
            entryRow.set("conditionnote", branch.getConditionNote());
        });

        // Must run before addCfgJsonToDyn, so the target-field options are already on the object
        // when checkAndGetTargetFieldInfo is given it there.
        addTargetFieldInfoToDyn(conditionGetValueCfg, dynamicObject);

        addCfgJsonToDyn(conditionGetValueCfg, dynamicObject);

        return dynamicObject;
    }

    /**
     * 保存取值设置时，构建取值字段对应提取值设置id和具体值设置的json信息，json内容示例：<br>
     * {调汇科目=[{源类型:13,支持的取值类型:[取值方式:配置,引用的配置id:1770785452361707520,分配方式:自定义脚本,脚本内容:{"errorScripts":"",
     * "scripts":"	return \"35313010~001\";"},补充信息:null,异常处理方案:0]}]}
     * @param conditionGetValueCfg 取值设置配置对象
     * @param dynamicObject 动态对象
     */
    protected static void addCfgJsonToDyn(FahConditionGetValueCfg conditionGetValueCfg,
                                          DynamicObject dynamicObject) {
        // Builds cfgjson in three steps: group each branch's value settings by target field, copy
        // them under new ids for this condition, then point each entry row at its copied branch
        // id. Dispatch-scheme usage returns before any change, so its rows keep their original
        // valuesetting ids and cfgjson is never set.
        FahMulConditionUsageEnum usageEnum = conditionGetValueCfg.getUsage();
        // 只针对'取值设置、凭证字段、事件行条件'进行处理，'分配方案'暂不存入json
        if (usageEnum == FahMulConditionUsageEnum.DISPATCH_SCHEME) {
            return;
        }

        // 1.1 根据用途获取不同的字段属性key
        String srcBillType = conditionGetValueCfg.getSrcBillType();
        // Event-line conditions use the evtline_cdt prefix and every other handled usage cfg_show;
        // keys are numbered from 1, for example cfg_show1 and cfg_show2.
        String fieldPrefix = (usageEnum == FahMulConditionUsageEnum.EVT_LINE_CONDITION) ?
                entry_target_field_evtLine_prefix : entry_target_field_show_prefix;

        // 1.2 封装字段属性对应的字段编码和科目类型信息，后续传参方便获取详情
        Map<String, ThreeTuple<String, Long, String>> fieldInfoMap = new HashMap<>(4);
        List<ThreeTuple<String, Long, String>> targetFieldInfoList = FahConditionSettingUtil.checkAndGetTargetFieldInfo(
                dynamicObject);
        int index = 1;
        for (ThreeTuple<String, Long, String> targetFieldInfo : targetFieldInfoList) {
            // The numbered keys keep every target field entry distinct; only the map values are
            // used below.
            fieldInfoMap.put(fieldPrefix + (index++), targetFieldInfo);
        }

        // 2.1 获取所有的目标字段 - 取值设置对应提取值设置字典
        // branchId: {tag: set}
        Map<String, Map<String, DynamicExtractFieldValueSetData>> fieldValueSetDataMap = new HashMap<>(8);
        // The config's value settings are keyed by branch id, which is turned into a string to
        // become the outer key of the grouped map.
        Map<Long, DynamicExtractFieldValueSetData> valueSetDataMap = conditionGetValueCfg.getAllValueCfgMap();
        for (Map.Entry<Long, DynamicExtractFieldValueSetData> entry : valueSetDataMap.entrySet()) {
            Long branchId = entry.getKey();
            DynamicExtractFieldValueSetData valueSetData = entry.getValue();
            // 设置每个具体值设置属于哪个单据 billType
            List<DynamicExtractFieldValueSet> fieldValueSetList = valueSetData.getFieldValueSetList();
            for (DynamicExtractFieldValueSet valueSet : fieldValueSetList) {
                // Each value set is stamped with the condition's source bill type, written on the
                // value sets returned by the config.
                valueSet.setBillType(srcBillType);
            }
            // 2.2 获取每个分支下的取值字段对应的提取值集合
            Map<String, DynamicExtractFieldValueSetData> fieldCfgMap = fieldValueSetDataMap.computeIfAbsent(
                    String.valueOf(branchId), k -> new HashMap<>(4));
            // For every target field the branch's matching value settings are stored under
            // concatKey of field number and assist-type id; two target entries with the same pair
            // share one key, and the one iterated last wins.
            for(ThreeTuple<String, Long, String> fieldInfo: fieldInfoMap.values()) {
                String targetFieldNum = fieldInfo.item1;
                Long asstActTypeId = fieldInfo.item2;
                // 2.3 获取提取值单字段对应的所有具体值
                DynamicExtractFieldValueSetData targetFieldCfg = ExtractFieldUtils.getTargetFieldCfg(
                        valueSetData, targetFieldNum, asstActTypeId);
                // 2.4 拼接后追加到缓存map中
                fieldCfgMap.put(FahConditionSettingUtil.concatKey(targetFieldNum, asstActTypeId),
                        targetFieldCfg);
            }
        }

        // 3.1 copy所有id，方便后面更新新id
        Map<Long, Long> oldAndNewBranchIdMap = new HashMap<>(8);
        // The head id set in transToDyn3 serves as the new condition id, and oldAndNewBranchIdMap
        // is passed in to collect old-to-new branch ids for the row update below.
        long newConditionId = dynamicObject.getLong("id");
        Map<String, Map<String, DynamicExtractFieldValueSetData>> copyAllTargetFieldCfgMap
                = FahConditionSettingUtil.copyTargetFieldCfg(newConditionId, fieldValueSetDataMap, oldAndNewBranchIdMap);

        // 3.2 更新每个分支
        for (DynamicObject row : dynamicObject.getDynamicObjectCollection("entryentity")) {
            // A row whose old id has no copied counterpart gets 0; for example a row saved with
            // valuesetting 0 because its branch had no final-result config stays 0.
            long oldBranchId = row.getLong("valuesetting");
            Long newBranchId = oldAndNewBranchIdMap.getOrDefault(oldBranchId, 0L);
            row.set("valuesetting", newBranchId);
        }

        // 4.1 将对象转为json后持久化
        dynamicObject.set("cfgjson", JSON.toJSONString(copyAllTargetFieldCfgMap));
    }

    /**
     * 配置取值字段相关字段
     *
     * <pre>
     *     示例：
     *     evtlinetype 事件行条件(通过order可确定列显示顺序)  fah_evt_line_type_gen_rule   [1009597625662946304,1009597668074348544,1009597695768102912]
     *     targetfieldoptions 配置取值字段 string         "costproduct,conditioncontrol"
     *     billfieldoptions 凭证字段                      expense_element_id 费用要素
     *     asstacttype 核算维度(不含现金流量)              [1009519122734736640,1009519687489379328,1009519188274077696]
     *     cashflowasstacttype 核算维度(只有现金流量)      [1009519122734736640]
     * </pre>
     * @param conditionGetValueCfg 取值设置对象
     * @param dynamicObject 动态对象
     */
    protected static void addTargetFieldInfoToDyn(FahConditionGetValueCfg conditionGetValueCfg,
                                                  DynamicObject dynamicObject) {
        // Writes only the option fields for the config's usage: bill-field usage stores field
        // codes, event-line usage stores event-line type ids, account-rule and reverse-add-assist
        // usage split targets into plain fields, assist types and cash-flow assist types; any
        // other usage writes nothing. LinkedHashSets drop duplicates while keeping first-seen
        // order.
        List<FahMulConditionOutDTO> targetFields = conditionGetValueCfg.getTargetFields();

        FahMulConditionUsageEnum usageEnum = conditionGetValueCfg.getUsage();
        switch (usageEnum) {
            case BILL_FIELD:
                // 注意：只有字段编码
                Set<String> fieldSet = new LinkedHashSet<>(4);
                for (FahMulConditionOutDTO targetField : targetFields) {
                    String outputTargetField = targetField.getOutputTargetField();
                    fieldSet.add(outputTargetField);
                }
                // For example target fields a, b, a give "a,b"; an empty target list gives an
                // empty string.
                dynamicObject.set("billfieldoptions", String.join(",", fieldSet));
                break;
            case EVT_LINE_CONDITION:
                Set<Long> evtLineTypeIds = new LinkedHashSet<>(4);
                for (FahMulConditionOutDTO targetField : targetFields) {
                    String outputTargetEntity = targetField.getOutputTargetEntity();
                    String outputTargetField = targetField.getOutputTargetField();
                    // Only targets on fah_evt_gen_rule whose field is the event-line condition
                    // count, and an assist-type id of 0 is skipped.
                    if ("fah_evt_gen_rule".equals(outputTargetEntity)) {
                        if (FahTargetFieldEnum.EVT_LINE_CONDITION.getNumber().equals(outputTargetField)) {
                            long evtLineTypeId = targetField.getAsstactTypeId();
                            if (0L != evtLineTypeId) {
                                evtLineTypeIds.add(evtLineTypeId);
                            }
                        }
                    }
                }
                // Ids are stored as a Long array in first-seen order, for example ids 5, 7, 5
                // become [5, 7].
                dynamicObject.set("evtlinetype", evtLineTypeIds.toArray(new Long[0]));
                break;
            case ACCOUNT_RULE:
            case REVERSE_ADD_ASST:
                Set<Long> asstActTypeIds = new LinkedHashSet<>(4);
                Set<Long> cashflowAsstActTypeIds = new LinkedHashSet<>(4);
                Set<String> fieldSet2 = new LinkedHashSet<>(4);
                for (FahMulConditionOutDTO targetField : targetFields) {
                    String outputTargetEntity = targetField.getOutputTargetEntity();
                    String outputTargetField = targetField.getOutputTargetField();
                    // Targets on any entity other than fah_acctrule are ignored entirely for these
                    // two usages.
                    if ("fah_acctrule".equals(outputTargetEntity)) {
                        FahTargetFieldEnum targetFieldEnum = FahTargetFieldEnum.findByNumber(outputTargetField);
                        // Field numbers unknown to FahTargetFieldEnum are dropped; continue here
                        // and in the EVT_LINE_CONDITION case moves on to the next target, not
                        // merely out of the switch.
                        if (null == targetFieldEnum) {
                            continue;
                        }
                        long asstActTypeId = targetField.getAsstactTypeId();
                        switch (targetFieldEnum) {
                            case EVT_LINE_CONDITION:
                                continue;
                            case ASSTACCTTYPE:
                                // An assist-type id of 0 is not recorded, for both the ordinary
                                // and the cash-flow assist type.
                                if (0L != asstActTypeId) {
                                    asstActTypeIds.add(asstActTypeId);
                                }
                                break;
                            case CASHITEM_ASSTACCTTYPE:
                                if (0L != asstActTypeId) {
                                    cashflowAsstActTypeIds.add(asstActTypeId);
                                }
                                break;
                            // Any other known field is recorded by its code only, and its
                            // assist-type id is ignored.
                            default:
                                fieldSet2.add(outputTargetField);
                        }
                    }
                }
                dynamicObject.set("targetfieldoptions", String.join(",", fieldSet2));
                dynamicObject.set("asstacttype", asstActTypeIds.toArray(new Long[0]));
                dynamicObject.set("cashflowasstacttype", cashflowAsstActTypeIds.toArray(new Long[0]));
                break;
            default:
                break;
        }
    }

    /**
     *
     * 描述:将映射结构配置信息转为主动态对象及其分录动态对象
     *
     * @param mapStruct 映射结构配置
     * @param existsStructId 已存在的映射结构id，为空时生成新id
     * @return 主动态对象与分录动态对象列表
     *
     */
    public static PairTuple<DynamicObject,  List<DynamicObject>> transToDyn4(MappingStructureMeta mapStruct, Long existsStructId) {
        // Reuses existingStructId when given and otherwise generates one; creator, modifier and
        // both timestamps are set to the current user and the same instant in either case.
        DynamicObject mapStructHead = BusinessDataServiceHelper.newDynamicObject("fah_valmap_struc");
        Date now = new Date();
        long newId = (null == existsStructId) ? DB.genLongId("fah_valmap_struc") : existsStructId;
        mapStructHead.set("id", newId);
        mapStructHead.set("creator", UserServiceHelper.getCurrentUserId());
        mapStructHead.set("createtime", now);
        mapStructHead.set("enable", mapStruct.isEnable() ? "1" : "0");
        mapStructHead.set("outentityfield", mapStruct.isNeedReprocessMapResult() ? "1" : "0");
        OrmLocaleValue multiLangName = FahSerializeHelper.getInstance().parseOrmLocaleValue(mapStruct.getMultiLangName());
        mapStructHead.set("name",multiLangName);
        mapStructHead.set("number",mapStruct.getNumber());
        mapStructHead.set("description",mapStruct.getDescription());
        mapStructHead.set("modifier", UserServiceHelper.getCurrentUserId());
        mapStructHead.set("modifytime", now);

        List<DynamicObject> mapStructEntries = new ArrayList<>();

        // Input parameter rows come first, then output rows, all linked to the head only through
        // parentid; the caller receives them beside the head and must save them itself.
        for (FlexFieldCfg flexFieldCfg : mapStruct.getInputParamMeta()) {
            DynamicObject entry = transToDyn4_entry(flexFieldCfg, newId);
            mapStructEntries.add(entry);
        }

        for (FlexFieldCfg flexFieldCfg : mapStruct.getOutputParamMeta()) {
            DynamicObject entry = transToDyn4_entry(flexFieldCfg, newId);
            mapStructEntries.add(entry);
        }

        return new PairTuple<>(mapStructHead, mapStructEntries);
    }

    /**
     *
     * 描述:将映射结构配置信息转为子动态对象 方法
     *
     * @param flexFieldCfg 弹性字段配置
     * @param parentId 映射结构id
     * @return 子动态对象
     *
     */
    protected static DynamicObject transToDyn4_entry(FlexFieldCfg flexFieldCfg, long parentId) {
        // A new entry id is generated on every call, even when the parent head reuses an existing
        // id.
        DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("fah_flex_struc");
        long newEntryId = DB.genLongId("fah_flex_struc");
        entry.set("id", newEntryId);
        entry.set("parentid", parentId);
        entry.set("attnum", flexFieldCfg.getNumber());

        OrmLocaleValue multiLangAttName = FahSerializeHelper.getInstance().parseOrmLocaleValue(flexFieldCfg.getMultiLangAttName());
        entry.set("attname", multiLangAttName);
        entry.set("description", flexFieldCfg.getDescription());
        entry.set("attdatatype", flexFieldCfg.getDataType().getCodeString());
        entry.set("refentity", flexFieldCfg.getRefBaseProp());
        entry.set("reftypeid", flexFieldCfg.getRefTypeId());
        entry.set("reffieldnum",flexFieldCfg.getRefFieldNum());
        entry.set("flexfieldnum", flexFieldCfg.getDbFieldNum());
        // 序号保持seq
        entry.set("dseq", flexFieldCfg.getSeq());
        // ownernum is always fah_valmap_struc, tying every row built here to the mapping structure
        // entity.
        entry.set("ownernum", "fah_valmap_struc");

        // 补充字段类型、源头主表编码 根据字段类型区分输入输出  inputParam（源）、或者outputParam（目标）
        entry.set("fieldusagetype",flexFieldCfg.getFieldUsageType());

        entry.set("billtype",flexFieldCfg.getRequeryBillType());

        return entry;
    }
}
