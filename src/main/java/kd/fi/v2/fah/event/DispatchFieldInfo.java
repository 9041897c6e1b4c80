/*
 * A condition field of an amount zone in a dispatch scheme: its display name, its value source (a
 * bill field path) and the dispatch rule table column that stores its value.
 */
package kd.fi.v2.fah.event;

import java.io.Serializable;

/**
 * 分流方案金额分区中的一个条件字段: 显示名称、取值来源(单据字段路径)和保存其值的规则表列
 */
public class DispatchFieldInfo implements Serializable {

    /**
     * 字段显示名称
     */
    private String fieldname;

    /**
     * 取值来源, 单据字段路径
     */
    private String fieldsource;

    /**
     * 分流规则表中保存该字段值的列, 如 ftxtattr1
     */
    private String dbfield;

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getFieldsource() {
        return fieldsource;
    }

    public void setFieldsource(String fieldsource) {
        this.fieldsource = fieldsource;
    }

    public String getDbfield() {
        return dbfield;
    }

    public void setDbfield(String dbfield) {
        this.dbfield = dbfield;
    }

    @Override
    public String toString() {
        return "DispatchFieldInfo{" +
                "fieldname='" + fieldname + '\'' +
                ", fieldsource='" + fieldsource + '\'' +
                ", dbfield='" + dbfield + '\'' +
                '}';
    }
}
