/*
 * Describes the eleven columns of a CDC sync-check record as enum constants, each with column
 * name, zero-based position, value type, length text, default text and nullable flag. The columns
 * cover a scheme id, a data type, start and end times, start and end ids, and the last check's
 * count, time, status and error. Name lookup, position lookup and the default-row builder all rely
 * on dbfieldIndex matching declaration order 0 to 10. Adding a column therefore means appending a
 * constant with the next index, adding a switch case and growing the row array.
 */
package kd.fi.v2.fah.autogen.enums.cdc;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

public enum FahCdcSyncChkEnum implements IFahDBFieldEnum {
    
    id("fid", 0, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SchemeId("fschemeid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Length "1" marks a one-character text column, and its default "0" fits that width.
     */
    SyncDataType("fsyncdatatype", 2, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    StartTime("fstarttime", 3, DataValueTypeEnum.Date, null, "", Boolean.FALSE), 
    EndTime("fendtime", 4, DataValueTypeEnum.Date, null, "", Boolean.FALSE),
    StartId("fstartid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    EndId("fendid", 6, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    LastCheckCnt("flastcheckcnt", 7, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    LastCheckTime("flastchecktime", 8, DataValueTypeEnum.Date, null, "", Boolean.FALSE),
    /**
     * LastCheckStatus is the only column whose default is neither blank nor zero; the row builder
     * repeats that "4" literally.
     */
    LastCheckStatus("flastcheckstatus", 9, DataValueTypeEnum.String, "1", "4", Boolean.FALSE),
    /**
     * LastCheckError is the only nullable column here, yet it still defaults to an empty string
     * rather than null.
     */
    LastCheckError("flastcheckerror", 10, DataValueTypeEnum.String, null, "", Boolean.TRUE),
    ;
   
    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    final Object fieldDefaultValue;
    final Boolean isNullable; 
    

    FahCdcSyncChkEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
     * One-based position, e.g. LastCheckError at index 10 reads from 11, while getWriteIndex keeps
     * the zero-based 10.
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

    public static FahCdcSyncChkEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Matching runs on the lower-cased name under Locale.ROOT, so "FStartId" resolves to
        // StartId. Null or an unrecognised name returns null instead of throwing.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahCdcSyncChkEnum.id;
            case "fschemeid": return FahCdcSyncChkEnum.SchemeId;
            case "fsyncdatatype": return FahCdcSyncChkEnum.SyncDataType;
            case "fstarttime": return FahCdcSyncChkEnum.StartTime;
            case "fendtime": return FahCdcSyncChkEnum.EndTime;
            case "fstartid": return FahCdcSyncChkEnum.StartId;
            case "fendid": return FahCdcSyncChkEnum.EndId;
            case "flastcheckcnt": return FahCdcSyncChkEnum.LastCheckCnt;
            case "flastchecktime": return FahCdcSyncChkEnum.LastCheckTime;
            case "flastcheckstatus": return FahCdcSyncChkEnum.LastCheckStatus;
            case "flastcheckerror": return FahCdcSyncChkEnum.LastCheckError;
            default: return null;
        }
    }

    /**
     * Position lookup through values(): 0 gives id and 10 gives LastCheckError. Null, negatives
     * and 11 or more return null. Because of the short-circuit, a null argument is rejected before
     * it is unboxed.
     */
    public static FahCdcSyncChkEnum getByDbFieldNumber(Integer dbFieldIndex) {
        return (dbFieldIndex == null ||  dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {

        // Size 11 must equal values().length, since each slot is addressed by a constant's index.
        // The values are written literally and not copied from fieldDefaultValue. BaseProp columns
        // get Integer 0 against the stored text "0", and the three date columns get null against
        // the stored "". Changing a constant's default has no effect on this row.
        Object[] row = new Object[11];
 
        row[FahCdcSyncChkEnum.id.getDbfieldIndex()] = 0;
        row[FahCdcSyncChkEnum.SchemeId.getDbfieldIndex()] = 0;
        row[FahCdcSyncChkEnum.SyncDataType.getDbfieldIndex()] = "0";
        row[FahCdcSyncChkEnum.StartTime.getDbfieldIndex()] = null;
        row[FahCdcSyncChkEnum.EndTime.getDbfieldIndex()] = null;
        row[FahCdcSyncChkEnum.StartId.getDbfieldIndex()] = 0;
        row[FahCdcSyncChkEnum.EndId.getDbfieldIndex()] = 0;
        row[FahCdcSyncChkEnum.LastCheckCnt.getDbfieldIndex()] = 0;
        row[FahCdcSyncChkEnum.LastCheckTime.getDbfieldIndex()] = null;
        row[FahCdcSyncChkEnum.LastCheckStatus.getDbfieldIndex()] = "4";
        row[FahCdcSyncChkEnum.LastCheckError.getDbfieldIndex()] = "";

        return row;
    }

}
