/*
 * The DDL facts of a table field: column name, database type, length, default value and
 * nullability, plus the source, dimension and storage settings used for VLA fields and whether the
 * field is calculated or not yet in the physical table.
 */
package kd.fi.v2.fah.tools.models.table;

import java.io.Serializable;

/**
 * 表字段的DDL信息: 字段名、数据库类型、长度、默认值、是否可空, 以及VLA场景下的字段来源等附加属性
 */
public class DDLTableFieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    /**
     * 物理字段名
     */
    protected String number;
    /**
     * addTableField sets this to the same text as number.
     */
    protected String name;
    /**
     * 数据库类型文本, 如 varchar, Decimal, DateTime
     */
    protected String dataTypeStr;
    /**
     * 长度文本, 如 "50", "23,10"; 为空表示类型不带长度
     */
    protected String lengthStr;
    /**
     * 默认值的SQL文本, 如 ' ', 0
     */
    protected String defaultValueStr;
    /**
     * toString prints this as "null" or "not null".
     */
    protected boolean nullable;
    protected String description;

    /**
     * 查询时的表别名; 为空时使用字段所在分组的别名
     */
    protected String fieldPrefix;
    /**
     * This and the next two settings are only stored and returned by this class.
     */
    protected String fieldValueStoreMode;
    protected String fieldSrcType;
    protected String fieldDimType;
    /**
     * 计算字段: 不直接查询, 由计算规则填值
     */
    protected boolean calcField;
    /**
     * 由addTableField新增(物理表中尚不存在)的字段
     */
    protected boolean newField;

    /**
     * Every field starts as null or false, so set at least number and dataTypeStr before calling
     * getFullDataTypeStr or toString.
     */
    public DDLTableFieldInfo() {
    }

    /**
     * id, fieldPrefix, the three VLA settings, calcField and newField are not set here and stay
     * null or false.
     */
    public DDLTableFieldInfo(String number, String name, String dataTypeStr, String lengthStr, String defaultValueStr,
                             boolean nullable, String description) {
        this.number = number;
        this.name = name;
        this.dataTypeStr = dataTypeStr;
        this.lengthStr = lengthStr;
        this.defaultValueStr = defaultValueStr;
        this.nullable = nullable;
        this.description = description;
    }

    /**
     * 字段的完整类型文本, 如 varchar(50); 没有长度时只有类型
     */
    public String getFullDataTypeStr() {
        // Only the length is trimmed, not the type. ("varchar", "50") gives "varchar(50)";
        // ("Decimal", " 23,10 ") gives "Decimal(23,10)"; ("DateTime", null) or ("DateTime", "  ")
        // gives "DateTime".
        return lengthStr == null || lengthStr.trim().isEmpty() ? dataTypeStr : dataTypeStr + "(" + lengthStr.trim() + ")";
    }

    /**
     * 查询时空值替换用的默认值(SQL文本)
     */
    public String getDefaultValue() {
        // Returns the same untrimmed text as getDefaultValueStr.
        return defaultValueStr;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * DDLTableInfo keys a field by its lower-cased number when it is added; changing the number
     * afterwards does not re-key the map.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataTypeStr() {
        return dataTypeStr;
    }

    public void setDataTypeStr(String dataTypeStr) {
        this.dataTypeStr = dataTypeStr;
    }

    public String getLengthStr() {
        return lengthStr;
    }

    public void setLengthStr(String lengthStr) {
        this.lengthStr = lengthStr;
    }

    public String getDefaultValueStr() {
        return defaultValueStr;
    }

    public void setDefaultValueStr(String defaultValueStr) {
        this.defaultValueStr = defaultValueStr;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFieldPrefix() {
        return fieldPrefix;
    }

    public void setFieldPrefix(String fieldPrefix) {
        this.fieldPrefix = fieldPrefix;
    }

    public String getFieldValueStoreMode() {
        return fieldValueStoreMode;
    }

    public void setFieldValueStoreMode(String fieldValueStoreMode) {
        this.fieldValueStoreMode = fieldValueStoreMode;
    }

    public String getFieldSrcType() {
        return fieldSrcType;
    }

    public void setFieldSrcType(String fieldSrcType) {
        this.fieldSrcType = fieldSrcType;
    }

    public String getFieldDimType() {
        return fieldDimType;
    }

    public void setFieldDimType(String fieldDimType) {
        this.fieldDimType = fieldDimType;
    }

    public boolean isCalcField() {
        return calcField;
    }

    public void setCalcField(boolean calcField) {
        this.calcField = calcField;
    }

    public boolean isNewField() {
        return newField;
    }

    /**
     * addTableField sets this to true, and DDLTableInfo.getNewFields selects fields by it.
     */
    public void setNewField(boolean newField) {
        this.newField = newField;
    }

    @Override
    public String toString() {
        // Number "famount", type "Decimal", length "23,10", not nullable and default "0" give
        // "DDLTableFieldInfo{famount Decimal(23,10) not null default 0}".
        return "DDLTableFieldInfo{" + number + " " + getFullDataTypeStr() + (nullable ? " null" : " not null")
                + (defaultValueStr == null ? "" : " default " + defaultValueStr) + '}';
    }
}
