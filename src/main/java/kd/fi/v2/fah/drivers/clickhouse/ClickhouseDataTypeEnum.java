/*
 * The ClickHouse column types used for generated tables, each with its DDL type name, default
 * length and default value text. Maps a value type to a column type: text to String, whole numbers
 * to Int32, amounts to Decimal(23,10), dates to DateTime, booleans to FixedString(1), else Int64.
 */
package kd.fi.v2.fah.drivers.clickhouse;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.drivers.common.IDatabaseDataTypeEnum;

/**
 * ClickHouse 字段类型
 */
public enum ClickhouseDataTypeEnum implements IDatabaseDataTypeEnum {
    String("String", null, "''"),
    FixedString("FixedString", "1", "'0'"),
    Int32("Int32", null, "0"),
    Int64("Int64", null, "0"),
    Decimal("Decimal", "23,10", "0"),
    DateTime("DateTime", null, null),
    ;

    private final String ddlDataTypeStr;
    private final String defaultLengthStr;
    private final String defaultValueStr;

    ClickhouseDataTypeEnum(String ddlDataTypeStr, String defaultLengthStr, String defaultValueStr) {
        this.ddlDataTypeStr = ddlDataTypeStr;
        this.defaultLengthStr = defaultLengthStr;
        this.defaultValueStr = defaultValueStr;
    }

    @Override
    public String getDDLDataTypeStr() {
        return ddlDataTypeStr;
    }

    @Override
    public String getDefaultLengthStr() {
        return defaultLengthStr;
    }

    @Override
    public String getDefaultValueStr() {
        return defaultValueStr;
    }

    @Override
    public IDatabaseDataTypeEnum convertFromDataValueType(DataValueTypeEnum dataValueType) {
        return convertFromDataValueTypeEx(dataValueType);
    }

    /**
     * Text types are String, whole numbers Int32, ids Int64, amounts Decimal, dates DateTime and
     * booleans FixedString(1); null for a null type.
     */
    public static ClickhouseDataTypeEnum convertFromDataValueTypeEx(DataValueTypeEnum dataValueType) {
        if (dataValueType == null) {
            return null;
        }
        switch (dataValueType) {
            case String:
            case Mul_String:
            case Kingdee_BillDropDownList:
                return String;
            case Int32:
            case Int:
                return Int32;
            case Decimal:
            case Amount:
                return Decimal;
            case Date:
                return DateTime;
            case Bool:
                return FixedString;
            default:
                return Int64;
        }
    }
}
