/*
 * The DDL facts of a table: its name and its fields in order, looked up by name without regard to
 * case. Fields added with addTableField are marked new, so they can be added to the physical table.
 */
package kd.fi.v2.fah.tools.models.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.drivers.common.IDatabaseDataTypeEnum;

/**
 * 表的DDL信息: 表名及按顺序排列的字段; 字段名不区分大小写
 */
public class DDLTableInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String tableName;
    /**
     * Key=小写字段名
     */
    protected final Map<String, DDLTableFieldInfo> fields = new LinkedHashMap<>(16);
    /**
     * 生成的建表语句前是否带删除表语句
     */
    protected boolean outputDropBeforeCreateTable;

    public DDLTableInfo() {
    }

    public DDLTableInfo(String tableName) {
        this.tableName = tableName;
    }

    /**
     * 添加字段, 同名字段被替换
     */
    public DDLTableFieldInfo addField(DDLTableFieldInfo field) {
        // Lower-casing with Locale.ROOT makes "FAmount" and "famount" one key, and replacing an
        // existing key keeps its first position in the LinkedHashMap. A null number throws a
        // NullPointerException here.
        fields.put(field.getNumber().toLowerCase(Locale.ROOT), field);
        return field;
    }

    /**
     * 添加一个物理表中尚不存在的字段, 类型、长度与默认值取自数据库类型; 已有同名字段时不添加并返回null
     */
    public DDLTableFieldInfo addTableField(String number, DataValueTypeEnum dataType, IDatabaseDataTypeEnum dbDataType,
                                           boolean nullable, String description) {
        // A null number, a name that already exists in any letter case, or a missing database type
        // all return null, and the caller cannot tell which case occurred.
        if (number == null || containsField(number) || dbDataType == null) {
            return null;
        }
        // The name is copied from number; type text, default length and default value come from
        // dbDataType, and the description is trimmed.
        DDLTableFieldInfo field = new DDLTableFieldInfo(number, number, dbDataType.getDDLDataTypeStr(),
                dbDataType.getDefaultLengthStr(), dbDataType.getDefaultValueStr(), nullable,
                description != null ? description.trim() : null);
        // The mark lets getNewFields find fields that still have to be added to the physical
        // table.
        field.setNewField(true);
        return addField(field);
    }

    public boolean containsField(String number) {
        // The lookup lower-cases the name the same way addField does, so matching ignores case.
        return number != null && fields.containsKey(number.toLowerCase(Locale.ROOT));
    }

    public DDLTableFieldInfo getField(String number) {
        return number == null ? null : fields.get(number.toLowerCase(Locale.ROOT));
    }

    public Collection<DDLTableFieldInfo> getFields() {
        // This is the map's live values view in insertion order, so later additions show through
        // it, and removing from it removes the field from the table.
        return fields.values();
    }

    /**
     * 新增(需要补充到物理表)的字段
     */
    public List<DDLTableFieldInfo> getNewFields() {
        // A new list in insertion order, so changing it does not change the table.
        List<DDLTableFieldInfo> result = new ArrayList<>(4);
        for (DDLTableFieldInfo field : fields.values()) {
            if (field.isNewField()) {
                result.add(field);
            }
        }
        return result;
    }

    public int getTotalFieldCnt() {
        return fields.size();
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isOutputDropBeforeCreateTable() {
        return outputDropBeforeCreateTable;
    }

    public void setOutputDropBeforeCreateTable(boolean outputDropBeforeCreateTable) {
        this.outputDropBeforeCreateTable = outputDropBeforeCreateTable;
    }

    @Override
    public String toString() {
        return "DDLTableInfo{" + tableName + ", fields=" + fields.values() + '}';
    }
}
