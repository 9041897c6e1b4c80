/*
 * Describes the columns of the view field entry table, one constant per column carrying its name,
 * zero-based position, value type, length text, default text and nullability. Constants resolve
 * from a case-insensitive column name or from a position. createNewRowWithDefaultValue returns a
 * sixteen-slot row laid out by dbfieldIndex; getWriteIndex addresses that row and getReadIndex
 * gives the one-based position. Because the position lookup uses the ordinal, each new column
 * needs the next index in declaration order plus its own switch case and default slot.
 */
package kd.fi.v2.fah.autogen.enums.vla;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 视图字段
 */
public enum FahVLAStrucEnEnum implements IFahDBFieldEnum {
    /**
     *  视图字段id
     */
    						EntryId("fentryid",  0, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  视图字段表id
     */
    						Id("fid",  1, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  字段编码
     */
    						Number("fnumber",  2, DataValueTypeEnum.String, "50", " ", false),
    /**
     *  字段名称
     */
    						Name("fname",  3, DataValueTypeEnum.String, "255", " ", false),
    /**
     *  字段描述
     */
    						Description("fdescription",  4, DataValueTypeEnum.String, "255", "", true),
    /**
     *  序号
     */
    						Seq("fseq",  5, DataValueTypeEnum.Int32, null, "0", false),
    /**
     *  引用源字段id
     */
    						RefSrcFieldId("frefsrcfieldid",  6, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  分析维度分类
     */
    						DimCategory("fdimcategory",  7, DataValueTypeEnum.String, "1", "0", false),
    /**
     *  字段取值类型
     */
    						FieldSrcType("ffieldsrctype",  8, DataValueTypeEnum.String, "1", "0", false),
    /**
     *  维度分类
     */
    						FieldDimType("ffielddimtype",  9, DataValueTypeEnum.String, "1", "0", false),
    /**
     *  字段类型
     */
    						DataType("fdatatype",  10, DataValueTypeEnum.String, "2", "", false),
    /**
     *  字段长度
     */
    						FieldLength("ffieldlength",  11, DataValueTypeEnum.Int32, null, "0", false),
    /**
     *  数值精度
     */
    						Precision("fprecision",  12, DataValueTypeEnum.Int32, null, "0.0", false),
    /**
     *  引用基础属性集
     */
    						RefBaseProp("frefbaseprop",  13, DataValueTypeEnum.String, "30", " ", true),
    /**
     *  引用属性字段id
     */
    						RefAssitProp("frefassitprop",  14, DataValueTypeEnum.BaseProp, null, "0", true),
    /**
     *  字段值存储方式
     */
    						FieldValueStoreMode("ffieldvaluestoremode",  15, DataValueTypeEnum.String, "1", "0", false);

    final String dbfieldNumber;
    /**
     * Zero-based position, from EntryId at 0 to FieldValueStoreMode at 15, matching the ordinal.
     */
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    /**
     * Length as text, e.g. "255" for Name and Description and "2" for DataType; null for ids and
     * the Int32 columns.
     */
    final String fieldLengthStr;
    /**
     * Default text as declared and not converted; Description holds empty text while Number, Name
     * and RefBaseProp hold a single space.
     */
    final Object fieldDefaultValue;
    /**
     * Boxed flag that is true only for Description, RefBaseProp and RefAssitProp.
     */
    final Boolean isNullable;
    FahVLAStrucEnEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    /**
     * 获得数据库字段名
     */
    @Override
    public String toString() {
        return dbfieldNumber;
    }
    /**
     * 获得数据库字段名
     */
    public String getDBFieldNumber() {
        return dbfieldNumber;
    }
    /**
     * 获得下标
     */
    public int getReadIndex() {
        // One-based position, e.g. DataType at index 10 reads from position 11.
        return dbfieldIndex + 1;
    }
    /**
     * 获得写入的下标
     */
    public int getWriteIndex() {
        // Zero-based slot in the default row, e.g. DataType writes to slot 10.
        return dbfieldIndex;
    }

    /**
     * 获得数据库下标
     */
    @Override
    public int getDBFieldIndex() {
        return dbfieldIndex;
    }

    /**
     * 获得实体类字段名
     */
    @Override
    public String getItemKey() {
        return dbfieldNumber;
    }


    /**
     * 获得字段类型
     */
    @Override
    public DataValueTypeEnum getFieldDataValueType() {
        return fieldDataValueType;
    }


    /**
     * 获得数据库字段名
     */
    public String getDbfieldNumber() {
        return dbfieldNumber;
    }
    /**
     * 获得数据库字段下标
     */
    @Override
    public int getDbfieldIndex() {
        return dbfieldIndex;
    }
    public String getFieldLengthStr() {
        return fieldLengthStr;
    }
    public Object getFieldDefaultValue() {
        return fieldDefaultValue;
    }
    public Boolean isNullable() {
        return isNullable;
    }

    public static FahVLAStrucEnEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Lower-casing with Locale.ROOT keeps matching stable across default locales, so "FNUMBER"
        // gives Number; unknown names and null input give null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fentryid":
                return EntryId;
            case "fid":
                return Id;
            case "fnumber":
                return Number;
            case "fname":
                return Name;
            case "fdescription":
                return Description;
            case "fseq":
                return Seq;
            case "frefsrcfieldid":
                return RefSrcFieldId;
            case "fdimcategory":
                return DimCategory;
            case "ffieldsrctype":
                return FieldSrcType;
            case "ffielddimtype":
                return FieldDimType;
            case "fdatatype":
                return DataType;
            case "ffieldlength":
                return FieldLength;
            case "fprecision":
                return Precision;
            case "frefbaseprop":
                return RefBaseProp;
            case "frefassitprop":
                return RefAssitProp;
            case "ffieldvaluestoremode":
                return FieldValueStoreMode;
        }
        return null;
    }
    public static FahVLAStrucEnEnum getByDbFieldNumber(Integer dbFieldIndex) {
        // Ordinal-based, so 5 gives Seq; null, negative values, or 16 and above give null.
        return dbFieldIndex == null || dbFieldIndex < 0 || dbFieldIndex >= FahVLAStrucEnEnum.values().length
            ? null
            : FahVLAStrucEnEnum.values()[dbFieldIndex];
    }
    public static Object[] createNewRowWithDefaultValue() {
        // Fresh array on each call; the ids, Seq, RefSrcFieldId, FieldLength, Precision and
        // RefAssitProp start as integer 0, Number, Name and RefBaseProp as one space, Description
        // and DataType as empty text, and the one-character type columns as "0".
        return new Object[]{0,0," "," ","",0,0,"0","0","0","",0,0," ",0,"0"};
    }
}
