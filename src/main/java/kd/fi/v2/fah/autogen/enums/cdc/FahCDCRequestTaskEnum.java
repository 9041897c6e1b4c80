/*
 * Describes as enum constants the columns of t_fah_cdc_request_task, the CDC sync requests. Each
 * constant holds its column name, zero-based position, value type, length text, default and
 * nullable flag. Constants are found by column name or position (declaration order must match),
 * and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.cdc;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_cdc_request_task
 */
public enum FahCDCRequestTaskEnum implements IFahDBFieldEnum {

    /**
     * id is the only column without a default, so slot 0 of a new row is null.
     */
    id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    SchemeId("fschemeid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Text columns such as TaskNo default to a single space, and their length is kept as text,
     * "50" here.
     */
    TaskNo("ftaskno", 2, DataValueTypeEnum.String, "50", " ", Boolean.FALSE),
    /**
     * TaskType, RequestSource and SyncStage are one-character codes that default to a space, while
     * Status defaults to "0".
     */
    TaskType("ftasktype", 3, DataValueTypeEnum.String, "1", " ", Boolean.FALSE),
    RequestSource("frequestsource", 4, DataValueTypeEnum.String, "1", " ", Boolean.FALSE),
    ParentTaskId("fparenttaskid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    ParentTaskNo("fparenttaskno", 6, DataValueTypeEnum.String, "50", " ", Boolean.FALSE),
    SrcRequestId("fsrcrequestid", 7, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Creatorid("fcreatorid", 8, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * The four time columns are nullable Date columns with an empty default text, and a new row
     * stores null for each of them.
     */
    CreateTime("fcreatetime", 9, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    LastUpdateTime("flastupdatetime", 10, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ExcuteStartTime("fexcutestarttime", 11, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ExcuteEndTime("fexcuteendtime", 12, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    Status("fstatus", 13, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    SyncStage("fsyncstage", 14, DataValueTypeEnum.String, "1", " ", Boolean.FALSE),
    /**
     * The six count columns are Int32, default to 0 and are stored as Integer in the default row.
     * Id-like columns such as SchemeId and Creatorid are BaseProp and are stored as Long.
     */
    TotalRecCnt("ftotalreccnt", 15, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    TotalBatchCnt("ftotalbatchcnt", 16, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    SuccessRecCnt("fsuccessreccnt", 17, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    SuccessBatchCnt("fsuccessbatchcnt", 18, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    FailRecCnt("ffailreccnt", 19, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    FailBatchCnt("ffailbatchcnt", 20, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    /**
     * Msg_Tag is a String column with null length text and an empty default. The default row
     * stores null for it rather than an empty string.
     */
    Msg_Tag("fmsg_tag", 21, DataValueTypeEnum.String, null, "", Boolean.TRUE),
    /**
     * Msg and InstanceID are marked nullable, yet a new row still gives them a single space.
     */
    Msg("fmsg", 22, DataValueTypeEnum.String, "255", " ", Boolean.TRUE),
    InstanceID("finstanceid", 23, DataValueTypeEnum.String, "50", " ", Boolean.TRUE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Holds the default as given to the constructor, always a String such as "0", " " or "", or
     * null for id. getFieldDefaultValue returns this text, not a typed value.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahCDCRequestTaskEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    /**
     * Returns the column name, so printing or concatenating a constant gives, for example,
     * "ftaskno".
     */
    @Override
    public String toString() {
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * Converts the zero-based index to a one-based one: InstanceID at 23 reads from position 24.
     */
    public int getReadIndex() {
        return dbfieldIndex + 1;
    }

    /**
     * The write index is the stored zero-based index itself, the same value that getDBFieldIndex
     * and getDbfieldIndex return.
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
     * Null-safe, case-insensitive match on the column name using Locale.ROOT. Unknown names return
     * null, so the result has to be checked before use.
     */
    public static FahCDCRequestTaskEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahCDCRequestTaskEnum.id;
            case "fschemeid": return FahCDCRequestTaskEnum.SchemeId;
            case "ftaskno": return FahCDCRequestTaskEnum.TaskNo;
            case "ftasktype": return FahCDCRequestTaskEnum.TaskType;
            case "frequestsource": return FahCDCRequestTaskEnum.RequestSource;
            case "fparenttaskid": return FahCDCRequestTaskEnum.ParentTaskId;
            case "fparenttaskno": return FahCDCRequestTaskEnum.ParentTaskNo;
            case "fsrcrequestid": return FahCDCRequestTaskEnum.SrcRequestId;
            case "fcreatorid": return FahCDCRequestTaskEnum.Creatorid;
            case "fcreatetime": return FahCDCRequestTaskEnum.CreateTime;
            case "flastupdatetime": return FahCDCRequestTaskEnum.LastUpdateTime;
            case "fexcutestarttime": return FahCDCRequestTaskEnum.ExcuteStartTime;
            case "fexcuteendtime": return FahCDCRequestTaskEnum.ExcuteEndTime;
            case "fstatus": return FahCDCRequestTaskEnum.Status;
            case "fsyncstage": return FahCDCRequestTaskEnum.SyncStage;
            case "ftotalreccnt": return FahCDCRequestTaskEnum.TotalRecCnt;
            case "ftotalbatchcnt": return FahCDCRequestTaskEnum.TotalBatchCnt;
            case "fsuccessreccnt": return FahCDCRequestTaskEnum.SuccessRecCnt;
            case "fsuccessbatchcnt": return FahCDCRequestTaskEnum.SuccessBatchCnt;
            case "ffailreccnt": return FahCDCRequestTaskEnum.FailRecCnt;
            case "ffailbatchcnt": return FahCDCRequestTaskEnum.FailBatchCnt;
            case "fmsg_tag": return FahCDCRequestTaskEnum.Msg_Tag;
            case "fmsg": return FahCDCRequestTaskEnum.Msg;
            case "finstanceid": return FahCDCRequestTaskEnum.InstanceID;
            default: return null;
        }
    }

    /**
     * Returns the constant at a zero-based position by indexing values(), which is correct only
     * while declaration order matches each dbfieldIndex. Inputs 0 to 23 are accepted; other values
     * or null return null.
     */
    public static FahCDCRequestTaskEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // The array size 24 equals the number of constants. It is written out rather than taken
        // from values().length, so it must change together with the constant list.
        Object[] row = new Object[24];

        // Slots are filled by each constant's index, not by statement order, so reordering these
        // assignments does not change the resulting row.
        row[FahCDCRequestTaskEnum.id.getDbfieldIndex()] = null;
        row[FahCDCRequestTaskEnum.SchemeId.getDbfieldIndex()] = 0L;
        row[FahCDCRequestTaskEnum.TaskNo.getDbfieldIndex()] = " ";
        row[FahCDCRequestTaskEnum.TaskType.getDbfieldIndex()] = " ";
        row[FahCDCRequestTaskEnum.RequestSource.getDbfieldIndex()] = " ";
        row[FahCDCRequestTaskEnum.ParentTaskId.getDbfieldIndex()] = 0L;
        row[FahCDCRequestTaskEnum.ParentTaskNo.getDbfieldIndex()] = " ";
        row[FahCDCRequestTaskEnum.SrcRequestId.getDbfieldIndex()] = 0L;
        row[FahCDCRequestTaskEnum.Creatorid.getDbfieldIndex()] = 0L;
        row[FahCDCRequestTaskEnum.CreateTime.getDbfieldIndex()] = null;
        row[FahCDCRequestTaskEnum.LastUpdateTime.getDbfieldIndex()] = null;
        row[FahCDCRequestTaskEnum.ExcuteStartTime.getDbfieldIndex()] = null;
        row[FahCDCRequestTaskEnum.ExcuteEndTime.getDbfieldIndex()] = null;
        row[FahCDCRequestTaskEnum.Status.getDbfieldIndex()] = "0";
        row[FahCDCRequestTaskEnum.SyncStage.getDbfieldIndex()] = " ";
        row[FahCDCRequestTaskEnum.TotalRecCnt.getDbfieldIndex()] = 0;
        row[FahCDCRequestTaskEnum.TotalBatchCnt.getDbfieldIndex()] = 0;
        row[FahCDCRequestTaskEnum.SuccessRecCnt.getDbfieldIndex()] = 0;
        row[FahCDCRequestTaskEnum.SuccessBatchCnt.getDbfieldIndex()] = 0;
        row[FahCDCRequestTaskEnum.FailRecCnt.getDbfieldIndex()] = 0;
        row[FahCDCRequestTaskEnum.FailBatchCnt.getDbfieldIndex()] = 0;
        row[FahCDCRequestTaskEnum.Msg_Tag.getDbfieldIndex()] = null;
        row[FahCDCRequestTaskEnum.Msg.getDbfieldIndex()] = " ";
        row[FahCDCRequestTaskEnum.InstanceID.getDbfieldIndex()] = " ";

        // A new array is returned on every call, so a caller may fill it in place.
        return row;
    }
}
