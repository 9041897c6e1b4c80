/*
 * Describes the eleven columns of an import log table as enum constants, covering source system
 * and table codes, an operation type, timestamps, a record count, status, error text and an
 * instance id. Each constant holds its column name, zero-based position, value type, length text,
 * default and nullability. Lookup by name or position returns a constant whose getWriteIndex
 * addresses an Object[] row and whose getReadIndex addresses a RecordCursor. The row from
 * createNewRowWithDefaultValue uses the same positions, so the constant order, the dbfieldIndex
 * values and that array must change together.
 */
package kd.fi.v2.fah.autogen.enums.extdata;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * [二开扩展]-导入日志表 的数据库字段枚举。
 */
public enum FahExtdataImpLogEnum implements IFahDBFieldEnum {
    /*
     * 主标识
     */
    id("fid", 0, DataValueTypeEnum.BaseProp, null, "0", false),
    /*
     * 来源系统类型编码
     */
    SrcSysTypeCode("fsrcsystypecode", 1, DataValueTypeEnum.Int32, null, "1", false),
    /*
     * 来源系统表编码
     */
    SrcSysTabCode("fsrcsystabcode", 2, DataValueTypeEnum.Int32, null, "1", false),
    /*
     * 操作类型
     */
    OperType("fopertype", 3, DataValueTypeEnum.String, "1", "I", false),
    /*
     * 创建日期
     */
    CreateTime("fcreatetime", 4, DataValueTypeEnum.Date, null, "", false),
    /*
     * 二开-源记录Id个数
     */
    SrcRecIdCnt("fsrcrecidcnt", 5, DataValueTypeEnum.Int32, null, "0", false),
    /*
     * 同步开始时间
     */
    SyncStartTime("fsyncstarttime", 6, DataValueTypeEnum.Date, null, "", true),
    /*
     * 同步结束时间
     */
    SyncEndTime("fsyncendtime", 7, DataValueTypeEnum.Date, null, "", true),
    /*
     * 状态
     */
    Status("fstatus", 8, DataValueTypeEnum.String, "1", "0", false),
    /*
     * 错误消息
     */
    ErrorMsg("ferrormsg", 9, DataValueTypeEnum.String, null, "", true),
    /*
     * 实例Id
     */
    InstanceId("finstanceid", 10, DataValueTypeEnum.String, "50", "", true);

    /**
     * Final and set once by the constructor. fieldLengthStr is text such as "1" or "50", or null
     * when no length applies. isNullable is a boxed Boolean.
     */
    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    final Object fieldDefaultValue;
    final Boolean isNullable;

    /**
     * 构造函数
     * @param dbfieldNumber 数据库字段名称
     * @param dbfieldIndex 标识列 数据库字段索引从0开始
     * @param fieldDataValueType 字段的 DataValueType 类型
     * @param fieldLengthStr 字段长度限制信息
     * @param fieldDefaultValue 字段默认值
     * @param isNullable 字段是否允许为空
     */
    FahExtdataImpLogEnum(String dbfieldNumber,
                         int dbfieldIndex,
                         DataValueTypeEnum fieldDataValueType,
                         String fieldLengthStr,
                         String fieldDefaultValue,
                         Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    /**
     * 重写toString方法返回数据库字段名称
     * @return 数据库字段名称
     */
    @Override
    public String toString() {
        // Returning the column name means string concatenation of a constant, for example Status,
        // produces fstatus.
        return dbfieldNumber;
    }


    // region override IFahDBFieldEnum

    /**
     * 获取数据库字段名称
     * @return 数据库字段名称
     */
    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     *  RecordCursor 读取器中的对应DataValue获取值时指定的值下标
     * @return 读取下标，即写入下标加1
     */
    public int getReadIndex(){
        // Read positions are one higher than write positions: CreateTime has index 4, so it is
        // read at 5 and written at 4.
        return this.dbfieldIndex + 1;
    }

    /**
     *  Object[] 写入值的位置下标
     * @return 普通的写入下标
     */
    public int getWriteIndex(){
        return this.dbfieldIndex;
    }

    /**
     * Returns the same zero-based value as getWriteIndex and getDbfieldIndex.
     */
    @Override
    public int getDBFieldIndex() {
        return this.dbfieldIndex;
    }

    @Override
    public String getItemKey() {
        return this.dbfieldNumber;
    }

    @Override
    public DataValueTypeEnum getFieldDataValueType() {
        return this.fieldDataValueType;
    }
    // endregion

    /**
     * 获取数据库字段名
     * @return 字段名称
     */
    public String getDbfieldNumber() {
        return this.dbfieldNumber;
    }

    /**
     * 获取数据库字段下标
     * @return 字段下标
     */
    public int getDbfieldIndex() {
        return this.dbfieldIndex;
    }

    /**
     * 获取数据库字段长度
     * @return 字段长度字符串
     */
    public String getFieldLengthStr() {
        return this.fieldLengthStr;
    }

    /**
     * 获取数据库字段默认值
     * @return 字段默认值
     */
    public Object getFieldDefaultValue() {
        return this.fieldDefaultValue;
    }

    /**
     * 获取数据库字段是否可以为空
     * @return 字段是否允许为空
     */
    public Boolean isNullable() {
        return this.isNullable;
    }


    /**
     * 根据数据库字段名获取属性（不区分大小写）
     * @param dbFieldNumber 数据库字段名
     * @return 对应字段名的属性，未找到时返回null
     */
    public static FahExtdataImpLogEnum getByDbFieldNumber(String dbFieldNumber){
        if (dbFieldNumber != null){
            // Lower-casing with Locale.ROOT makes the lookup case-insensitive regardless of the
            // default locale, so "FStatus" returns Status.
            switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
                case "fid" : return id;
                case "fsrcsystypecode" : return SrcSysTypeCode;
                case "fsrcsystabcode" : return SrcSysTabCode;
                case "fopertype" : return OperType;
                case "fcreatetime" : return CreateTime;
                case "fsrcrecidcnt" : return SrcRecIdCnt;
                case "fsyncstarttime" : return SyncStartTime;
                case "fsyncendtime" : return SyncEndTime;
                case "fstatus" : return Status;
                case "ferrormsg" : return ErrorMsg;
                case "finstanceid" : return InstanceId;

            }
        }
        // Returned for null or any name not among the eleven cases.
        return null;
    }

    /**
     * 根据下标获取属性
     * @param dbFieldIndex 下标值
     * @return 对应下标的属性，越界时返回null
     */
    public static FahExtdataImpLogEnum getByDbFieldNumber(Integer dbFieldIndex){
        // Indexes values() by declaration order, which equals dbfieldIndex only while constants
        // stay in index order. Any index from 0 to 10 resolves, and 11 or a negative value gives
        // null.
        return (dbFieldIndex != null && dbFieldIndex >= 0 && dbFieldIndex < values().length)
                ? values()[dbFieldIndex]
                : null;
    }

    /**
     * 創建一個新的Object[]行默認值數組
     * @return Object 數組
     */
    public static Object[] createNewRowWithDefaultValue() {
        // Eleven slots in write-index order: slots 1 and 2 hold Integer 1 for the source codes,
        // slot 3 holds "I" for OperType, and slot 8 holds "0" for Status. Slots 4, 6 and 7 for the
        // three Date columns start as null, CreateTime included, although that column is marked
        // not nullable.
        return new Object[]{0, 1, 1, "I", null, 0, null, null, "0", "", ""};
    }


}
