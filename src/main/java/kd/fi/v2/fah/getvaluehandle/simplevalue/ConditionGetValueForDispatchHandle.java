/*
 * Resolves a single value for one row by running a condition-value configuration and returning
 * only a fixed result. getValue first checks that the configuration is enabled and has status "C";
 * otherwise it records an error message on the supplementary field and returns null. It then
 * reorders the row's values into the lookup-field order that the condition tree expects, evaluates
 * the conditions, and returns the fixed value if one matched. Every other outcome yields null, and
 * beforeGetValue does nothing.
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
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.models.condition.ConditionExecutionResult;
import kd.fi.v2.fah.models.condition.FahConditionField;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.util.FahConditionSettingUtil;

public class ConditionGetValueForDispatchHandle extends BaseGetValueHandle {

    /**
     * 目标字段
     */
    private String targetField;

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
     * Maps each lookup field, in the entry order of lookupFields, to its read position in the row,
     * or -1 for fields that receive the whole row instead; it is rebuilt on every genNewDataSrc
     * call.
     */
    private int[] addressMapping;



    /**
     * 编译数据
     */
    @Override
    public Set<String> dataCompiler() {
        // The query fields come from the configuration, which is loaded lazily by id on first
        // access.
        return getConditionGetValueCfg().getQueryFields();
    }

    /**
     * 方法体执行，需要各个处理器根据业务逻辑重载
     */
    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos, SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue, GetValueContext getValueContext) {
        FahConditionGetValueCfg cfg = getConditionGetValueCfg();
        // A disabled configuration is reported through supplementaryField rather than thrown, so
        // the caller gets null plus an error message naming the config number.
        if (!cfg.isEnable()) {
            supplementaryField.setErrMsg(ResManager.loadKDString("条件取值配置“%1$s”被禁用。", "ConditionGetValueHandle_2", "fi-ai-business",
                new Object[] {cfg.getNumber()}));
            return null;
        }
        // Only status "C" is evaluated; any other status, including null, records the
        // not-published message and returns null.
        if (!"C".equals(cfg.getStatus())) {
            supplementaryField.setErrMsg(ResManager.loadKDString("条件取值配置“%1$s”未发布。", "ConditionGetValueHandle_3", "fi-ai-business",
                new Object[] {cfg.getNumber()}));
            return null;
        }
        // value index 不一致，生成新的数据，用于匹配
        Object[] newValue = this.genNewDataSrc(value,fieldAliasInfos,cfg.getConditionTree().getLookupFields());
        // newValue holds one slot per lookup field, so condition matching reads it by lookup order
        // rather than by the source row's layout.
        ConditionExecutionResult conditionResult = cfg.findGetValueCfgId(newValue);
        if (!conditionResult.isHasFinalResult()) {
            return null;
        }
        // Only a fixed-value result is returned here; results that point at another handler are
        // not dispatched and fall through to null.
        if (conditionResult.getResultType() == ConditionExecutionResult.ConditionExecutionResultType.Fix_Value) {
            return conditionResult.getFixFinalResult();

        }
        return null;
    }

    @Override
    public void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos, SupplementaryField supplementaryField, GetValueContext getValueContext) {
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

    public FahConditionGetValueCfg getConditionGetValueCfg() {
        // The configuration is transient and excluded from JSON, so after deserialization it is
        // reloaded here from conditionCfgId on first use.
        if (conditionGetValueCfg == null) {
            conditionGetValueCfg = FahConditionSettingUtil.loadFahConditionGetValueCfg(conditionCfgId);
        }
        return conditionGetValueCfg;
    }

    /**
     * Builds the lookup-ordered value array. For example, if the keys are "a", "123", "b" and a
     * and b have read positions 5 and 2, addressMapping becomes [5, -1, 2] and the result is
     * [value[5], null, value[2]].
     */
    private Object[] genNewDataSrc(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,Map<String,FahConditionField> lookupFields) {
        this.addressMapping = new int[lookupFields.size()];
        int index = -1;
        for (Map.Entry<String, FahConditionField> entry : lookupFields.entrySet()) {
            index++;
            FieldAliasInfo fieldAliasInfo = fieldAliasInfos.get(entry.getKey());
            // A key that converts to a Long gets the full row and alias storage set on its
            // FahConditionField, and its slot stays null.
            if (ObjectConverterFactory.getLong(entry.getKey()) != null ) {
                FahConditionField field = entry.getValue();
                field.setValue(value);
                field.setFieldAliasInfos(fieldAliasInfos);
                addressMapping[index] = -1;
                continue;
            } else if (fieldAliasInfo == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("字段“%1$s”在目标字段不存在。", "WriteBackBillConditionGetValueHandle_1",
                    "fi-ai-business", new Object[] {}), entry.getKey()));
            }
            // Any other key must resolve through fieldAliasInfos; an unknown key has already
            // thrown a KDBizException that names the field.
            addressMapping[index] = fieldAliasInfo.getReadPos();
        }
        List<Object> valueList = new ArrayList<>(addressMapping.length);
        // A -1 entry produces a null slot, and any other entry copies the value at that read
        // position in the original row.
        for (Integer i : addressMapping) {
            if (i == -1) {
                valueList.add(null);
            } else {
                valueList.add(value[i]);
            }
        }
        return valueList.toArray();
    }
}
