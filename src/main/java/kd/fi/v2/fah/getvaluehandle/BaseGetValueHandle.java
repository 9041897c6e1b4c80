/*
 * Base of the value handlers: holds the handler parameters, does nothing before taking values by
 * default, and reads a field's value from a data row by its alias position (null when the field is
 * not in the row).
 */
package kd.fi.v2.fah.getvaluehandle;

import java.io.Serializable;

import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 取值器基类: 持有取值器参数, 取值前预处理缺省不做处理
 */
public abstract class BaseGetValueHandle implements IGetValueHandle, Serializable {

    private GetValueHandleParam getValueHandleParam = new GetValueHandleParam();

    @Override
    public GetValueHandleParam getGetValueHandleParam() {
        return getValueHandleParam;
    }

    public void setGetValueHandleParam(GetValueHandleParam getValueHandleParam) {
        this.getValueHandleParam = getValueHandleParam;
    }

    @Override
    public void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                               SupplementaryField supplementaryField, GetValueContext getValueContext) {
    }

    /**
     * 按字段编码从数据行读取值, 字段不在别名信息中时返回null
     */
    protected static Object readFieldValue(String field, Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        if (field == null || value == null || fieldAliasInfos == null) {
            return null;
        }
        FieldAliasInfo aliasInfo = fieldAliasInfos.get(field);
        if (aliasInfo == null || aliasInfo.getReadPos() < 0 || aliasInfo.getReadPos() >= value.length) {
            return null;
        }
        return value[aliasInfo.getReadPos()];
    }
}
