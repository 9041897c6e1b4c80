package kd.fi.v2.fah.sqlbuilder.dtoquery;

import java.util.Collection;

import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;

/**
 * 按DTO字段枚举构造查询SQL: select 字段 from 表 where 条件, 条件值一律作为参数
 */
public class DTOQueryFilterBuilder {

    protected AbstractBaseDTOCollection resultDto;
    protected String selectFields = "*";
    protected String tableName;
    protected final SqlBuilder whereBuilder = new SqlBuilder();

    /**
     * 选择DTO声明的全部字段, 按列序号排列, 结果装入同类型的DTO
     */
    public static DTOQueryFilterBuilder create_selectDtoSQL(AbstractBaseDTOCollection dto) {
        DTOQueryFilterBuilder builder = new DTOQueryFilterBuilder();
        builder.resultDto = dto;
        builder.selectFields = String.join(", ", dto.getDtoMeta().getFieldNames());
        builder.tableName = dto.getTableName();
        return builder;
    }

    public AbstractBaseDTOCollection getResultDto() {
        return resultDto;
    }

    public DTOQueryFilterBuilder where(IFahDBFieldEnum field, String operator, Object value) {
        return condition(" where ", field, operator, value);
    }

    public DTOQueryFilterBuilder and(IFahDBFieldEnum field, String operator, Object value) {
        return condition(" and ", field, operator, value);
    }

    public DTOQueryFilterBuilder andIn(IFahDBFieldEnum field, Collection<?> values) {
        whereBuilder.append(whereBuilder.isEmpty() ? " where" : " and");
        whereBuilder.appendIn(field.getItemKey(), values);
        return this;
    }

    private DTOQueryFilterBuilder condition(String joiner, IFahDBFieldEnum field, String operator, Object value) {
        whereBuilder.append(whereBuilder.isEmpty() ? " where " : joiner)
                .append(field.getItemKey() + " " + operator + " ?", value);
        return this;
    }

    public SqlBuilder getSqlBuilder() {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select " + selectFields + " from " + tableName);
        sql.append(whereBuilder.getSQL(), whereBuilder.getParams());
        return sql;
    }
}
