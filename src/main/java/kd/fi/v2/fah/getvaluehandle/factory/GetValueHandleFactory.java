/*
 * Builds value-extraction handles from a field value-set config. getGetValueHandleMap groups the
 * config's value sets by target field number. For each group it swaps that group into the shared
 * config and calls the single-config builder. That builder picks a handle from the config flags
 * (auxiliary accounting, extend field, multi-branch), or else from the extract type of the first
 * value set. Reference types look up their definition through the DAO, and mapping types get a
 * handle filled from the value set. Unsupported or empty cases give null rather than an exception.
 */
package kd.fi.v2.fah.getvaluehandle.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.constant.enums.PresetSysFieldEnum;
import kd.fi.v2.fah.dao.event.FahReferenceFieldDao;
import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.getvaluehandle.complexmultivalue.AsstGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.complexmultivalue.ExtendFieldGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.complexmultivalue.MultiRuleGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.simplevalue.ConditionGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.simplevalue.DynamicTextGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.simplevalue.EntryFieldGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.simplevalue.FieldGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.simplevalue.FormulaGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.simplevalue.MappingGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.simplevalue.PreSetSysFieldGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.simplevalue.ReferenceGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.models.event.eventrule.EvtReferenceFieldDto;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.xla.ReferenceFieldConfig;
import kd.fi.v2.fah.utils.StringUtils;

public class GetValueHandleFactory {

    /**
     * Convenience overload with both flags false. An EXPRESSION value set therefore gets a formula
     * handle, and condition handles are built as non-cash-flow.
     */
    public static IGetValueHandle getGetValueHandle(DynamicExtractFieldValueSetData config) {
        return getGetValueHandle(config,false, false);
    }

    /***
     *
     * @param config 策略配置
     * @param isBillField 是否单据字段
     */
    public static Map<String, IGetValueHandle> getGetValueHandleMap(DynamicExtractFieldValueSetData config,
                                                                    Map<Integer, String> seq2Fld,
                                                                    boolean isBillField) {
        // A null config or an empty value-set list returns null rather than an empty map, so
        // callers must check for null.
        if (config == null || CollectionUtils.isEmpty(config.getFieldValueSetList())) {
            return null;
        }
        // 该方法用于满足单分录生成多个辅助账规则
        config.setMultiBranch(false);
        // 按目标字段分组
        Map<String, List<DynamicExtractFieldValueSet>> defListMap = new HashMap<>(4);
        // The grouping key for bill fields is the filter rule itself. Otherwise it is the number
        // of the target-field enum, found by filter rule or, for value sets saved without a field
        // number, by group seq.
        for (DynamicExtractFieldValueSet def : config.getFieldValueSetList()) {
            String fldNumber;
            if (isBillField) {
                fldNumber = def.getFilterRule();
            } else {
                FahTargetFieldEnum fieldType;
                if (StringUtils.isEmpty(def.getFilterRule())) {
                    // 历史数据没有保存fieldNumber需要按code走
                    fieldType = FahTargetFieldEnum.findByCode(def.getGroupSeq());
                } else {
                    fieldType = FahTargetFieldEnum.findByNumber(def.getFilterRule());
                }
                // A value set that matches no target field stops the whole build; the message
                // carries its code, field number and id.
                if (null == fieldType) {
                    throw new RuntimeException("not found FahTargetFieldEnum, code: " + def.getGroupSeq() + ", fieldNum: " + def.getFilterRule() + ", id: "
                        + def.getId());
                }
                // Line-condition value sets are keyed by their ref prop value, so each condition
                // gets its own group. Every other target shares the enum number, so two summary
                // value sets land in one list.
                fldNumber = fieldType == FahTargetFieldEnum.EVT_LINE_CONDITION ? def.getRefPropValue().toString() : fieldType.getNumber();
            }
            // LinkedList keeps each group in its original order, which matters because the default
            // builder branch reads only the first value set.
            defListMap.computeIfAbsent(fldNumber, v -> new LinkedList<>()).add(def);
        }
        // Example: value sets d1 and d2 for target A and d3 for target B give {A:[d1,d2], B:[d3]},
        // and one handle is built per key.
        Map<String, IGetValueHandle> result = new HashMap<>(defListMap.size());
        for (Map.Entry<String, List<DynamicExtractFieldValueSet>> entry : defListMap.entrySet()) {
            // 凭证辅助核算长文本,是多对多(单据上的辅助核算名称和长文本数量不一样)，因此单独走辅助核算逻辑
            boolean isAsstAct =
                    !isBillField && (FahTargetFieldEnum.ASSTACCTTYPE.getNumber().equals(entry.getKey()) || FahTargetFieldEnum.CASHITEM_ASSTACCTTYPE.getNumber().equals(entry.getKey()));
            // The cash-flow flag depends only on the cash-item key. The summary key selects the
            // dynamic-text handle for expressions.
            boolean isCashFlow = FahTargetFieldEnum.CASHITEM_ASSTACCTTYPE.getNumber().equals(entry.getKey());

            boolean isDescriptionGetValue = FahTargetFieldEnum.SUMMARY.getNumber().equals(entry.getKey());
            // The shared config is rewritten for each group before its handle is built. After the
            // loop, multiBranch stays false and the config keeps the last group's flag and list;
            // HashMap iteration order decides which group is last.
            config.setAsstAct(isAsstAct);
            config.setFieldValueSetList(entry.getValue());
            // A group may map to null when no supported handle exists, for example relation-type
            // auxiliary accounting.
            IGetValueHandle getValueHandle = getGetValueHandle(config, isDescriptionGetValue, isCashFlow);
            result.put(entry.getKey(), getValueHandle);
        }
        return result;

    }


