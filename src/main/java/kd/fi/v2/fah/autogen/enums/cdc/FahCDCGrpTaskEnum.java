/*
 * Describes as enum constants the columns of t_fah_cdc_grptask, the group tasks of a CDC request.
 * Each constant holds its column name, zero-based position, value type, length text, default and
 * nullable flag. Constants are found by column name or position (declaration order must match),
 * and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.cdc;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_cdc_grptask
 */
public enum FahCDCGrpTaskEnum implements IFahDBFieldEnum {

    /**
     * id is the only column without a default text, so createNewRowWithDefaultValue leaves slot 0
     * null.
     */
    id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    RequestId("frequestid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SeqNo("fseqno", 2, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    /**
     * String columns carry their length as text, here "1" for a one-character code. BaseProp,
     * Int32 and Date columns pass null as the length.
     */
    CDCType("fcdctype", 3, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    DataChangeType("fdatachangetype", 4, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    SchemeId("fschemeid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SrcRefID("fsrcrefid", 6, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SrcRecId_Start("fsrcrecid_start", 7, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SrcRecId_End("fsrcrecid_end", 8, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    RecCnt("freccnt", 9, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    /**
     * InstanceID and ErrorMsg default to a single space rather than an empty string, and the
     * default row uses the same space.
     */
    InstanceID("finstanceid", 10, DataValueTypeEnum.String, "50", " ", Boolean.FALSE),
    Status("fstatus", 11, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    /**
     * The five Date columns are the only nullable ones here. Their default text is empty, and the
     * default row stores null for each of them.
     */
    StartTime("fstarttime", 12, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    EndTime("fendtime", 13, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ChildProcessStatus("fchildprocessstatus", 14, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    VLASyncStatus("fvlasyncstatus", 15, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    VLASyncEndTime("fvlasyncendtime", 16, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ErrorMsg("ferrormsg", 17, DataValueTypeEnum.String, "2000", " ", Boolean.FALSE),
    CreateTime("fcreatetime", 18, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ModifyTime("fmodifytime", 19, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ;

    final String dbfieldNumber;
    /**
     * Zero-based position of the column in a row array. It must equal the constant's ordinal, or
     * the positional lookup returns the wrong constant.
     */
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Stored as the constructor's String argument, so getFieldDefaultValue returns text such as
     * "0", even for SeqNo, whose default row value is the Integer 0.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahCDCGrpTaskEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    /**
     * Returns the column name rather than the constant name. String concatenation of a constant
     * therefore yields, for example, "fseqno" instead of "SeqNo".
     */
    @Override
    public String toString() {
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * The read index is one-based: ErrorMsg, stored at index 17, reads from position 18.
     */
    public int getReadIndex() {
        return dbfieldIndex + 1;
    }

    /**
     * The write index is the stored zero-based index itself, the same value returned by
     * getDBFieldIndex and getDbfieldIndex.
     */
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
     * Lower-cases the input under Locale.ROOT before matching, so mixed-case names like
     * "FStartTime" resolve. A null or unrecognized name returns null rather than throwing.
     */
    public static FahCDCGrpTaskEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahCDCGrpTaskEnum.id;
            case "frequestid": return FahCDCGrpTaskEnum.RequestId;
            case "fseqno": return FahCDCGrpTaskEnum.SeqNo;
            case "fcdctype": return FahCDCGrpTaskEnum.CDCType;
            case "fdatachangetype": return FahCDCGrpTaskEnum.DataChangeType;
            case "fschemeid": return FahCDCGrpTaskEnum.SchemeId;
            case "fsrcrefid": return FahCDCGrpTaskEnum.SrcRefID;
            case "fsrcrecid_start": return FahCDCGrpTaskEnum.SrcRecId_Start;
            case "fsrcrecid_end": return FahCDCGrpTaskEnum.SrcRecId_End;
            case "freccnt": return FahCDCGrpTaskEnum.RecCnt;
            case "finstanceid": return FahCDCGrpTaskEnum.InstanceID;
            case "fstatus": return FahCDCGrpTaskEnum.Status;
            case "fstarttime": return FahCDCGrpTaskEnum.StartTime;
            case "fendtime": return FahCDCGrpTaskEnum.EndTime;
            case "fchildprocessstatus": return FahCDCGrpTaskEnum.ChildProcessStatus;
            case "fvlasyncstatus": return FahCDCGrpTaskEnum.VLASyncStatus;
            case "fvlasyncendtime": return FahCDCGrpTaskEnum.VLASyncEndTime;
            case "ferrormsg": return FahCDCGrpTaskEnum.ErrorMsg;
            case "fcreatetime": return FahCDCGrpTaskEnum.CreateTime;
            case "fmodifytime": return FahCDCGrpTaskEnum.ModifyTime;
            default: return null;
        }
    }

    /**
     * Looks up by position through values() and relies on declaration order matching dbfieldIndex.
     * Valid inputs are 0 to 19; anything else, or null, returns null. A bare null literal argument
     * does not compile, because the String overload is equally applicable.
     */
    public static FahCDCGrpTaskEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // The size 20 is written out to match the constant count and is not taken from values().
        // It must be kept in step when columns are added or removed.
        Object[] row = new Object[20];

        row[FahCDCGrpTaskEnum.id.getDbfieldIndex()] = null;
        // BaseProp columns get a Long 0, while Int32 columns such as SeqNo and RecCnt get an
        // Integer 0. The boxed type in each slot therefore follows the column's value type.
        row[FahCDCGrpTaskEnum.RequestId.getDbfieldIndex()] = 0L;
        row[FahCDCGrpTaskEnum.SeqNo.getDbfieldIndex()] = 0;
        row[FahCDCGrpTaskEnum.CDCType.getDbfieldIndex()] = "0";
        row[FahCDCGrpTaskEnum.DataChangeType.getDbfieldIndex()] = "0";
        row[FahCDCGrpTaskEnum.SchemeId.getDbfieldIndex()] = 0L;
        row[FahCDCGrpTaskEnum.SrcRefID.getDbfieldIndex()] = 0L;
        row[FahCDCGrpTaskEnum.SrcRecId_Start.getDbfieldIndex()] = 0L;
        row[FahCDCGrpTaskEnum.SrcRecId_End.getDbfieldIndex()] = 0L;
        row[FahCDCGrpTaskEnum.RecCnt.getDbfieldIndex()] = 0;
        row[FahCDCGrpTaskEnum.InstanceID.getDbfieldIndex()] = " ";
        // Status defaults to the text "0", the same one-character default used by CDCType,
        // DataChangeType, ChildProcessStatus and VLASyncStatus.
        row[FahCDCGrpTaskEnum.Status.getDbfieldIndex()] = "0";
        row[FahCDCGrpTaskEnum.StartTime.getDbfieldIndex()] = null;
        row[FahCDCGrpTaskEnum.EndTime.getDbfieldIndex()] = null;
        row[FahCDCGrpTaskEnum.ChildProcessStatus.getDbfieldIndex()] = "0";
        row[FahCDCGrpTaskEnum.VLASyncStatus.getDbfieldIndex()] = "0";
        row[FahCDCGrpTaskEnum.VLASyncEndTime.getDbfieldIndex()] = null;
        row[FahCDCGrpTaskEnum.ErrorMsg.getDbfieldIndex()] = " ";
        row[FahCDCGrpTaskEnum.CreateTime.getDbfieldIndex()] = null;
        row[FahCDCGrpTaskEnum.ModifyTime.getDbfieldIndex()] = null;

        // Each call builds a new array, so a caller can change the returned row without affecting
        // rows from later calls.
        return row;
    }

}
