/*
 * Describes as enum constants the columns of the VLA template table t_fah_vla_template that are
 * fixed. Each constant holds its column name, zero-based position, value type, length text,
 * default and nullable flag. Constants are found by column name or position (declaration order
 * must match), and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.clickhouse;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_vla_template VLA模板表的固定字段
 */
public enum FahVLATemplateEnum implements IFahDBFieldEnum {

    /**
     * Constants must stay in column order, because the index lookup reads values() by position;
     * TransDirection is declared first and carries position 0. Arguments are column name,
     * position, value type, length text, default text and nullable flag.
     */
    TransDirection("ftransdirection", 0, DataValueTypeEnum.String, "3", " ", Boolean.FALSE),
    RuleVersion("fruleversion", 1, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    Id("fid", 2, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * BookedDate is the only nullable column in this enum. Its default text is empty, and
     * createNewRowWithDefaultValue puts null in its slot rather than any date value.
     */
    BookedDate("fbookeddate", 3, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    CDCTaskId("fcdctaskid", 4, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Holds the default exactly as the constructor received it, as text such as "0" or " ", so
     * callers get a String here, not the typed value the new-row builder writes.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahVLATemplateEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
        // Returns one more than the zero-based write position: TransDirection reads at 1 and
        // writes at 0, and CDCTaskId reads at 5 and writes at 4.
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

    public static FahVLATemplateEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Lower-casing with Locale.ROOT makes the match case-insensitive, so "FID" finds Id, and
        // stops locale rules such as the Turkish dotless i from changing the text. Any unknown
        // name returns null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "ftransdirection": return FahVLATemplateEnum.TransDirection;
            case "fruleversion": return FahVLATemplateEnum.RuleVersion;
            case "fid": return FahVLATemplateEnum.Id;
            case "fbookeddate": return FahVLATemplateEnum.BookedDate;
            case "fcdctaskid": return FahVLATemplateEnum.CDCTaskId;
            default: return null;
        }
    }

    public static FahVLATemplateEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        // A negative or too-large position returns null instead of throwing; for example, 2 gives
        // Id and 5 gives null.
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // The size 5 equals the number of constants, and each slot is found through its constant's
        // position. Adding a column means growing this array and setting its default below.
        Object[] row = new Object[5];

        row[FahVLATemplateEnum.TransDirection.getDbfieldIndex()] = " ";
        row[FahVLATemplateEnum.RuleVersion.getDbfieldIndex()] = 0;
        row[FahVLATemplateEnum.Id.getDbfieldIndex()] = 0;
        row[FahVLATemplateEnum.BookedDate.getDbfieldIndex()] = null;
        row[FahVLATemplateEnum.CDCTaskId.getDbfieldIndex()] = 0;

        return row;
    }
}
