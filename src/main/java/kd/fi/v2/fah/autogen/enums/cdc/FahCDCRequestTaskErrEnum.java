/*
 * Describes the six columns of a CDC request-task error table as enum constants. Each constant
 * holds its column name, zero-based position, value type, optional length text, default text and
 * nullable flag. Callers move between column names, positions and constants through the two static
 * lookups. createNewRowWithDefaultValue builds a blank row array whose slots are addressed by each
 * constant's position. Both the index lookup and the row builder assume that declaration order
 * equals dbfieldIndex, so a new column must be appended with the next index, given its own switch
 * case, and counted in the row array's size.
 */
package kd.fi.v2.fah.autogen.enums.cdc;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

public enum FahCDCRequestTaskErrEnum implements IFahDBFieldEnum {

    EntryId("fentryid", 0, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE), 
    id("fid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE), 
    CDCType("fcdctype", 2, DataValueTypeEnum.String, "1", "0", Boolean.FALSE), 
    Msg_Tag("fmsg_tag", 3, DataValueTypeEnum.String, null, "", Boolean.TRUE), 
    Msg("fmsg", 4, DataValueTypeEnum.String, "255", " ", Boolean.TRUE), 
    CreateTime("fcreatetime", 5, DataValueTypeEnum.Date, null, "", Boolean.FALSE),
    ;
   
    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    final Object fieldDefaultValue;
    final Boolean isNullable; 
    

    FahCDCRequestTaskErrEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
     * One-based position of the column, e.g. CDCType at index 2 reads from 3; getWriteIndex and
     * the index getters return the zero-based value unchanged.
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

    public static FahCDCRequestTaskErrEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Lower-casing with Locale.ROOT makes the match case-insensitive and independent of the
        // default locale, so "FMSG" and "fmsg" both give Msg; an unknown name gives null rather
        // than throwing.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fentryid": return FahCDCRequestTaskErrEnum.EntryId;
            case "fid": return FahCDCRequestTaskErrEnum.id;
            case "fcdctype": return FahCDCRequestTaskErrEnum.CDCType;
            case "fmsg_tag": return FahCDCRequestTaskErrEnum.Msg_Tag;
            case "fmsg": return FahCDCRequestTaskErrEnum.Msg;
            case "fcreatetime": return FahCDCRequestTaskErrEnum.CreateTime;
            default: return null;
        }
    }

    /**
     * Despite its name, this overload looks up by position through values(): 2 gives CDCType.
     * Null, -1 or 6 give null, and the null test comes first so a null argument is never unboxed.
     */
    public static FahCDCRequestTaskErrEnum getByDbFieldNumber(Integer dbFieldIndex) {
        return (dbFieldIndex == null ||  dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {

        // The slots take literal values rather than fieldDefaultValue. The two id columns get
        // Integer 0 where the constants store the text "0", and CreateTime gets null where its
        // constant stores "". Editing a constant's default therefore does not change this row. The
        // size 6 must match values().length.
        Object[] row = new Object[6];

        row[FahCDCRequestTaskErrEnum.EntryId.getDbfieldIndex()] = 0; 
        row[FahCDCRequestTaskErrEnum.id.getDbfieldIndex()] = 0; 
        row[FahCDCRequestTaskErrEnum.CDCType.getDbfieldIndex()] = "0"; 
        row[FahCDCRequestTaskErrEnum.Msg_Tag.getDbfieldIndex()] = ""; 
        row[FahCDCRequestTaskErrEnum.Msg.getDbfieldIndex()] = " "; 
        row[FahCDCRequestTaskErrEnum.CreateTime.getDbfieldIndex()] = null; 

        return row;
    }

}
