/*
 * Takes the value of a mapping source row: a bill field or a constant. When the mapping input field
 * is base data, the bill field gives a base data id, which is recorded in the context before taking
 * values so it can be converted to a master data id in a batch.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import java.util.Collections;
import java.util.Set;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 映射源配置行的单据字段或固定值取值
 * <br>映射输入字段为基础资料时, 单据字段取到的是基础资料Id, 取值前登记到上下文批量转换为主数据Id
 */
public class EntryFieldGetValueHandle extends BaseGetValueHandle {

    /**
     * Holds the bill field code when values come from a source field. Otherwise it holds the
     * constant's text, which getValue returns when constantValue is null.
     */
    private String textValue;

    /**
     * SOURCE_FIELD reads textValue from the data row. Any other value, including null, makes
     * getValue return the constant instead.
     */
    private ExtractTypeEnum getValueType;

    /**
     * Typed constant taken from the configuration entry. When it is non-null, getValue returns it
     * in preference to textValue.
     */
    private Object constantValue;

    /**
     * 映射输入字段引用的基础资料类型, 非基础资料时为空
     */
    private String refBaseDataType;

    public EntryFieldGetValueHandle() {
    }

    /**
     * Copies the three value settings from the configuration row, then checks the mapping input
     * field's metadata to decide whether base data ids must be converted in a batch.
     */
    public EntryFieldGetValueHandle(DynamicExtractFieldValueSetEntry configEntry, FlexFieldCfg flexFieldCfg) {
        this.textValue = configEntry.getTextValue();
        this.getValueType = configEntry.getGetValueType();
        this.constantValue = configEntry.getActualConstantValue();
        // Only a BaseProp input field with a non-empty referenced entity sets refBaseDataType; a
        // null flexFieldCfg leaves it null and the flag unset.
        if (flexFieldCfg != null && DataValueTypeEnum.BaseProp == flexFieldCfg.getDataType()
                && StringUtils.isNotEmpty(flexFieldCfg.getRefEntity())) {
            this.refBaseDataType = flexFieldCfg.getRefEntity();
            // The flag is set only for source field reads, since a constant has no per-row id to
            // collect. A constant on a base data input still records refBaseDataType.
            if (ExtractTypeEnum.SOURCE_FIELD == getValueType) {
                // MappingGetValueHandle copies this flag to itself when building its handles, and
                // checks it again in transMapInValue to decide whether to look up a master id.
                getGetValueHandleParam().setNeedBatchTransMasterId(true);
            }
        }
    }

    @Override
    public Set<String> dataCompiler() {
        // Reports the field code so the caller can load that bill field. Constants and empty codes
        // need no fields.
        if (ExtractTypeEnum.SOURCE_FIELD == getValueType && StringUtils.isNotEmpty(textValue)) {
            return Collections.singleton(textValue);
        }
        return Collections.emptySet();
    }

    @Override
    public void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                               SupplementaryField supplementaryField, GetValueContext getValueContext) {
        // Runs ahead of getValue so that the ids of every row can be registered before the batch
        // conversion. Without a context, or when the flag is off, nothing is collected.
        if (getValueContext != null && getGetValueHandleParam().isNeedBatchTransMasterId()) {
            // Reads the same field getValue will read and passes null as the fallback to the Long
            // conversion.
            Long baseDataId = ObjectConverterFactory.getLong(readFieldValue(textValue, value, fieldAliasInfos), null);
            // The id is registered under the referenced entity type, and the same entity type is
            // later used to look it up with getMasterId in MappingGetValueHandle.transMapInValue.
            getValueContext.collectBaseDataId(refBaseDataType, baseDataId);
        }
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        // Returns the raw base data id even when conversion is needed; the caller substitutes the
        // master id afterwards.
        if (ExtractTypeEnum.SOURCE_FIELD == getValueType) {
            return readFieldValue(textValue, value, fieldAliasInfos);
        }
        // Example: a constant row with constantValue null and textValue "A01" gives "A01"; with
        // constantValue 5 it gives 5.
        return constantValue != null ? constantValue : textValue;
    }

    /**
     * 映射输入字段引用的基础资料类型
     */
    public String getRefBaseDataType() {
        return refBaseDataType;
    }

    public String getTextValue() {
        return textValue;
    }

    public ExtractTypeEnum getGetValueType() {
        return getValueType;
    }

    /**
     * Changing this after construction leaves the batch conversion flag as the constructor set it.
     */
    public void setRefBaseDataType(String refBaseDataType) {
        this.refBaseDataType = refBaseDataType;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public void setGetValueType(ExtractTypeEnum getValueType) {
        this.getValueType = getValueType;
    }

    public Object getConstantValue() {
        return constantValue;
    }

    public void setConstantValue(Object constantValue) {
        this.constantValue = constantValue;
    }
}
