/*
 * Describes the columns of the view model sync log table, one constant per column with its name,
 * zero-based position, value type, length text, default text and nullability. Constants are found
 * by a case-insensitive name or by position. createNewRowWithDefaultValue supplies a ten-slot row
 * whose slots follow dbfieldIndex, so getWriteIndex addresses that row while getReadIndex gives
 * the one-based position. Adding a column means appending a constant with the next index, a switch
 * case and a default slot together.
 */
package kd.fi.v2.fah.autogen.enums.vla;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 视图模型同步日志表
 */
public enum FahVLAModelSyncLogEnum implements IFahDBFieldEnum {
    /**
     *  视图模型同步日志id
     */
    						Id("fid",  0, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  视图模型id
     */
    						VlAModelId("fvlamodelid",  1, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  CDC组任务id
     */
    						SrcCDCGrpTaskId("fsrccdcgrptaskid",  2, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  同步开始时间
     */
    						SyncStartTime("fsyncstarttime",  3, DataValueTypeEnum.Date, null, "", true),
    /**
     *  同步结束时间
     */
    						SyncEndTime("fsyncendtime",  4, DataValueTypeEnum.Date, null, "", true),
    /**
     *  同步错误消息
     */
    						SyncErrorMsg("fsyncerrormsg",  5, DataValueTypeEnum.String, null, "", true),
    /**
     *  实例id
     */
    						InstanceID("finstanceid",  6, DataValueTypeEnum.String, "200", "", false),
    /**
     *  同步状态
     */
    						SyncStatus("fsyncstatus",  7, DataValueTypeEnum.String, "1", "0", false),
    /**
     *  日志来源类型
     */
    						SyncLogSrcType("fsynclogsrctype",  8, DataValueTypeEnum.String, "1", "D", false),
    /**
     *  数据变更类型
     */
    						DataChangeType("fdatachangetype",  9, DataValueTypeEnum.String, "1", "0", false);

    final String dbfieldNumber;
    /**
     * Zero-based position equal to declaration order, 0 for Id to 9 for DataChangeType; the
     * position lookup and the default row depend on that equality.
     */
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    /**
     * Default text as declared, not parsed into the column type; the string "D" for SyncLogSrcType
     * is the value copied into the default row.
     */
    final Object fieldDefaultValue;
    /**
     * Boxed flag taken from the constant list; true only for SyncStartTime, SyncEndTime and
     * SyncErrorMsg.
     */
    final Boolean isNullable;
    FahVLAModelSyncLogEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
        // One-based position, e.g. SyncStatus at index 7 reads from position 8.
        return dbfieldIndex + 1;
    }
    /**
     * 获得写入的下标
     */
    public int getWriteIndex() {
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

    public static FahVLAModelSyncLogEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Case-insensitive match under Locale.ROOT, so the result does not shift with the default
        // locale; null input and unknown names both return null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid":
                return Id;
            case "fvlamodelid":
                return VlAModelId;
            case "fsrccdcgrptaskid":
                return SrcCDCGrpTaskId;
            case "fsyncstarttime":
                return SyncStartTime;
            case "fsyncendtime":
                return SyncEndTime;
            case "fsyncerrormsg":
                return SyncErrorMsg;
            case "finstanceid":
                return InstanceID;
            case "fsyncstatus":
                return SyncStatus;
            case "fsynclogsrctype":
                return SyncLogSrcType;
            case "fdatachangetype":
                return DataChangeType;
        }
        return null;
    }
    public static FahVLAModelSyncLogEnum getByDbFieldNumber(Integer dbFieldIndex) {
        // Uses the ordinal as the position, so null or any Integer outside 0 to 9 yields null
        // rather than an exception.
        return dbFieldIndex == null || dbFieldIndex < 0 || dbFieldIndex >= FahVLAModelSyncLogEnum.values().length
            ? null
            : FahVLAModelSyncLogEnum.values()[dbFieldIndex];
    }
    public static Object[] createNewRowWithDefaultValue() {
        // New ten-slot array on each call; both sync times start null, the three id columns start
        // as integer 0, SyncErrorMsg and InstanceID start empty, and status, source type and
        // change type take "0", "D" and "0".
        return new Object[]{0,0,0,null,null,"","","0","D","0"};
    }
}
