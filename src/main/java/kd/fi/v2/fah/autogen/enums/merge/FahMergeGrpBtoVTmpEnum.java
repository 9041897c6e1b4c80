/*
 * Describes the four columns of a temporary table linking a request, a source record and a voucher
 * id, plus a one-character type marker for the source record id. Each constant holds its column
 * name, zero-based position, value type, length text, default and nullability. Code resolves a
 * constant by name or position, writes values into an Object[] row at getWriteIndex and reads them
 * from a RecordCursor at getReadIndex. createNewRowWithDefaultValue supplies that row in the same
 * positions.
 */
package kd.fi.v2.fah.autogen.enums.merge;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * [二开扩展]-业务记录与凭证ID关联临时表 的数据库字段枚举。
 */
public enum FahMergeGrpBtoVTmpEnum implements IFahDBFieldEnum {
    /*
     * 请求标识
     */
    RequestId("frequestid", 0, DataValueTypeEnum.BaseProp, null, "0", false),
    /*
     * 原系统业务记录id
     */
    SrcRecId("fsrcrecid", 1, DataValueTypeEnum.BaseProp, null, "0", false),
    /*
     * 凭证主标识
     */
    VchID("fvchid", 2, DataValueTypeEnum.BaseProp, null, "0", false),
    /*
     * 原始记录ID的区分类型
     */
    SrcRecIdType("fsrcrecidtype", 3, DataValueTypeEnum.String, "1", "0", false);

    /**
     * Final and set once per constant. fieldDefaultValue holds the String passed in, so BaseProp
     * columns report "0" as text, not a number.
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
    FahMergeGrpBtoVTmpEnum(String dbfieldNumber,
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
        // Gives the column name, so a constant concatenated into text yields frequestid,
        // fsrcrecid, fvchid or fsrcrecidtype.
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
        // A RecordCursor reads one position above the row slot: VchID at index 2 is read at 3.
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
     * Same zero-based value as getWriteIndex and getDbfieldIndex.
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
    public static FahMergeGrpBtoVTmpEnum getByDbFieldNumber(String dbFieldNumber){
        if (dbFieldNumber != null){
            // Lower-casing with Locale.ROOT matches names in any letter case without depending on
            // the default locale, so "FVCHID" returns VchID.
            switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
                case "frequestid" : return RequestId;
                case "fsrcrecid" : return SrcRecId;
                case "fvchid" : return VchID;
                case "fsrcrecidtype" : return SrcRecIdType;

            }
        }
        // Null input or an unknown name ends here, so callers must check for null.
        return null;
    }

    /**
     * 根据下标获取属性
     * @param dbFieldIndex 下标值
     * @return 对应下标的属性，越界时返回null
     */
    public static FahMergeGrpBtoVTmpEnum getByDbFieldNumber(Integer dbFieldIndex){
        // Position is taken from declaration order, so the constants must remain listed by
        // dbfieldIndex. Indexes 0 to 3 resolve, and 4 returns null.
        return (dbFieldIndex != null && dbFieldIndex >= 0 && dbFieldIndex < values().length)
                ? values()[dbFieldIndex]
                : null;
    }

    /**
     * 創建一個新的Object[]行默認值數組
     * @return Object 數組
     */
    public static Object[] createNewRowWithDefaultValue() {
        // New array per call, in write-index order: three Integer zeros for the id columns, then
        // the String "0" for SrcRecIdType. This matches that column's String type and
        // one-character length.
        return new Object[]{0, 0, 0, "0"};
    }


}
