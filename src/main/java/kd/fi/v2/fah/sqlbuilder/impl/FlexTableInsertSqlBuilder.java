/*
 * Insert builder for flex field tables such as import temporary tables: flex columns are added by
 * field number and named by the field's table column, or by the number when the field is unknown.
 */
package kd.fi.v2.fah.sqlbuilder.impl;

import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.sqlbuilder.IInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.BaseSqlBuilderFactory;

/**
 * 弹性字段表(如导入临时表)的插入构造器: 动态列按字段编码加入, 经字段配置转为数据表字段名
 */
public class FlexTableInsertSqlBuilder extends BaseInsertSqlBuilder<Long> implements IInsertSqlBuilder {

    /**
     * 值集或映射类型的编码
     */
    protected final String valSetNumber;
    protected final String entityId;
    protected FlexFieldGrpCfg flexFieldLookup;

    public FlexTableInsertSqlBuilder(String tableName, String valSetNumber, String entityId) {
        super(null, tableName, BaseSqlBuilderFactory::pkGenerator);
        this.valSetNumber = valSetNumber;
        this.entityId = entityId;
    }

    /**
     * 按字段编码加入动态列, 列名为该字段的数据表字段名; 字段配置中没有该编码时以编码作列名
     */
    @Override
    public int addFlexColumn(String fieldNumber, Object... params) {
        FlexFieldCfg fieldCfg = flexFieldLookup == null ? null : flexFieldLookup.getFlexFieldCfgByFlexFieldNum(fieldNumber);
        String columnName = fieldCfg == null || fieldCfg.getDbFieldNum() == null ? fieldNumber : fieldCfg.getDbFieldNum();
        return super.addFlexColumn(columnName, params);
    }

    public FlexFieldGrpCfg getFlexFieldLookup() {
        return flexFieldLookup;
    }

    public void setFlexFieldLookup(FlexFieldGrpCfg flexFieldLookup) {
        this.flexFieldLookup = flexFieldLookup;
    }

    public String getValSetNumber() {
        return valSetNumber;
    }

    public String getEntityId() {
        return entityId;
    }
}
