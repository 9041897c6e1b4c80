/*
 * Describes the six columns of a temporary table that links merge groups to source records by
 * request, as enum constants. Each constant holds its column name, zero-based position, value
 * type, length text, default and nullability. Lookup by name or position yields a constant whose
 * getWriteIndex places a value in an Object[] row and whose getReadIndex fetches it from a
 * RecordCursor. Unlike the other id columns, EntryId, id, SrcGrpId and SrcRecId carry a null
 * default, which createNewRowWithDefaultValue mirrors.
 */
package kd.fi.v2.fah.autogen.enums.merge;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * [二开扩展]-合并组关联临时表 的数据库字段枚举。
 */
public enum FahMergeGrpLnkTmpEnum implements IFahDBFieldEnum {
    /*
     * 分录Id
     */
    EntryId("fentryid", 0, DataValueTypeEnum.BaseProp, null, null, false),
    /*
     * 主标识
     */
    id("fid", 1, DataValueTypeEnum.BaseProp, null, null, false),
    /*
     * 源Id类型
     */
    SrcIdType("fsrcidtype", 2, DataValueTypeEnum.String, "1", "0", false),
    /*
     * 源组Id
     */
    SrcGrpId("fsrcgrpid", 3, DataValueTypeEnum.BaseProp, null, null, false),
    /*
     * 源记录ID
     */
    SrcRecId("fsrcrecid", 4, DataValueTypeEnum.BaseProp, null, null, false),
    /*
     * 请求标识
     */
    RequestId("frequestid", 5, DataValueTypeEnum.BaseProp, null, "0", false);

    /**
     * Final, set once by the constructor. fieldDefaultValue is null for four of the six constants,
     * so callers reading it must handle null.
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
    FahMergeGrpLnkTmpEnum(String dbfieldNumber,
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
        // Makes a constant render as its column name, for example SrcGrpId as fsrcgrpid, when
        // concatenated into text.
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
        // RecordCursor positions are one above row slots: RequestId at index 5 is read at 6 and
        // written at 5.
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
     * Returns the same zero-based position as getWriteIndex and getDbfieldIndex.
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
    public static FahMergeGrpLnkTmpEnum getByDbFieldNumber(String dbFieldNumber){
        if (dbFieldNumber != null){
            // Locale.ROOT lower-casing gives a case-insensitive match that does not vary with the
            // default locale, so "FSRCGRPID" finds SrcGrpId.
            switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
                case "fentryid" : return EntryId;
                case "fid" : return id;
                case "fsrcidtype" : return SrcIdType;
                case "fsrcgrpid" : return SrcGrpId;
                case "fsrcrecid" : return SrcRecId;
                case "frequestid" : return RequestId;

            }
        }
        // Null or an unrecognised name returns null rather than throwing.
        return null;
    }

    /**
     * 根据下标获取属性
     * @param dbFieldIndex 下标值
     * @return 对应下标的属性，越界时返回null
     */
    public static FahMergeGrpLnkTmpEnum getByDbFieldNumber(Integer dbFieldIndex){
        // Relies on the constants being declared in dbfieldIndex order. Indexes 0 to 5 resolve,
        // and 6 or a negative index returns null.
        return (dbFieldIndex != null && dbFieldIndex >= 0 && dbFieldIndex < values().length)
                ? values()[dbFieldIndex]
                : null;
    }

    /**
     * 創建一個新的Object[]行默認值數組
     * @return Object 數組
     */
    public static Object[] createNewRowWithDefaultValue() {
        // Six slots in write-index order: null for EntryId, id, SrcGrpId and SrcRecId, the String
        // "0" for SrcIdType, and Integer 0 for RequestId. These follow the defaults declared
        // above, with numbers in place of text for RequestId.
        return new Object[]{null, null, "0", null, null, 0};
    }


}
