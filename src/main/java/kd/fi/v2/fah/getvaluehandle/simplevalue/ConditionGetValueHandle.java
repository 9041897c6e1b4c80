/*
 * Resolves a target field's value through a condition-value configuration and then either returns
 * a fixed result or delegates to the sub-handler that the matched branch selects. The
 * configuration is loaded by id, either eagerly in the config-driven constructor or lazily on
 * first access. Both beforeGetValue and getValue rebuild a lookup-ordered copy of the row,
 * evaluate the condition tree on it, and use the same target-field key to pick the delegate
 * handler's index. getValue also enforces the enabled and status checks, and it swaps an
 * auxiliary-accounting handler for the compiled handler named by asstActName.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.complexmultivalue.AsstGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.condition.ConditionExecutionResult;
import kd.fi.v2.fah.models.condition.FahConditionBranch;
import kd.fi.v2.fah.models.condition.FahConditionField;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.util.FahConditionSettingUtil;
import kd.fi.v2.fah.utils.StringUtils;

public class ConditionGetValueHandle extends BaseGetValueHandle {

    /**
     * 目标字段
     */
    private FahTargetFieldEnum targetFieldEnum;

    /**
     * 条件取值配置Id
     */
    @JSONField(serializeUsing = LongJsonDeserializer.class,deserializeUsing = LongJsonDeserializer.class)
    private Long conditionCfgId;

    /**
     * 条件取值配置
     */
    @JsonIgnore()
    @JSONField(serialize = false,deserialize = false)
    private transient FahConditionGetValueCfg conditionGetValueCfg;

    /**
     * 辅助核算项名称
     * 辅助核算项公式单独处理
     */
    private String asstActName;

    /**
     * Lookup-field-to-read-position map that genNewDataSrc overwrites on every call, holding -1
     * for keys that convert to a Long.
     */
    private int[] addressMapping;



    public ConditionGetValueHandle() {
    }

    /**
     * The text value must parse as a long, otherwise Long.parseLong throws NumberFormatException.
     * asstActName is set only when the config supplies a non-empty name.
     */
    public ConditionGetValueHandle(DynamicExtractFieldValueSet singleConfig, Boolean isCashFlow) {
        DynamicExtractFieldCfg dynExtFieldCfg = singleConfig.getDynExtFieldCfg();
        this.targetFieldEnum =FahTargetFieldEnum.fromPageAndField(dynExtFieldCfg.getSourcePage(), dynExtFieldCfg.getSourceField(), isCashFlow);
        String textValue = singleConfig.getTextValue();
        this.conditionCfgId = Long.parseLong(textValue);

        if(StringUtils.isNotEmpty(singleConfig.getAsstActName())){
            this.asstActName = singleConfig.getAsstActName();
        }
        // 取值配置内容
        this.conditionGetValueCfg = FahConditionSettingUtil.loadFahConditionGetValueCfg(this.conditionCfgId);
        // If any sub-handler of the loaded configuration needs batch master-id translation, this
        // handler's own parameter is flagged too, so callers that check only this handler still
        // run that step.
        if (conditionGetValueCfg != null && conditionGetValueCfg.getDvfHandlers() != null) {
            for (IGetValueHandle dvfHandler : conditionGetValueCfg.getDvfHandlers()) {
                if (dvfHandler.getGetValueHandleParam().isNeedBatchTransMasterId()) {
                    getGetValueHandleParam().setNeedBatchTransMasterId(true);
                }
            }
        }
    }

    /**
     * Reads the field directly instead of the lazy getter, so nothing is visited when the
     * configuration has not been loaded yet.
     */
    public void forEachBranch(Consumer<FahConditionBranch> branchConsumer) {
        if (this.conditionGetValueCfg != null) {
            conditionGetValueCfg.forEachBranch(branchConsumer);
        }
    }

    /**
     * 编译数据
     */
    @Override
    public Set<String> dataCompiler() {
        return getConditionGetValueCfg().getQueryFields();
    }

    /**
     * 方法体执行，需要各个处理器根据业务逻辑重载
     */
    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos, SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue, GetValueContext getValueContext) {
        FahConditionGetValueCfg cfg = getConditionGetValueCfg();
        // A disabled configuration or one whose status is not "C" records an error message naming
        // the config number on supplementaryField and yields null without evaluating any
        // conditions.
        if (!cfg.isEnable()) {
            supplementaryField.setErrMsg(ResManager.loadKDString("条件取值配置“%1$s”被禁用。", "ConditionGetValueHandle_2", "fi-ai-business",
                new Object[] {cfg.getNumber()}));
            return null;
        }
        if (!"C".equals(cfg.getStatus())) {
            supplementaryField.setErrMsg(ResManager.loadKDString("条件取值配置“%1$s”未发布。", "ConditionGetValueHandle_3", "fi-ai-business",
                new Object[] {cfg.getNumber()}));
            return null;
        }

        // value index 不一致,生成新的数据，用于匹配
        Object[] newValue = this.genNewDataSrc(value,fieldAliasInfos,cfg.getConditionTree().getLookupFields());
        // Conditions are matched against the lookup-ordered copy, while any delegate below still
        // receives the original row.
        ConditionExecutionResult conditionResult = cfg.findGetValueCfgId(newValue);
        if (!conditionResult.isHasFinalResult()) {
            return null;
        }
        // A fixed-value result is returned directly; otherwise the result supplies a handler index
        // that is specific to the target field.
        if (conditionResult.getResultType() == ConditionExecutionResult.ConditionExecutionResultType.Fix_Value) {
            return conditionResult.getFixFinalResult();

        }
        // For event-line conditions the key is the row's event line type id; for all other targets
        // it is the enum's number.
        String targetField = ConditionGetValueHandle._getTargetField(targetFieldEnum, supplementaryField);
        IGetValueHandle dvfHandler = cfg._getDvfValueHandler(conditionResult.getDvfProcessIndex(targetField));

        // 辅助核算公式取值单独处理
        if (dvfHandler instanceof AsstGetValueHandle) {
            // For an auxiliary-accounting delegate, the compiled handler registered under
            // asstActName is used; a missing name or entry gives null.
            dvfHandler = ((AsstGetValueHandle)dvfHandler).getMultiFieldCompile().get(asstActName);

        }
        // A null delegate returns null, and a non-null one is passed the same row, write position
        // and context unchanged.
        return dvfHandler == null ? null
            : dvfHandler.getValue(value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
    }


    /**
     * For example, with keys "a", "123", "b" and read positions 5 and 2 for a and b, the result is
     * [value[5], null, value[2]].
     */
    private Object[] genNewDataSrc(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,Map<String,FahConditionField> lookupFields) {
        this.addressMapping = new int[lookupFields.size()];
        int index = -1;
        for (Map.Entry<String, FahConditionField> entry : lookupFields.entrySet()) {
            index++;
            FieldAliasInfo fieldAliasInfo = fieldAliasInfos.get(entry.getKey());
            // A key that converts to a Long is handed the full row and alias storage through its
            // FahConditionField instead of taking one column.
            if (ObjectConverterFactory.getLong(entry.getKey()) != null) {
                FahConditionField field = entry.getValue();
                field.setValue(value);
                field.setFieldAliasInfos(fieldAliasInfos);
                addressMapping[index] = -1;
                continue;
            } else if (fieldAliasInfo == null) {
                // A non-numeric key that is missing from fieldAliasInfos aborts the whole
                // evaluation with a KDBizException that names the field.
                throw new KDBizException(String.format(ResManager.loadKDString("字段“%1$s”在数据字典不存在。", "ConditionGetValueHandle_1",
                    "fi-ai-business", new Object[] {}), entry.getKey()));
            }
            addressMapping[index] = fieldAliasInfo.getReadPos();
        }
        List<Object> valueList = new ArrayList<>(addressMapping.length);
        // A -1 entry becomes a null slot, and any other entry copies value[readPos] from the
        // original row.
        for (Integer i : addressMapping) {
            if (i == -1) {
                valueList.add(null);
            } else {
                valueList.add(value[i]);
            }
        }
        return valueList.toArray();
    }

    /**
     * Runs the same condition match as getValue but skips the enabled and status checks, and it
     * forwards to the selected handler without the asstActName substitution.
     */
    @Override
    public void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos, SupplementaryField supplementaryField, GetValueContext getValueContext) {
        FahConditionGetValueCfg cfg = getConditionGetValueCfg();
        // value index 不一致,生成新的数据，用于匹配
        Object[] newValue = this.genNewDataSrc(value,fieldAliasInfos,cfg.getConditionTree().getLookupFields());
        ConditionExecutionResult conditionResult = cfg.findGetValueCfgId(newValue);
        // The preparation step is forwarded only when a final non-fixed result selected a
        // delegate; fixed values and no-match results do nothing here.
        if (conditionResult.isHasFinalResult()
            && conditionResult.getResultType() != ConditionExecutionResult.ConditionExecutionResultType.Fix_Value) {
            String targetField = ConditionGetValueHandle._getTargetField(targetFieldEnum, supplementaryField);
            IGetValueHandle dvfHandler = cfg._getDvfValueHandler(conditionResult.getDvfProcessIndex(targetField));
            if (dvfHandler != null) {
                dvfHandler.beforeGetValue(value, fieldAliasInfos, supplementaryField, getValueContext);
            }
        }
    }

    /**
     * For EVT_LINE_CONDITION the supplementary field must carry a non-null event line type id,
     * since calling toString on null throws NullPointerException.
     */
    protected static String _getTargetField(FahTargetFieldEnum targetFieldEnum, SupplementaryField supplementaryField) {
        String targetField ;
        if (targetFieldEnum == FahTargetFieldEnum.EVT_LINE_CONDITION) {
            // 事件字段条件赋值，读取字段条件赋值的事件类型
            Long evtLineTypeId = supplementaryField.getEvtLineTypeId();
            targetField = evtLineTypeId.toString();
        } else {
            targetField = targetFieldEnum.getNumber();
        }
        return targetField;
    }

    public FahTargetFieldEnum getTargetFieldEnum() {
        return targetFieldEnum;
    }

    public void setTargetFieldEnum(FahTargetFieldEnum targetFieldEnum) {
        this.targetFieldEnum = targetFieldEnum;
    }

    public Long getConditionCfgId() {
        return conditionCfgId;
    }

    public void setConditionCfgId(Long conditionCfgId) {
        this.conditionCfgId = conditionCfgId;
    }

    /**
     * The configuration is transient and excluded from serialization, so a deserialized handler
     * reloads it here by conditionCfgId on first access.
     */
    public FahConditionGetValueCfg getConditionGetValueCfg() {
        if (conditionGetValueCfg == null) {
            conditionGetValueCfg = FahConditionSettingUtil.loadFahConditionGetValueCfg(conditionCfgId);
        }
        return conditionGetValueCfg;
    }
    /**
     * Lets a caller supply the configuration directly, which skips the lazy load by id.
     */
    public void setConditionGetValueCfg(FahConditionGetValueCfg conditionGetValueCfg) {
        this.conditionGetValueCfg = conditionGetValueCfg;
    }
}
