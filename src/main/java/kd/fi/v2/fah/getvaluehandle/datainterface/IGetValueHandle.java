/*
 * Contract of a value handler, which computes a target field's value from a row of source bill data
 * as its setting says: the source fields it needs, an optional step before taking values (such as
 * collecting base data ids to convert), and taking the value itself.
 */
package kd.fi.v2.fah.getvaluehandle.datainterface;

import java.util.Collection;
import java.util.Set;

import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.GetValueHandleParam;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 取值器: 按取值配置从一行源单数据中计算出目标字段的值
 */
public interface IGetValueHandle {

    /**
     * 取值器参数
     */
    GetValueHandleParam getGetValueHandleParam();

    /**
     * 编译: 返回取值需要从源单查询的字段
     */
    Set<String> dataCompiler();

    /**
     * 取值
     *
     * @param value              源单数据行
     * @param fieldAliasInfos    数据行的字段别名信息(字段 -> 读取位置)
     * @param supplementaryField 补充信息(组织、账簿、错误信息等)
     * @param writeIndex         结果写入的列位置
     * @param writeDataValue     结果写入的数据行
     * @param getValueContext    取值上下文
     */
    Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                    SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                    GetValueContext getValueContext);

    default Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                            SupplementaryField supplementaryField, GetValueContext getValueContext) {
        return getValue(value, fieldAliasInfos, supplementaryField, -1, null, getValueContext);
    }

    default Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        return getValue(value, fieldAliasInfos, new SupplementaryField(), -1, null, null);
    }

    /**
     * 取值前的预处理, 如收集需要批量转换的基础资料Id
     */
    void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                        SupplementaryField supplementaryField, GetValueContext getValueContext);

    /**
     * 批量取值的预处理
     */
    default void batchGetValue(Collection<Object[]> values, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
    }
}
