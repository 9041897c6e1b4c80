/*
 * Contract of a database's column type: its DDL type text, default length and default value as SQL
 * text, and the matching column type for a platform value type.
 */
package kd.fi.v2.fah.drivers.common;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;

/**
 * 数据库字段类型: the column type of one database kind for a value type, with its DDL text, default
 * length and default value (as SQL text).
 */
public interface IDatabaseDataTypeEnum {

    /**
     * DDL 类型文本, e.g. varchar, bigint, Decimal
     */
    String getDDLDataTypeStr();

    /**
     * 默认长度文本, e.g. "255", "23,10"; null when the type takes no length
     */
    String getDefaultLengthStr();

    /**
     * 默认值的SQL文本, e.g. ' ' or 0; null when the column has no default
     */
    String getDefaultValueStr();

    /**
     * The column type of this database kind for the value type; null when there is none.
     */
    IDatabaseDataTypeEnum convertFromDataValueType(DataValueTypeEnum dataValueType);
}
