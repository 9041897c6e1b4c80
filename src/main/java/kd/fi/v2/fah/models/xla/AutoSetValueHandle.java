/*
 * Runs one IGetValueHandle for a data row and writes its result into an ISqlParamBuffer. The
 * constructor decides the mode: single-value writes one result to writeIndex, and multi-value
 * spreads an Object[] result over the columns in writeIndexCol. beforeGetValue and batchExecute
 * only forward their arguments to the same handle. The head and line field settings are stored for
 * callers and do not affect execute.
 */
package kd.fi.v2.fah.models.xla;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Collection;

import kd.fi.v2.fah.constant.enums.xla.FahXLAHeadField;
import kd.fi.v2.fah.constant.enums.xla.FahXLALineField;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 数据存储列自动获取值的执行类
 */
public class AutoSetValueHandle {

    /**
     * With WriteClassName, fastjson writes the handle's concrete class into the JSON, and ordinal
     * -1 places this property ahead of the others.
     */
    @JSONField(ordinal = -1, serialzeFeatures = SerializerFeature.WriteClassName)
    private IGetValueHandle getValueHandle;
    /**
     * 单值回写的目标列
     */
    private int writeIndex;
    /**
     * 多值回写的目标列
     */
    private int[] writeIndexCol;

    /**
     * The boxed flag stays null after the no-arg constructor. execute then unboxes it and throws
     * NullPointerException unless setSingleValue has been called.
     */
    private Boolean singleValue;

    /**
     * Leaves the handle, mode and target columns unset, so the setters must fill them before
     * execute is called.
     */
    public AutoSetValueHandle() {
    }

    public AutoSetValueHandle(IGetValueHandle getValueHandle, int writeIndex) {
        this.getValueHandle = getValueHandle;
        this.singleValue = true;
        this.writeIndex = writeIndex;
    }

    public AutoSetValueHandle(IGetValueHandle getValueHandle, int[] writeIndexCol) {
        this.getValueHandle = getValueHandle;
        this.singleValue = false;
        this.writeIndexCol = writeIndexCol;
    }

    public void execute(Object[] value,
                        BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                        ISqlParamBuffer sqlParamBuffer,
                        SupplementaryField supplementaryField,
                        GetValueContext getValueContext) {
        // writeIndex is passed to the handle in both modes. In multi-value mode it holds whatever
        // was set, which is 0 by default.
        Object result = getValueHandle.getValue(value, fieldAliasInfos, supplementaryField, writeIndex, sqlParamBuffer.getCurrentRow(), getValueContext);
        if (singleValue) {
            // A null result is still written, so in single-value mode the target cell always
            // receives the result, even when it is null.
            sqlParamBuffer.set(writeIndex, result);
        } else {
            //多值回写
            if (result != null) {
                // The result must be an Object[] with at least as many elements as writeIndexCol.
                // For example, writeIndexCol {3, 7} with result {a, b} sets column 3 to a and
                // column 7 to b. A shorter array throws ArrayIndexOutOfBoundsException, and extra
                // elements are ignored.
                Object[] newResult = (Object[]) result;
                for (int i = 0; i < writeIndexCol.length; i++) {
                    sqlParamBuffer.set(writeIndexCol[i], newResult[i]);
                }
            }
        }
    }

    public void batchExecute(Collection<Object[]> values,
                             BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        // Writes nothing to a buffer. All of the work is left to the handle's batchGetValue over
        // the whole collection.
        getValueHandle.batchGetValue(values, fieldAliasInfos);
    }

    public IGetValueHandle getGetValueHandle() {
        return getValueHandle;
    }

    public void setGetValueHandle(IGetValueHandle getValueHandle) {
        this.getValueHandle = getValueHandle;
    }

    public int getWriteIndex() {
        return writeIndex;
    }

    public void setWriteIndex(int writeIndex) {
        this.writeIndex = writeIndex;
    }

    public int[] getWriteIndexCol() {
        return writeIndexCol;
    }

    public void setWriteIndexCol(int[] writeIndexCol) {
        this.writeIndexCol = writeIndexCol;
    }

    public Boolean getSingleValue() {
        return singleValue;
    }

    public void setSingleValue(Boolean singleValue) {
        this.singleValue = singleValue;
    }

    @Override
    public String toString() {
        // Because of the WriteClassName setting, the JSON includes the handle's class name.
        return JSON.toJSONString(this);
    }

    public void beforeGetValue(Object[] value,
                               BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                               SupplementaryField supplementaryField,
                               GetValueContext getValueContext) {
        getValueHandle.beforeGetValue(value, fieldAliasInfos, supplementaryField, getValueContext);
    }

    public void setXlaHeadField(FahXLAHeadField xlaHeadField) {
        this.xlaHeadField = xlaHeadField;
    }

    public FahXLAHeadField getXlaHeadField() {
        return xlaHeadField;
    }

    public void setXlaLineField(FahXLALineField xlaLineField) {
        this.xlaLineField = xlaLineField;
    }

    public FahXLALineField getXlaLineField() {
        return xlaLineField;
    }

    /**
     * These two fields are read and written only by their getters and setters in this class.
     */
    private FahXLAHeadField xlaHeadField;
    private FahXLALineField xlaLineField;
}