    public static IGetValueHandle getGetValueHandle(DynamicExtractFieldValueSetData config,
                                                    Boolean isDescriptionGetValue,
                                                    Boolean isCashFlow) {
        if (config == null || CollectionUtils.isEmpty(config.getFieldValueSetList())) {
            return null;
        }
        IGetValueHandle gvHandle;
        // Flags are checked in a fixed order: auxiliary accounting wins over extend field, which
        // wins over multi-branch. The extract type decides only when none of them is set.
        if (config.isAsstAct()) {
            // 辅助核算
            if (config.getFieldValueSetList().get(0).getGetValueType() == ExtractTypeEnum.RELATION) {
                // 暂时不支持关系取值
                gvHandle = null;
            } else {
                // This handle takes the whole config, so every value set of the group is used,
                // unlike the default branch.
                gvHandle = new AsstGetValueHandle(config, isCashFlow);
            }
        } else if (config.isExtendField()) {
            // 扩展字段
            gvHandle = new ExtendFieldGetValueHandle(config);
        } else if (config.isMultiBranch()) {
            // 多分支
            gvHandle = new MultiRuleGetValueHandle(config, isDescriptionGetValue, isCashFlow);
        } else {
            // Only the first value set is read here; further sets in the list are ignored by this
            // branch.
            DynamicExtractFieldValueSet dynamicExtractFieldValueSet = config.getFieldValueSetList().get(0);
            gvHandle = getDynamicExtractFieldHandle(dynamicExtractFieldValueSet, isDescriptionGetValue, isCashFlow);
        }
        return gvHandle;
    }

    /**
     * 凭证 --- 取值方式 工厂类
     */
    public static IGetValueHandle getEntryGetValueHandle(DynamicExtractFieldValueSetEntry configEntry, FlexFieldCfg flexFieldCfg) {
        // Voucher-entry variant of the type switch. Only constant, source-field, expression and
        // reference types are handled, and any other type leaves the result null.
        ExtractTypeEnum getValueType = configEntry.getGetValueType();
        IGetValueHandle getValueHandle = null;
        switch (getValueType) {
            case CONSTANT_VALUE:
            case SOURCE_FIELD:
                getValueHandle = new EntryFieldGetValueHandle(configEntry, flexFieldCfg);
                break;
            case EXPRESSION:
                // Entry expressions always use the formula handle with the entry's bill type;
                // there is no summary-text case here.
                getValueHandle = new FormulaGetValueHandle(configEntry.getExpressionValue(), configEntry.getBillType(), true);
                break;
            case REFERENCE_FIELD:
                // The text value holds the reference-field id as a number string, and parseLong
                // throws on any other non-blank text.
                String textValue = configEntry.getTextValue();
                if (StringUtils.isBlank(textValue)) {
                    getValueHandle = new ReferenceGetValueHandle();
                } else {
                    EvtReferenceFieldDto evtReferenceFieldDto = FahReferenceFieldDao.queryReferenceFieldById(Long.parseLong(textValue));
                    if (evtReferenceFieldDto == null) {
                        // A missing reference definition falls back to the no-argument handle, the
                        // same as a blank id.
                        getValueHandle = new ReferenceGetValueHandle();
                    } else {
                        // The DTO's id, field name, custom value, field type, value source, source
                        // bill type and enable flag are copied into the config, with an empty
                        // string as the second argument.
                        ReferenceFieldConfig referenceFieldConfig = new ReferenceFieldConfig(Long.valueOf(evtReferenceFieldDto.getId()), "", evtReferenceFieldDto.getFieldName(),
                            evtReferenceFieldDto.getCustomValue(), evtReferenceFieldDto.getFieldType(), evtReferenceFieldDto.getValueSource(), evtReferenceFieldDto.getSrcBillType(), evtReferenceFieldDto.isEnable());
                        getValueHandle = new ReferenceGetValueHandle(referenceFieldConfig);
                    }
                }
                break;
        }
        return getValueHandle;
    }

