/*
 * A field compared in a condition tree. A bill field's value is read from the data row at its read
 * position; a numeric field number is the value setting id of a reference field, whose value is
 * computed over the whole row by a reference handler built on first use.
 */
package kd.fi.v2.fah.models.condition;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

/**
 * 条件树中参与比较的字段
 * <br>字段编码为单据字段时, 其值按读取位置从数据行中读取;
 * 字段编码为数字时, 它是参考字段(引用表达式)的取值配置Id, 其值由对应的参考字段取值器根据整行数据计算
 */
public class FahConditionField implements Serializable {

    /**
     * 注册顺序
     */
    protected int seq;

    /**
     * 在数据行中的读取位置
     */
    protected int readPos;

    /**
     * 字段编码
     */
    protected String fieldNum;

    /**
     * 字段值类型
     */
    protected DataValueTypeEnum fieldDataType;

    /**
     * 参考字段的取值器
     */
    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    protected transient IGetValueHandle handle;

    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    protected transient boolean handleResolved;

    /**
     * 参考字段计算时使用的当前数据行
     */
    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    protected transient Object[] value;

    /**
     * 当前数据行的字段别名信息
     */
    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    protected transient BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos;

    public FahConditionField() {
        this.readPos = -1;
    }

    /**
     * @param readPos       在数据行中的读取位置, 同时作为注册顺序
     * @param fieldNum      字段编码
     * @param fieldDataType 字段值类型
     */
    public FahConditionField(int readPos, String fieldNum, DataValueTypeEnum fieldDataType) {
        this.seq = readPos;
        this.readPos = readPos;
        this.fieldNum = fieldNum;
        this.fieldDataType = fieldDataType;
    }

    /**
     * 参考字段的取值器, 首次访问时按参考字段取值配置Id构建; 普通单据字段返回null
     */
    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    public IGetValueHandle getHandle() {
        if (!handleResolved) {
            handleResolved = true;
            if (handle == null && ObjectConverterFactory.getLong(fieldNum, null) != null) {
                DynamicExtractFieldValueSet refValueSet = new DynamicExtractFieldValueSet();
                refValueSet.setGetValueType(ExtractTypeEnum.REFERENCE_FIELD);
                refValueSet.setTextValue(fieldNum);
                handle = GetValueHandleFactory.getDynamicExtractFieldHandle(refValueSet, false, false);
            }
        }
        return handle;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getReadPos() {
        return readPos;
    }

    public void setReadPos(int readPos) {
        this.readPos = readPos;
    }

    public String getFieldNum() {
        return fieldNum;
    }

    public Object[] getValue() {
        return value;
    }

    public void setValue(Object[] value) {
        this.value = value;
    }

    public BaseMutableArrayMapStorage<String, FieldAliasInfo> getFieldAliasInfos() {
        return fieldAliasInfos;
    }

    public void setFieldAliasInfos(BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        this.fieldAliasInfos = fieldAliasInfos;
    }

    @Override
    public String toString() {
        return "FahConditionField{" +
                "seq=" + seq +
                ", readPos=" + readPos +
                ", fieldNum='" + fieldNum + '\'' +
                ", fieldDataType=" + fieldDataType +
                '}';
    }
}
