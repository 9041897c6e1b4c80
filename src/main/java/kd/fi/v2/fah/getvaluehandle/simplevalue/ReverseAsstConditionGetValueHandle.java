/*
 * Resolves a target field's value by evaluating a condition configuration against the current row.
 * The configuration is loaded lazily from conditionCfgId and cached in a transient field. The
 * row's lookup fields are projected into a compact array, which findGetValueCfgId evaluates.
 * Depending on the outcome, the handle returns a fixed value, delegates to the DVF handle indexed
 * for targetField, or returns null. beforeGetValue runs the same evaluation so the chosen delegate
 * can prefetch. Delegation rewrites supplementaryField's org id: the row's org for mapping
 * handles, 0 for all others. It also reconfigures a mapping delegate's source field from the
 * rule's output type. genNewDataSrc reallocates addressMapping on every call, so that field holds
 * per-call state.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.util.SerializeUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.condition.ConditionExecutionResult;
import kd.fi.v2.fah.models.condition.FahConditionField;
import kd.fi.v2.fah.models.event.eventrule.ConstantValue;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.mapping.MappingMetaCache;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.util.FahConditionSettingUtil;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 条件取值器 反向核算辅助project
 */
public class ReverseAsstConditionGetValueHandle extends BaseGetValueHandle {
    /**
     * Written to only when no mapping rule is found for a group and org pair.
     */
    private static final Log log = LogFactory.getLog(ReverseAsstConditionGetValueHandle.class);
    /**
     * 数据集目标字段
     */
    private String targetField;
    /**
     * 条件取值配置表ID
     * 对应核算项目
     */
    @JSONField(serializeUsing = LongJsonDeserializer.class, deserializeUsing = LongJsonDeserializer.class)
    private Long conditionCfgId;

    /**
     * 条件取值配置
     * 缓存
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private transient FahConditionGetValueCfg conditionGetValueCfg;

    /**
     * 条件字段映射
     * 记录条件字段对应在在值中位置
     * 值
     */
    private int[] addressMapping;

    @Override
    public Set<String> dataCompiler() {
        // Calling this triggers the lazy load of the condition configuration if it has not
        // happened yet.
        return getConditionGetValueCfg().getQueryFields();
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos, SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue, GetValueContext getValueContext) {
        FahConditionGetValueCfg cfg = getConditionGetValueCfg();

        // With no conditions, the handle index comes straight from the condition tree for
        // targetField, and no row projection or evaluation takes place.
        if (cfg.isNoCondition()) {
            // 不需要处理条件
            IGetValueHandle dvfHandler = cfg._getDvfValueHandler(cfg.getConditionTree().getHandleIndex(targetField));
            return getValueFromHandle(dvfHandler, value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
        }
        // 生成新的数据源
        Object[] newValue = genNewDataSrc(value, fieldAliasInfos, cfg.getConditionTree().getLookupFields());

        // 取值，不需要获取CONDITION_RESULT
        ConditionExecutionResult conditionResult = cfg.findGetValueCfgId(newValue);
        // No final result means no condition matched, so nothing is produced.
        if (!conditionResult.isHasFinalResult()) {
            return null;
        }

        // A fixed-value outcome bypasses all handlers and leaves supplementaryField unchanged.
        if (conditionResult.getResultType() == ConditionExecutionResult.ConditionExecutionResultType.Fix_Value) {
            //直接设置为这个值
            return conditionResult.getFixFinalResult();
        }

        // A matched condition may still have no DVF process for this target field. In that case
        // control falls through to the null return below.
        if (null != conditionResult.getDvfProcessIndex(targetField)) {
            IGetValueHandle dvfHandler = cfg._getDvfValueHandler(conditionResult.getDvfProcessIndex(targetField));
            return getValueFromHandle(dvfHandler, value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
        }
        //条件正确，但不取值
        return null;
    }

    /**
     * 预读取值
     * 支持查询基础数据的字段
     */
    @Override
    public void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos, SupplementaryField supplementaryField, GetValueContext getValueContext) {
        // Unlike getValue, this method has no shortcut for isNoCondition and always projects the
        // row and evaluates the conditions.
        FahConditionGetValueCfg cfg = getConditionGetValueCfg();

        Object[] newValue = genNewDataSrc(value, fieldAliasInfos, cfg.getConditionTree().getLookupFields());
        ConditionExecutionResult conditionResult = cfg.findGetValueCfgId(newValue);

        // A prefetch happens only when a DVF process for targetField was chosen and the outcome is
        // not a fixed value; every other outcome does nothing.
        if (conditionResult.isHasFinalResult() && conditionResult.getDvfProcessIndex(targetField) != null &&
                conditionResult.getResultType() != ConditionExecutionResult.ConditionExecutionResultType.Fix_Value) {
            IGetValueHandle dvfHandler = cfg._getDvfValueHandler(conditionResult.getDvfProcessIndex(targetField));
            if (dvfHandler != null) {
                // The org has to be set before the delegate's own beforeGetValue runs, so that its
                // prefetch sees the row's org. The value at the org field's read position must be
                // a Long or null.
                if (dvfHandler instanceof MappingGetValueHandle) {
                    //映射盲返型，核算组织应该是行上的核算组织
                    int readPos = fieldAliasInfos.get(((MappingGetValueHandle) dvfHandler).getOrgFld()).getReadPos();
                    Long orgId = (Long) value[readPos];
                    supplementaryField.setOrgId(orgId);
                }
                dvfHandler.beforeGetValue(value, fieldAliasInfos, supplementaryField, getValueContext);
            }
        }
    }

    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }

