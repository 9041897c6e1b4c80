/*
 * Describes as enum constants the columns of t_fah_xla_vch_rewrtrule, the voucher rewrite rule
 * lines. Each constant holds its column name, zero-based position, value type, length text,
 * default and nullable flag. Constants are found by column name or position (declaration order
 * must match), and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.xlarule;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * Each constant maps one column of the rewrite rule lines. The position passed to it equals its
 * declaration order, which the position lookup and the row builder depend on.
 */
public enum FahXlaVchRewrtruleEnum implements IFahDBFieldEnum {

    EntryId("fentryid", 0, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    id("fid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Seq("fseq", 2, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    SrcField("fsrcfield", 3, DataValueTypeEnum.String, "50", " ", Boolean.FALSE),
    /**
     * SrcFieldEnable is a one-character text flag; its default "0" is also what the row builder
     * writes.
     */
    SrcFieldEnable("fsrcfieldenable", 4, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    /**
     * RebuildValue is the widest column, with length text "2000" and a default of " ".
     */
    RebuildValue("frebuildvalue", 5, DataValueTypeEnum.String, "2000", " ", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahXlaVchRewrtruleEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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

    public int getReadIndex() {
        // One-based read position, one past the write position; e.g. RebuildValue at 5 reads at 6.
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

    public static FahXlaVchRewrtruleEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Case-insensitive through the locale-neutral lowercase, so "FID" finds id; an unknown
        // name returns null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fentryid": return FahXlaVchRewrtruleEnum.EntryId;
            case "fid": return FahXlaVchRewrtruleEnum.id;
            case "fseq": return FahXlaVchRewrtruleEnum.Seq;
            case "fsrcfield": return FahXlaVchRewrtruleEnum.SrcField;
            case "fsrcfieldenable": return FahXlaVchRewrtruleEnum.SrcFieldEnable;
            case "frebuildvalue": return FahXlaVchRewrtruleEnum.RebuildValue;
            default: return null;
        }
    }

    /**
     * Looks up by position, not by name: it returns the constant declared at that index. E.g. 4
     * gives SrcFieldEnable, while null, a negative index, or 6 and above give null.
     */
    public static FahXlaVchRewrtruleEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {

        // The size 6 must equal the number of constants, since each constant is written at its own
        // index.
        Object[] row = new Object[6];

        // The BaseProp slots get the long 0L and Seq, an Int32 column, gets the boxed Integer 0,
        // while the default text of each of these constants is "0".
        row[FahXlaVchRewrtruleEnum.EntryId.getDbfieldIndex()] = 0L;
        row[FahXlaVchRewrtruleEnum.id.getDbfieldIndex()] = 0L;
        row[FahXlaVchRewrtruleEnum.Seq.getDbfieldIndex()] = 0;
        row[FahXlaVchRewrtruleEnum.SrcField.getDbfieldIndex()] = " ";
        row[FahXlaVchRewrtruleEnum.SrcFieldEnable.getDbfieldIndex()] = "0";
        row[FahXlaVchRewrtruleEnum.RebuildValue.getDbfieldIndex()] = " ";

        return row;
    }

}
