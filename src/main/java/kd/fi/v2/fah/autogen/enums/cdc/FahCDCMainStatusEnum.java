/*
 * Describes as enum constants the columns of t_fah_cdc_main_status, the CDC progress per scheme
 * and type. Each constant holds its column name, zero-based position, value type, length text,
 * default and nullable flag. Constants are found by column name or position (declaration order
 * must match), and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.cdc;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_cdc_main_status
 */
public enum FahCDCMainStatusEnum implements IFahDBFieldEnum {

    /**
     * Id is the only column with a null default, so the default row leaves slot 0 null.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    CDCType("fcdctype", 1, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    SchemeId("fschemeid", 2, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Last_Check_EndTime and LastModifyTime are the only nullable columns. Both are Date columns
     * with an empty default text and are stored as null in a new row.
     */
    Last_Check_EndTime("flast_check_endtime", 3, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    Last_Check_MaxID("flast_check_maxid", 4, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * CDCProcessCnt is typed BaseProp, so its default row value is a Long 0 like SchemeId, not the
     * Integer 0 that Int32 columns get in other tables.
     */
    CDCProcessCnt("fcdcprocesscnt", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    LastModifyTime("flastmodifytime", 6, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Keeps the constructor's text, such as "0" for SchemeId or "" for the date columns. The typed
     * value appears only in createNewRowWithDefaultValue.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahCDCMainStatusEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
     * The one-based counterpart of getWriteIndex: flast_check_maxid, stored at index 4, reads from
     * position 5.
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
     * Case-insensitive lookup by column name: "FLAST_CHECK_MAXID" resolves to Last_Check_MaxID. A
     * null or unknown name returns null.
     */
    public static FahCDCMainStatusEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahCDCMainStatusEnum.Id;
            case "fcdctype": return FahCDCMainStatusEnum.CDCType;
            case "fschemeid": return FahCDCMainStatusEnum.SchemeId;
            case "flast_check_endtime": return FahCDCMainStatusEnum.Last_Check_EndTime;
            case "flast_check_maxid": return FahCDCMainStatusEnum.Last_Check_MaxID;
            case "fcdcprocesscnt": return FahCDCMainStatusEnum.CDCProcessCnt;
            case "flastmodifytime": return FahCDCMainStatusEnum.LastModifyTime;
            default: return null;
        }
    }

    /**
     * Looks up a constant by its zero-based position among values(), which only works while
     * declaration order matches dbfieldIndex. Inputs 0 to 6 are valid; anything else, including
     * null, returns null.
     */
    public static FahCDCMainStatusEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // The length 7 matches the seven constants and has to be changed by hand along with them,
        // or an index assignment below overruns the array.
        Object[] row = new Object[7];

        row[FahCDCMainStatusEnum.Id.getDbfieldIndex()] = null;
        row[FahCDCMainStatusEnum.CDCType.getDbfieldIndex()] = "0";
        row[FahCDCMainStatusEnum.SchemeId.getDbfieldIndex()] = 0L;
        row[FahCDCMainStatusEnum.Last_Check_EndTime.getDbfieldIndex()] = null;
        row[FahCDCMainStatusEnum.Last_Check_MaxID.getDbfieldIndex()] = 0L;
        row[FahCDCMainStatusEnum.CDCProcessCnt.getDbfieldIndex()] = 0L;
        row[FahCDCMainStatusEnum.LastModifyTime.getDbfieldIndex()] = null;

        return row;
    }

}
