/*
 * The common columns of the dimension group value tables, id and used dimension count, with their
 * positions, types and defaults; the dimension value columns are added as extension columns.
 */
package kd.fi.vla.fah.dto.bizdim;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 维度组合值表(t_fah_dimgrp_flex / t_fah_dimgrp_biz)的公共字段, 各维度的值列作为扩展列追加
 */
public enum FahCKDimGrpValueEnum implements IFahDBFieldEnum {

    /**
     * The second argument is the position in each row array: Id is 0 and UsedDimCnt is 1, and the
     * extension columns follow. Neither column is nullable. The declared default of UsedDimCnt is
     * the string "0".
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    UsedDimCnt("fuseddimcnt", 1, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahCKDimGrpValueEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
     * The read index is one higher than the write index; for example, Id reads at 1 and writes at
     * 0.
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
     * The name is matched case-insensitively under Locale.ROOT. A null or unknown name gives null.
     */
    public static FahCKDimGrpValueEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahCKDimGrpValueEnum.Id;
            case "fuseddimcnt": return FahCKDimGrpValueEnum.UsedDimCnt;
            default: return null;
        }
    }

    /**
     * This overload looks a constant up by position, not by name. For example, 1 gives UsedDimCnt,
     * while 2 or -1 gives null.
     */
    public static FahCKDimGrpValueEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // The array size of 2 matches the number of constants. Id stays null until setId is
        // called. UsedDimCnt starts at Integer 0, so a group with no dimensions counts zero.
        Object[] row = new Object[2];

        row[FahCKDimGrpValueEnum.Id.getDbfieldIndex()] = null;
        row[FahCKDimGrpValueEnum.UsedDimCnt.getDbfieldIndex()] = 0;

        return row;
    }
}
