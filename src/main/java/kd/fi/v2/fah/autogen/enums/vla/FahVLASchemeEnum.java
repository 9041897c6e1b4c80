/*
 * Describes the columns of the view scheme table; each constant records a column name, zero-based
 * position, value type, length text, default text and whether null is allowed. Name lookup is
 * case-insensitive and position lookup goes through the ordinal. createNewRowWithDefaultValue
 * returns a thirteen-slot row laid out by dbfieldIndex, which callers fill through getWriteIndex.
 * Every constant's index must equal its declaration order for the position lookup and the default
 * row to line up.
 */
package kd.fi.v2.fah.autogen.enums.vla;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 视图方案
 */
public enum FahVLASchemeEnum implements IFahDBFieldEnum {
    /**
     *  视图方案id
     */
    						Id("fid",  0, DataValueTypeEnum.BaseProp, null, null, false),
    /**
     *  视图方案编码
     */
    						Number("fnumber",  1, DataValueTypeEnum.String, "30", "", false),
    /**
     *  视图方案名称
     */
    						Name("fname",  2, DataValueTypeEnum.String, "50", "", false),
    /**
     *  方案状态
     */
    						Status("fstatus",  3, DataValueTypeEnum.String, "1", " ", false),
    /**
     *  启用标记
     */
    						Enable("fenable",  4, DataValueTypeEnum.String, "1", "1", false),
    /**
     *  创建时间
     */
    						CreateTime("fcreatetime",  5, DataValueTypeEnum.Date, null, "", true),
    /**
     *  修改时间
     */
    						Modifytime("fmodifytime",  6, DataValueTypeEnum.Date, null, "", true),
    /**
     *  来源Ujd库
     */
    						SrcUJDBId("fsrcujdbid",  7, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  视图输出库
     */
    						VLAOutputDBId("fvlaoutputdbid",  8, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  是否外部系统
     */
    						IsExternalSystem("fisexternalsystem",  9, DataValueTypeEnum.String, "1", "0", false),
    /**
     *  分页查询时是否支持跳页查询
     */
    						TabSupportOper("ftabsupportoper",  10, DataValueTypeEnum.Int32, null, "0", false),
    /**
     *  方案创建来源系统
     */
    						CreateSrcSys("fcreatesrcsys",  11, DataValueTypeEnum.String, "30", "fah", false),
    /**
     *  查询视图实时数据时高级过滤为空时是否支持返回空数据
     */
    						VLASupportEmptyFilter("fvlasupportemptyfilter",  12, DataValueTypeEnum.String, "1", "0", false);

    final String dbfieldNumber;
    /**
     * Zero-based position matching the ordinal, 0 for Id through 12 for VLASupportEmptyFilter.
     */
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    /**
     * Length as text: "30" for Number and CreateSrcSys, "50" for Name, "1" for the flag columns,
     * and null for ids, dates and TabSupportOper.
     */
    final String fieldLengthStr;
    /**
     * Default as the given text; Id is the only column here with a null default, and string
     * defaults such as "fah" for CreateSrcSys reappear in the default row.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;
    FahVLASchemeEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
        // One-based read position, e.g. Name at index 2 reads from position 3.
        return dbfieldIndex + 1;
    }
    /**
     * 获得写入的下标
     */
    public int getWriteIndex() {
        // Zero-based slot for writing into the array from createNewRowWithDefaultValue, e.g.
        // Enable writes to slot 4.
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

    public static FahVLASchemeEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Lower-cased under Locale.ROOT so matching ignores case and the default locale; names
        // other than the thirteen listed give null, as does null input.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid":
                return Id;
            case "fnumber":
                return Number;
            case "fname":
                return Name;
            case "fstatus":
                return Status;
            case "fenable":
                return Enable;
            case "fcreatetime":
                return CreateTime;
            case "fmodifytime":
                return Modifytime;
            case "fsrcujdbid":
                return SrcUJDBId;
            case "fvlaoutputdbid":
                return VLAOutputDBId;
            case "fisexternalsystem":
                return IsExternalSystem;
            case "ftabsupportoper":
                return TabSupportOper;
            case "fcreatesrcsys":
                return CreateSrcSys;
            case "fvlasupportemptyfilter":
                return VLASupportEmptyFilter;
        }
        return null;
    }
    public static FahVLASchemeEnum getByDbFieldNumber(Integer dbFieldIndex) {
        // The position equals the ordinal, so 0 gives Id and 12 gives VLASupportEmptyFilter; null
        // or anything outside 0 to 12 gives null.
        return dbFieldIndex == null || dbFieldIndex < 0 || dbFieldIndex >= FahVLASchemeEnum.values().length
            ? null
            : FahVLASchemeEnum.values()[dbFieldIndex];
    }
    public static Object[] createNewRowWithDefaultValue() {
        // New array on each call: Id and both time slots start null, SrcUJDBId, VLAOutputDBId and
        // TabSupportOper start as integer 0, and the rest reuse the string defaults, such as "1"
        // for Enable and "fah" for CreateSrcSys.
        return new Object[]{null,"",""," ","1",null,null,0,0,"0",0,"fah","0"};
    }
}
