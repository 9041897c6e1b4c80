/*
 * One query field of a dynamic query: table prefix, field name, data type, output alias (the field
 * name when none is given) and whether it is a group-by field.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.params;

import java.io.Serializable;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;

/**
 * 动态查询的一个查询字段: 所在表(前缀)、字段名、数据类型、输出别名, 以及是否为分组(汇总)字段
 */
public class FahDynQueryFieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final String fieldPrefix;

    protected final String fieldName;

    protected final DataValueTypeEnum dataType;

    protected final String alias;

    protected final boolean asGroupBy;

    public FahDynQueryFieldInfo(String fieldPrefix, String fieldName, DataValueTypeEnum dataType, String alias, boolean asGroupBy) {
        this.fieldPrefix = fieldPrefix;
        this.fieldName = fieldName;
        this.dataType = dataType;
        this.alias = alias == null || alias.trim().isEmpty() ? fieldName : alias;
        this.asGroupBy = asGroupBy;
    }

    public String getFieldPrefix() {
        return fieldPrefix;
    }

    public String getFieldName() {
        return fieldName;
    }

    public DataValueTypeEnum getDataType() {
        return dataType;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isAsGroupBy() {
        return asGroupBy;
    }

    @Override
    public String toString() {
        return (fieldPrefix == null ? "" : fieldPrefix + ".") + fieldName + (alias.equals(fieldName) ? "" : " " + alias);
    }
}
