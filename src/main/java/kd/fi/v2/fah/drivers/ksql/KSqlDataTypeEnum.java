/*
 * The KSQL column types used for generated tables, each with its DDL type name, default length and
 * default value text. Maps a value type to a column type: text to varchar, whole numbers to int,
 * amounts to decimal(23,10), dates to datetime, booleans to char(1), everything else to bigint.
 */
package kd.fi.v2.fah.drivers.ksql;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.drivers.common.IDatabaseDataTypeEnum;

/**
 * KSQL 字段类型
 */
public enum KSqlDataTypeEnum implements IDatabaseDataTypeEnum {
    Varchar("varchar", "255", "' '"),
    Char("char", "1", "'0'"),
    Int("int", null, "0"),
    BigInt("bigint", null, "0"),
    Decimal("decimal", "23,10", "0"),
    Datetime("datetime", null, null),
    ;

    private final String ddlDataTypeStr;
    private final String defaultLengthStr;
    private final String defaultValueStr;

    KSqlDataTypeEnum(String ddlDataTypeStr, String defaultLengthStr, String defaultValueStr) {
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
     * Text types are varchar, whole numbers int, ids bigint, amounts decimal, dates datetime and
     * booleans char(1); null for a null type.
     */
    public static KSqlDataTypeEnum convertFromDataValueTypeEx(DataValueTypeEnum dataValueType) {
        if (dataValueType == null) {
            return null;
        }
        switch (dataValueType) {
            case String:
            case Mul_String:
            case Kingdee_BillDropDownList:
                return Varchar;
            case Int32:
            case Int:
                return Int;
            case Decimal:
            case Amount:
                return Decimal;
            case Date:
                return Datetime;
            case Bool:
                return Char;
            default:
                return BigInt;
        }
    }
}
