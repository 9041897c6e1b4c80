/*
 * Describes the three columns of an entry log table as enum constants, each holding its column
 * name, zero-based position, value type, length text, default and nullability. Callers find a
 * column by name or position, then use getWriteIndex to place a value in an Object[] row and
 * getReadIndex to fetch it from a RecordCursor. createNewRowWithDefaultValue gives a fresh row in
 * the same positions, so constant order, dbfieldIndex and that array must stay in step.
 */
package kd.fi.v2.fah.autogen.enums.extdata;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 同步外部数据 日志分录表 对应[二开扩展]-导入日志实体 的数据库字段枚举。
 */
public enum FahExtdataImpLogEnEnum implements IFahDBFieldEnum {
    /*
     * 分录Id
     */
    EntryId("fentryid", 0, DataValueTypeEnum.BaseProp, null, "0", false),
    /*
     * 主标识
     */
    id("fid", 1, DataValueTypeEnum.BaseProp, null, "0", false),
    /*
     * 原始记录ID
     */
    SrcRecId("fsrcrecid", 2, DataValueTypeEnum.BaseProp, null, "0", false);

    /**
     * Set once per constant by the constructor. fieldDefaultValue is typed Object, but the
     * constructor only passes a String or null.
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
    FahExtdataImpLogEnEnum(String dbfieldNumber,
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
        // Because toString yields the column name, concatenating a constant into text inserts
        // fentryid, fid or fsrcrecid, not the constant name.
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
        // RecordCursor values sit one position above the Object[] slot: for SrcRecId, index 2
        // gives read index 3, while getWriteIndex stays 2.
        return this.dbfieldIndex + 1;
    }

    /**
     *  Object[] 写入值的位置下标
     * @return 普通的写入下标
     */
    public int getWriteIndex(){
        return this.dbfieldIndex;
    }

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
    public static FahExtdataImpLogEnEnum getByDbFieldNumber(String dbFieldNumber){
        if (dbFieldNumber != null){
            // Lower-casing with Locale.ROOT makes the match case-insensitive and independent of
            // the default locale, so "FSRCRECID" resolves to SrcRecId.
            switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
                case "fentryid" : return EntryId;
                case "fid" : return id;
                case "fsrcrecid" : return SrcRecId;

            }
        }
        // Reached for null or any unlisted name, so callers must handle null.
        return null;
    }

    /**
     * 根据下标获取属性
     * @param dbFieldIndex 下标值
     * @return 对应下标的属性，越界时返回null
     */
    public static FahExtdataImpLogEnEnum getByDbFieldNumber(Integer dbFieldIndex){
        // Treats declaration order as the position, so the result matches dbfieldIndex only while
        // constants stay listed in index order. Here 3 or -1 returns null.
        return (dbFieldIndex != null && dbFieldIndex >= 0 && dbFieldIndex < values().length)
                ? values()[dbFieldIndex]
                : null;
    }

    /**
     * 創建一個新的Object[]行默認值數組
     * @return Object 數組
     */
    public static Object[] createNewRowWithDefaultValue() {
        // A new array on each call, so the caller may fill it freely. It holds Integer zeros at
        // write indexes 0 to 2, whereas getFieldDefaultValue reports the String "0".
        return new Object[]{0, 0, 0};
    }


}