    public Long getConditionCfgId() {
        return conditionCfgId;
    }

    public void setConditionCfgId(Long conditionCfgId) {
        this.conditionCfgId = conditionCfgId;
    }

    /**
     * The first call loads the configuration through FahConditionSettingUtil, and later calls
     * reuse it. setConditionGetValueCfg can preset it so that no load happens.
     */
    public FahConditionGetValueCfg getConditionGetValueCfg() {
        if (conditionGetValueCfg == null) {
            conditionGetValueCfg = FahConditionSettingUtil.loadFahConditionGetValueCfg(conditionCfgId);
        }
        return conditionGetValueCfg;
    }

    public void setConditionGetValueCfg(FahConditionGetValueCfg conditionGetValueCfg) {
        this.conditionGetValueCfg = conditionGetValueCfg;
    }

    /**
     * 条件字段，但在值中位置
     * 用于不影响原值 直接生成中间值 不会影响原取值器中已经设置的验值
     */
    Object[] genNewDataSrc(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos, Map<String, FahConditionField> lookupFields) {
        // One slot is allocated per lookup field, in the map's iteration order. The projected
        // array follows that same order when it is handed to findGetValueCfgId.
        addressMapping = new int[lookupFields.size()];
        int index = -1;

        // lookupFields 顺序和原数据位置
        for (Map.Entry<String, FahConditionField> entry : lookupFields.entrySet()) {
            index++;
            FieldAliasInfo fieldAliasInfo = fieldAliasInfos.get(entry.getKey());
            // A key that converts to a Long is a virtual field. It receives the whole row and the
            // alias infos and gets slot -1. Because this check comes before the alias check,
            // virtual keys need no alias entry.
            if ((ObjectConverterFactory.getLong(entry.getKey())) != null) {
                // 虚拟字段，将 FLD_* 放入value中，以便后面getvalue时
                // MappingGetValueHandle.getValue 能取到查询条件的值
                // 值
                FahConditionField field = entry.getValue();
                field.setValue(value);
                // 信息
                field.setFieldAliasInfos(fieldAliasInfos);
                // 映射
                addressMapping[index] = -1;
                continue;
            }
            // A non-virtual key with no alias entry stops processing with a localized
            // KDBizException that names the key.
            if (fieldAliasInfo == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("字段“%1$s”在目标字段不存在。",
                        "ReverseAsstConditionGetValueHandle_1", "fi-ai-business", new Object[0]), entry.getKey()));
            }
            addressMapping[index] = fieldAliasInfo.getReadPos();
        }

        List<Object> valueList = new ArrayList<>(addressMapping.length);
        // This builds the new array. For example, addressMapping [5, -1, 2] yields [value[5],
        // null, value[2]].
        for (Integer addressIndex : addressMapping) {
            if (addressIndex == -1) {
                // 虚拟字段
                valueList.add(null);
            } else {
                valueList.add(value[addressIndex]);
            }
        }
        return valueList.toArray();
    }

    private Object getValueFromHandle(IGetValueHandle dvfHandler, Object[] value,
                                      BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                                      SupplementaryField supplementaryField, int writeIndex,
                                      Object[] writeDataValue, GetValueContext getValueContext) {
        // For a field handle, the org is reset to 0. A non-empty result is then tried as
        // serialized ConstantValue JSON, and if that yields an object, its inner value replaces
        // the raw result. This branch returns directly and never reaches the final call.
        if (dvfHandler instanceof FieldGetValueHandle) {
            supplementaryField.setOrgId(0L);
            Object resultVal = dvfHandler.getValue(value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
            String result = resultVal == null ? null : String.valueOf(resultVal);
            if (StringUtils.isNotEmpty(result)) {
                ConstantValue consVal = SerializeUtil.deserialize(result, ConstantValue.class);
                if (consVal != null) {
                    resultVal = consVal.getValue();
                }
            }
            return resultVal;
        } else if (dvfHandler instanceof MappingGetValueHandle) {
            // A mapping handle uses the row's org, read at the org field's position, both to
            // choose the rule and for the delegate's later lookup.
            int readPos = fieldAliasInfos.get(((MappingGetValueHandle) dvfHandler).getOrgFld()).getReadPos();
            Long orgId = (Long) value[readPos];
            supplementaryField.setOrgId(orgId);
            Long mappingRuleGroupId = ((MappingGetValueHandle) dvfHandler).getMappingRuleGroupId();
            Long mappingRuleId = FahGenerateXLADataDao.getMappingRuleByOrg(mappingRuleGroupId, orgId);
            // A null or 0 rule id means the group has no rule for this org, so the call is logged
            // and returns null.
            if (mappingRuleId == null || mappingRuleId == 0L) {
                // 未找到映射规则
                log.info("not find mapping mappingRuleGroupId: {}, orgId: {}", mappingRuleGroupId, orgId);
                return null;
            }
            MappingStructureMeta mappingMetaCached = MappingMetaCache.getMappingMetaCached(mappingRuleId);
            // The output column seq comes from the first value-set entry whose mapping id equals
            // the resolved rule. Such an entry must exist.
            int targetFieldSeq = ((MappingGetValueHandle) dvfHandler).getFieldValueSetEntry().stream().filter(f -> f.getMappingId().equals(mappingRuleId)).findFirst().get().getTargetFieldSeq();
            FlexFieldCfg flexFieldCfg = mappingMetaCached.getOutputParamMeta().get(targetFieldSeq);
            DataValueTypeEnum dataType = flexFieldCfg.getDataType();
            // The output data type decides which source field the delegate queries. An account
            // table also records accountTableId, and an assist dimension records asstActId; other
            // types leave the delegate as it was. These setters change the shared delegate
            // instance, so the settings carry over to later calls.
            switch (dataType) {
                case Kingdee_AccountTable:
                    // 科目表
                    supplementaryField.setAccountTableId(flexFieldCfg.getRefTypeId());
                    ((MappingGetValueHandle) dvfHandler).setSourceField("account");
                    break;
                case Kingdee_AcctAssistDim:
                    // 核算项
                    ((MappingGetValueHandle) dvfHandler).setAsstActId(flexFieldCfg.getRefTypeId());
                    ((MappingGetValueHandle) dvfHandler).setSourceField("assgrp");
                    break;
                case Kingdee_CashFlow:
                    // 现金流量
                    ((MappingGetValueHandle) dvfHandler).setSourceField("cashflowitem");
                    break;
                default:
                    break;
            }
        } else {
            // 不是基础资料取值 并且也不是映射盲返，组织应该为盲组织
            supplementaryField.setOrgId(0L);
        }
        // Mapping handles and all other handle types end here. A null handle has already had its
        // org set to 0 in the else branch and returns null.
        return dvfHandler == null ? null :
                dvfHandler.getValue(
                        value,
                        fieldAliasInfos,
                        supplementaryField,
                        writeIndex,
                        writeDataValue,
                        getValueContext);
    }
}
