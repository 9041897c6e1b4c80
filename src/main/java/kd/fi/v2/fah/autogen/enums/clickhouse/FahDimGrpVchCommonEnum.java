/*
 * Describes as enum constants the columns of t_fah_dimgrp_vchcommon, id pairs with a deleted flag.
 * Each constant holds its column name, zero-based position, value type, length text, default and
 * nullable flag. Constants are found by column name or position (declaration order must match),
 * and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.clickhouse;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_dimgrp_vchcommon
 */
public enum FahDimGrpVchCommonEnum implements IFahDBFieldEnum {

    /**
     * Both id columns have the default "0" and neither is nullable, so no slot of the default row
     * is null.
     */
    ID1("fid1", 0, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    ID2("fid2", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * The deleted flag is a one-character text column that defaults to "0", the same text stored
     * in a new row.
     */
    Deleted_Flag_CK("fdeleted_flag_ck", 2, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Text default as passed to the constructor. For ID1 it is the String "0", while the row built
     * below holds the Long 0.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahDimGrpVchCommonEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    @Override
    public String toString() {
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * Returns a one-based position: Deleted_Flag_CK at index 2 gives 3.
     */
    public int getReadIndex() {
        return dbfieldIndex + 1;
    }

    public int getWriteIndex() {
        return dbfieldIndex;
    }

    @Override
    public int getDBFieldIndex() {
        return dbfieldIndex;
    }

    @Override
    public String getItemKey() {
        return dbfieldNumber;
    }

    @Override
    public DataValueTypeEnum getFieldDataValueType() {
        return fieldDataValueType;
    }

    public String getDbfieldNumber() {
        return this.dbfieldNumber;
    }

    @Override
    public int getDbfieldIndex() {
        return this.dbfieldIndex;
    }

    public String getFieldLengthStr() {
        return this.fieldLengthStr;
    }

    public Object getFieldDefaultValue() {
        return this.fieldDefaultValue;
    }

    public Boolean isNullable() {
        return this.isNullable;
    }

    /**
     * Ignores case by lowercasing with Locale.ROOT, so "FID1" gives ID1. Null, or any name other
     * than the three columns, gives null.
     */
    public static FahDimGrpVchCommonEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid1": return FahDimGrpVchCommonEnum.ID1;
            case "fid2": return FahDimGrpVchCommonEnum.ID2;
            case "fdeleted_flag_ck": return FahDimGrpVchCommonEnum.Deleted_Flag_CK;
            default: return null;
        }
    }

    /**
     * Zero-based positional lookup through values(): 0 gives ID1 and 2 gives Deleted_Flag_CK,
     * while 3, negatives or null give null.
     */
    public static FahDimGrpVchCommonEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // Three slots, one per constant. The size must be raised together with any new constant.
        Object[] row = new Object[3];

        row[FahDimGrpVchCommonEnum.ID1.getDbfieldIndex()] = 0L;
        row[FahDimGrpVchCommonEnum.ID2.getDbfieldIndex()] = 0L;
        row[FahDimGrpVchCommonEnum.Deleted_Flag_CK.getDbfieldIndex()] = "0";

        return row;
    }
}
