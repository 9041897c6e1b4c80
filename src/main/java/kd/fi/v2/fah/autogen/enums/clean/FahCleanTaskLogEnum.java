/*
 * Describes the eight columns of a clean-task log as enum constants, each holding column name,
 * zero-based position, value type, length text, default and nullable flag. A caller resolves a
 * column by name or by position, and takes a pre-filled row from createNewRowWithDefaultValue
 * whose slots follow each constant's index. Declaration order equals dbfieldIndex from 0 to 7, and
 * the position lookup and the row builder both depend on that. Any new column has to be appended
 * with the next index, a matching switch case and a larger array.
 */
package kd.fi.v2.fah.autogen.enums.clean;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

public enum FahCleanTaskLogEnum implements IFahDBFieldEnum {
    
    /**
     * Id and RefTaskId have a null default although isNullable is FALSE, so the row builder leaves
     * both slots null for the caller to fill.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    RefTaskId("freftaskid", 1, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    /**
     * StartTime and EndTime are nullable and stay null in a new row, even though their constants
     * store "" as the default.
     */
    StartTime("fstarttime", 2, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    EndTime("fendtime", 3, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    Status("fstatus", 4, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    ErrorMsg("ferrormsg", 5, DataValueTypeEnum.String, null, "", Boolean.TRUE),
    /**
     * These two counters use Int32 rather than BaseProp; their default is kept as the text "0",
     * while the row builder writes Integer 0.
     */
    ExecuteBatchCnt("fexecutebatchcnt", 6, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    MaxDataCntPreBatch("fmaxdatacntprebatch", 7, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    ;
   
    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空 
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值 
    

    FahCleanTaskLogEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
     * One-based position, e.g. Status at index 4 reads from 5; writes use the zero-based 4.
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

    public static FahCleanTaskLogEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // The name is lower-cased under Locale.ROOT before matching, so lookups ignore case, and
        // an unknown or null name gives null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahCleanTaskLogEnum.Id;
            case "freftaskid": return FahCleanTaskLogEnum.RefTaskId;
            case "fstarttime": return FahCleanTaskLogEnum.StartTime;
            case "fendtime": return FahCleanTaskLogEnum.EndTime;
            case "fstatus": return FahCleanTaskLogEnum.Status;
            case "ferrormsg": return FahCleanTaskLogEnum.ErrorMsg;
            case "fexecutebatchcnt": return FahCleanTaskLogEnum.ExecuteBatchCnt;
            case "fmaxdatacntprebatch": return FahCleanTaskLogEnum.MaxDataCntPreBatch;
            default: return null;
        }
    }

    /**
     * The null test is a separate guard here, so the range comparison never unboxes null. In
     * range, the position picks from values(): 7 gives MaxDataCntPreBatch, while -1 or 8 give
     * null.
     */
    public static FahCleanTaskLogEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {

        // Size 8 must equal values().length. Slots hold literal values, not copies of
        // fieldDefaultValue, so edits to a constant's default are not reflected here.
        Object[] row = new Object[8];

        row[FahCleanTaskLogEnum.Id.getDbfieldIndex()] = null;
        row[FahCleanTaskLogEnum.RefTaskId.getDbfieldIndex()] = null;
        row[FahCleanTaskLogEnum.StartTime.getDbfieldIndex()] = null;
        row[FahCleanTaskLogEnum.EndTime.getDbfieldIndex()] = null;
        row[FahCleanTaskLogEnum.Status.getDbfieldIndex()] = "0";
        row[FahCleanTaskLogEnum.ErrorMsg.getDbfieldIndex()] = "";
        row[FahCleanTaskLogEnum.ExecuteBatchCnt.getDbfieldIndex()] = 0;
        row[FahCleanTaskLogEnum.MaxDataCntPreBatch.getDbfieldIndex()] = 0;

        return row;
    }

}