    /**
     * Builds the handle for one value set from its extract type. isDescriptionGetValue affects
     * only EXPRESSION, and isCashFlow affects only CONDITION_EXTRACT.
     */
    public static IGetValueHandle getDynamicExtractFieldHandle(DynamicExtractFieldValueSet singleConfig,
                                                               Boolean isDescriptionGetValue,
                                                               Boolean isCashFlow) {
        ExtractTypeEnum getValueType = singleConfig.getGetValueType();
        IGetValueHandle gvHandle;
        switch (getValueType) {
            case CONSTANT_VALUE:
            case SOURCE_FIELD:
                // Constant and source-field sets share one handle built from the text value, the
                // type and the actual constant value.
                gvHandle = new FieldGetValueHandle(singleConfig.getTextValue(), getValueType, singleConfig.getActualConstantValue());
                break;
            case EXPRESSION:
                // For the summary target the expression is handled as dynamic text. For any other
                // target it is evaluated as a formula against the bill type.
                if (isDescriptionGetValue) {
                    gvHandle = new DynamicTextGetValueHandle(singleConfig.getExpressionValue());
                } else {
                    gvHandle = new FormulaGetValueHandle(singleConfig.getExpressionValue(), singleConfig.getBillType(), true);
                }
                break;
            case REFERENCE_FIELD:
                String textValue = singleConfig.getTextValue();
                if (StringUtils.isBlank(textValue)) {
                    // A blank reference id passes an explicit null config, while an unknown id
                    // below uses the no-argument constructor.
                    gvHandle = new ReferenceGetValueHandle(null);
                } else {
                    EvtReferenceFieldDto evtReferenceFieldDto = FahReferenceFieldDao.queryReferenceFieldById(Long.parseLong(textValue));
                    if (evtReferenceFieldDto == null) {
                        gvHandle = new ReferenceGetValueHandle();
                    } else {
                        ReferenceFieldConfig referenceFieldConfig = new ReferenceFieldConfig(Long.valueOf(evtReferenceFieldDto.getId()), "", evtReferenceFieldDto.getFieldName(),
                            evtReferenceFieldDto.getCustomValue(), evtReferenceFieldDto.getFieldType(), evtReferenceFieldDto.getValueSource(), evtReferenceFieldDto.getSrcBillType(), evtReferenceFieldDto.isEnable());
                        gvHandle = new ReferenceGetValueHandle(referenceFieldConfig);
                    }
                }
                break;
            case MAPPING:
                // A mapping with no entries yields no handle at all.
                if (CollectionUtils.isEmpty(singleConfig.getFieldValueSetEntry())) {
                    gvHandle = null;
                } else {
                    // The constructor takes mapping type, group id, field number, entries and aux
                    // id. The setters then add output key, base data type, aux group and the
                    // map-failure default settings, and the expression value is reused as the org
                    // field.
                    gvHandle = new MappingGetValueHandle(singleConfig.getMappingType(),
                        singleConfig.getMappingGroupId(), singleConfig.getDynExtFieldCfg().getNumber(),
                        singleConfig.getFieldValueSetEntry(),
                            singleConfig.getAsstActId());
                    ((MappingGetValueHandle) gvHandle).setOutPutFieldKey(singleConfig.getAsstActName());
                    ((MappingGetValueHandle) gvHandle).setBaseDataType(singleConfig.getBaseProp());
                    ((MappingGetValueHandle) gvHandle).setAssGrpId(singleConfig.getAssistProp());
                    ((MappingGetValueHandle) gvHandle).setEnableMapFailedDef(singleConfig.isEnableMapFailedDef());
                    ((MappingGetValueHandle) gvHandle).setMapFailedDefVal(singleConfig.getMapFailedDefVal());
                    ((MappingGetValueHandle) gvHandle).setOrgFld(singleConfig.getExpressionValue());

                }
                break;
            case CONDITION_EXTRACT:
                gvHandle = new ConditionGetValueHandle(singleConfig, isCashFlow);
                break;
            case PRESET_SYS_FIELD:
                // The text value is read as a preset system field code and parsed into its enum.
                gvHandle = new PreSetSysFieldGetValueHandle(PresetSysFieldEnum.parseByCode(singleConfig.getTextValue()));
                break;
            // Types without a case here, RELATION among them, give a null handle.
            default:
                gvHandle = null;
                break;
        }
        return gvHandle;
    }

    /**
     * Builds a formula handle straight from bill type and expression, with the same true flag as
     * the expression cases. The parameters come in the reverse order of the constructor's.
     */
    public static FormulaGetValueHandle getFormulaGetValueHandle(String billType, String expressionValue) {
        return new FormulaGetValueHandle(expressionValue, billType,true);
    }
}
