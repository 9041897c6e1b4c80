/*
 * Metadata of a table DTO: the table name and its fields, with the field names laid out by each
 * field's column index.
 */
package kd.fi.v2.fah.meta;

import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * DTO元数据: 表名与按列序号排列的字段
 */
public class SimpleBaseDTOMeta {

    protected final String tableName;
    protected final IFahDBFieldEnum[] fields;

    public SimpleBaseDTOMeta(String tableName, IFahDBFieldEnum[] fields) {
        this.tableName = tableName;
        this.fields = fields;
    }

    public String getTableName() {
        return tableName;
    }

    public IFahDBFieldEnum[] getFields() {
        return fields;
    }

    public int getFieldCnt() {
        return fields.length;
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (IFahDBFieldEnum field : fields) {
            names[field.getDBFieldIndex()] = field.getItemKey();
        }
        return names;
    }
}
