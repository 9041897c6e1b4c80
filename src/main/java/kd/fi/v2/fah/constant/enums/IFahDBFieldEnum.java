/*
 * Common interface of the enums that describe table columns: the column name, its zero-based
 * index and its value type.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 数据库表字段枚举的公共接口: 字段名、列序号(从0开始)与值类型
 */
public interface IFahDBFieldEnum {

    int getDBFieldIndex();

    String getItemKey();

    DataValueTypeEnum getFieldDataValueType();

    default int getDbfieldIndex() {
        return getDBFieldIndex();
    }
}
