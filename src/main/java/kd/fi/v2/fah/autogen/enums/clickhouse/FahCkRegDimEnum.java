/*
 * Describes as enum constants the columns of t_fah_ck_reg_dim, the dimensions registered for a
 * scheme. Each constant holds its column name, zero-based position, value type, length text,
 * default and nullable flag. Constants are found by column name or position (declaration order
 * must match), and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.clickhouse;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_ck_reg_dim
 */
public enum FahCkRegDimEnum implements IFahDBFieldEnum {

    /**
     * Id alone has no default; every other column has a default text, and the default row leaves
     * slot 0 null.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    SchemeId("fschemeid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * DimCategory and DimDataType are short text codes defaulting to "0", with length texts "1"
     * and "2" respectively.
     */
    DimCategory("fdimcategory", 2, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    SrcDimId("fsrcdimid", 3, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * The alias, number and name columns default to a single space. Their length texts are "100",
     * "100" and "255".
     */
    SrcDimAlias("fsrcdimalias", 4, DataValueTypeEnum.String, "100", " ", Boolean.FALSE),
    SrcDimNumber("fsrcdimnumber", 5, DataValueTypeEnum.String, "100", " ", Boolean.FALSE),
    SrcDimName("fsrcdimname", 6, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    DimDataType("fdimdatatype", 7, DataValueTypeEnum.String, "2", "0", Boolean.FALSE),
    /**
     * FieldLength, RegSeq and GrpRegSeq are Int32 columns, so the default row holds an Integer 0
     * for each rather than a Long.
     */
    FieldLength("ffieldlength", 8, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    RegSeq("fregseq", 9, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    GrpRegSeq("fgrpregseq", 10, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    /**
     * IsEnabled is the only column whose default is "1", and the default row uses the same value.
     */
    IsEnabled("fisenabled", 11, DataValueTypeEnum.String, "1", "1", Boolean.FALSE),
    RefBaseProp("frefbaseprop", 12, DataValueTypeEnum.String, "100", " ", Boolean.FALSE),
    /**
     * RefAssitProp is BaseProp, while RefBaseProp is a text column. Their default row values are
     * therefore 0L and a single space respectively.
     */
    RefAssitProp("frefassitprop", 13, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * CreateTime is the only nullable column here; a new row stores null for it, and its default
     * text is empty.
     */
    CreateTime("fcreatetime", 14, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    /**
     * Null for the BaseProp, Int32 and Date columns in this table; for String columns, a number
     * written as text, such as "255" for SrcDimName.
     */
    final String fieldLengthStr;//如果是基础值，此项为空
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahCkRegDimEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
     * One more than the stored index, for example 15 for CreateTime at index 14.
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
     * Lower-cases the name with Locale.ROOT and matches it against the column names, so lookup
     * ignores case. Null and unknown names return null.
     */
    public static FahCkRegDimEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahCkRegDimEnum.Id;
            case "fschemeid": return FahCkRegDimEnum.SchemeId;
            case "fdimcategory": return FahCkRegDimEnum.DimCategory;
            case "fsrcdimid": return FahCkRegDimEnum.SrcDimId;
            case "fsrcdimalias": return FahCkRegDimEnum.SrcDimAlias;
            case "fsrcdimnumber": return FahCkRegDimEnum.SrcDimNumber;
            case "fsrcdimname": return FahCkRegDimEnum.SrcDimName;
            case "fdimdatatype": return FahCkRegDimEnum.DimDataType;
            case "ffieldlength": return FahCkRegDimEnum.FieldLength;
            case "fregseq": return FahCkRegDimEnum.RegSeq;
            case "fgrpregseq": return FahCkRegDimEnum.GrpRegSeq;
            case "fisenabled": return FahCkRegDimEnum.IsEnabled;
            case "frefbaseprop": return FahCkRegDimEnum.RefBaseProp;
            case "frefassitprop": return FahCkRegDimEnum.RefAssitProp;
            case "fcreatetime": return FahCkRegDimEnum.CreateTime;
            default: return null;
        }
    }

    /**
     * Shares its name with the String lookup but takes a zero-based position and indexes values().
     * It is valid from 0 to 14; other values and null give null, and the result is right only
     * while declaration order matches dbfieldIndex.
     */
    public static FahCkRegDimEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // The size 15 has to track the number of constants by hand. A column added without
        // enlarging it makes its index assignment throw ArrayIndexOutOfBoundsException.
        Object[] row = new Object[15];

        row[FahCkRegDimEnum.Id.getDbfieldIndex()] = null;
        row[FahCkRegDimEnum.SchemeId.getDbfieldIndex()] = 0L;
        row[FahCkRegDimEnum.DimCategory.getDbfieldIndex()] = "0";
        row[FahCkRegDimEnum.SrcDimId.getDbfieldIndex()] = 0L;
        row[FahCkRegDimEnum.SrcDimAlias.getDbfieldIndex()] = " ";
        row[FahCkRegDimEnum.SrcDimNumber.getDbfieldIndex()] = " ";
        row[FahCkRegDimEnum.SrcDimName.getDbfieldIndex()] = " ";
        row[FahCkRegDimEnum.DimDataType.getDbfieldIndex()] = "0";
        row[FahCkRegDimEnum.FieldLength.getDbfieldIndex()] = 0;
        row[FahCkRegDimEnum.RegSeq.getDbfieldIndex()] = 0;
        row[FahCkRegDimEnum.GrpRegSeq.getDbfieldIndex()] = 0;
        row[FahCkRegDimEnum.IsEnabled.getDbfieldIndex()] = "1";
        row[FahCkRegDimEnum.RefBaseProp.getDbfieldIndex()] = " ";
        row[FahCkRegDimEnum.RefAssitProp.getDbfieldIndex()] = 0L;
        row[FahCkRegDimEnum.CreateTime.getDbfieldIndex()] = null;

        return row;
    }

}
