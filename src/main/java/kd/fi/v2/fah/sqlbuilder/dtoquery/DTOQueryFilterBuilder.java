/*
 * Builds a select statement over the table of a DTO, with optional distinct, alias, left joins,
 * conditions and order. Condition values are passed as parameters; in and not in take a collection,
 * an array or a single value, and the result DTO receives the rows.
 */
package kd.fi.v2.fah.sqlbuilder.dtoquery;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;

/**
 * 按DTO字段枚举构造查询SQL: select 字段 from 表 where 条件, 条件值一律作为参数
 */
public class DTOQueryFilterBuilder {

    /**
     * The DTO that receives the rows. It supplies the table name and, in the all-fields
     * constructor, the column list; it stays null after the no-argument constructor until
     * create_selectDtoSQL sets it.
     */
    protected AbstractBaseDTOCollection resultDto;
    /**
     * Written verbatim after select; select(...), the all-fields constructor and
     * create_selectDtoSQL replace it.
     */
    protected String selectFields = "*";
    protected String tableName;
    /**
     * Holds the condition text together with its parameters. Whether it is empty decides if the
     * next condition opens with " where " or with the caller's joiner.
     */
    protected final SqlBuilder whereBuilder = new SqlBuilder();
    /** join 子句, 位于 from 之后、where 之前 */
    protected final SqlBuilder joinBuilder = new SqlBuilder();
    protected String tableAlias;
    protected boolean distinct;
    protected String orderByFields;
    /**
     * Set after the first joinField of the current left join so that later join conditions use "
     * and " instead of " on "; leftJoinTable resets it.
     */
    private boolean joinOnStarted;

    public DTOQueryFilterBuilder() {
    }

    /**
     * 以DTO类型构造查询: 结果装入该类型的新DTO
     *
     * @param selectAllFields 选择DTO声明的全部字段, 否则选择 *
     * @param tableAlias      表别名, 可为null
     * @param distinct        select distinct
     */
    public DTOQueryFilterBuilder(Class<? extends AbstractBaseDTOCollection> dtoClass, Boolean selectAllFields,
                                 String tableAlias, Boolean distinct) {
        // Fails with IllegalArgumentException when the DTO class cannot be created through its
        // declared no-argument constructor.
        this(newDto(dtoClass), selectAllFields, tableAlias, distinct);
    }

    /**
     * 以DTO构造查询, 结果装入该DTO
     */
    public DTOQueryFilterBuilder(AbstractBaseDTOCollection resultDto, Boolean selectAllFields, String tableAlias,
                                 Boolean distinct) {
        this.resultDto = resultDto;
        this.tableName = resultDto.getTableName();
        this.tableAlias = tableAlias;
        // A null Boolean counts as false here and for selectAllFields.
        this.distinct = Boolean.TRUE.equals(distinct);
        if (Boolean.TRUE.equals(selectAllFields)) {
            // With alias "a" and fields fid and fnumber, this gives "a.fid, a.fnumber"; a null or
            // empty alias adds no prefix.
            String prefix = tableAlias == null || tableAlias.isEmpty() ? "" : tableAlias + ".";
            String[] names = resultDto.getInnerSqlBuilder().getFields();
            StringBuilder fields = new StringBuilder();
            for (String name : names) {
                if (fields.length() > 0) {
                    fields.append(", ");
                }
                fields.append(prefix).append(name);
            }
            this.selectFields = fields.toString();
        }
    }

    /**
     * 以DTO构造查询(无表别名, 非 distinct)
     */
    public DTOQueryFilterBuilder(AbstractBaseDTOCollection resultDto, boolean selectAllFields) {
        this(resultDto, selectAllFields, null, false);
    }

    /**
     * DTO类型的新实例
     */
    public static <T extends AbstractBaseDTOCollection> T createDTONewInstance(Class<T> dtoClass) {
        // The cast checks the new instance against dtoClass before returning it as T.
        return dtoClass.cast(newDto(dtoClass));
    }

    private static AbstractBaseDTOCollection newDto(Class<? extends AbstractBaseDTOCollection> dtoClass) {
        try {
            // Any ReflectiveOperationException is wrapped, including an exception thrown by the
            // constructor itself.
            return dtoClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create DTO " + dtoClass.getName(), e);
        }
    }

    /**
     * 选择DTO声明的全部字段, 按列序号排列, 结果装入同类型的DTO
     */
    public static DTOQueryFilterBuilder create_selectDtoSQL(AbstractBaseDTOCollection dto) {
        DTOQueryFilterBuilder builder = new DTOQueryFilterBuilder();
        builder.resultDto = dto;
        // Takes the field names from the DTO meta rather than from the inner SQL builder, with no
        // alias and no distinct.
        builder.selectFields = String.join(", ", dto.getDtoMeta().getFieldNames());
        builder.tableName = dto.getTableName();
        return builder;
    }

    public AbstractBaseDTOCollection getResultDto() {
        return resultDto;
    }

    public DTOQueryFilterBuilder where(IFahDBFieldEnum field, String operator, Object value) {
        // The first condition of the builder always opens with " where ", whichever method adds
        // it; after that the given joiner is written.
        return condition(" where ", field, operator, value);
    }

    public DTOQueryFilterBuilder and(IFahDBFieldEnum field, String operator, Object value) {
        return condition(" and ", field, operator, value);
    }

    public DTOQueryFilterBuilder andIn(IFahDBFieldEnum field, Collection<?> values) {
        // A statically typed Collection picks this overload over andIn(IFahDBFieldEnum, Object).
        // The list goes straight to SqlBuilder.appendIn, skipping the array and single-value
        // handling in condition.
        whereBuilder.append(whereBuilder.isEmpty() ? " where " : " and ");
        whereBuilder.appendIn(field.getItemKey(), values);
        return this;
    }

    /**
     * 以字段名追加条件; 运算符为 in / not in 时值为集合或数组, 运算符为 = 而值为集合时按 in 处理
     */
    public DTOQueryFilterBuilder where(String field, String operator, Object value) {
        return condition(" where ", field, operator, value);
    }

    public DTOQueryFilterBuilder and(String field, String operator, Object value) {
        return condition(" and ", field, operator, value);
    }

    public DTOQueryFilterBuilder andIn(String field, Collection<?> values) {
        return condition(" and ", field, "in", values);
    }

    /**
     * 原样追加到条件之后的SQL片段
     */
    public DTOQueryFilterBuilder append(String sqlSegment) {
        // A space is added first. The segment carries no parameters and lands after the existing
        // conditions.
        whereBuilder.append(" " + sqlSegment);
        return this;
    }

    public DTOQueryFilterBuilder orderBy(String... fields) {
        // Replaces any earlier order. No fields gives an empty string, so getSqlBuilder writes no
        // order by.
        this.orderByFields = String.join(", ", fields);
        return this;
    }

    private DTOQueryFilterBuilder condition(String joiner, String field, String operator, Object value) {
        // The trimmed, lower-case operator is used only to choose a branch; the plain branch
        // writes the caller's operator text unchanged.
        String op = operator.trim().toLowerCase();
        // For example, ("fid", "=", [1, 2]) is rendered through appendIn like in, instead of "fid
        // = ?".
        if ("=".equals(op) && value instanceof Collection) {
            op = "in";
        }
        if ("in".equals(op) || "not in".equals(op)) {
            Collection<?> values;
            if (value instanceof Collection) {
                values = (Collection<?>) value;
            } else if (value != null && value.getClass().isArray()) {
                Object[] items = new Object[Array.getLength(value)];
                for (int i = 0; i < items.length; i++) {
                    items[i] = Array.get(value, i);
                }
                values = Arrays.asList(items);
            } else {
                // A single value, or null, becomes a one-element list.
                values = Collections.singletonList(value);
            }
            // An empty joiner (appendIn) writes only a space, so the caller supplies the connector
            // through append. Otherwise the first condition still gets " where ".
            whereBuilder.append(joiner.isEmpty() ? " " : (whereBuilder.isEmpty() ? " where " : joiner));
            // not in is passed as the column text with " not" appended, e.g. "fid not", so
            // appendIn writes its in list after it.
            whereBuilder.appendIn("not in".equals(op) ? field + " not" : field, values);
            return this;
        }
        // Every other operator gets one placeholder with the value as its parameter, e.g.
        // ("fdate", "<=", d) gives " where fdate <= ?" bound to d.
        whereBuilder.append(joiner.isEmpty() ? " " : (whereBuilder.isEmpty() ? " where " : joiner)).append(field + " " + operator + " ?", value);
        return this;
    }

    private DTOQueryFilterBuilder condition(String joiner, IFahDBFieldEnum field, String operator, Object value) {
        return condition(joiner, field.getItemKey(), operator, value);
    }

    public DTOQueryFilterBuilder select(String... fields) {
        this.selectFields = String.join(", ", fields);
        return this;
    }

    public DTOQueryFilterBuilder select(IFahDBFieldEnum[] fields) {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getItemKey();
        }
        // Replaces the selection with the enums' item keys.
        return select(names);
    }

    public DTOQueryFilterBuilder fromTable(String tableName) {
        return fromTable(tableName, null);
    }

    public DTOQueryFilterBuilder fromTable(String tableName, String tableAlias) {
        // Overrides the DTO's table; passing a null alias drops the alias. A column prefix already
        // built from an earlier alias is kept.
        this.tableName = tableName;
        this.tableAlias = tableAlias;
        return this;
    }

    /**
     * 追加另一个构造器中的 join 子句(为 null 时不追加)
     */
    public DTOQueryFilterBuilder append(DTOQueryFilterBuilder joinTables) {
        // Copies only the other builder's join text and parameters; its select, conditions and
        // order are not used.
        if (joinTables != null && !joinTables.joinBuilder.isEmpty()) {
            joinBuilder.append(joinTables.joinBuilder.getSQL(), joinTables.joinBuilder.getParams());
        }
        return this;
    }

    public DTOQueryFilterBuilder leftJoinTable(String tableName, String tableAlias) {
        // Opens a join with no on clause; joinField calls that follow add the conditions.
        joinBuilder.append(" left join " + tableName + " " + tableAlias);
        joinOnStarted = false;
        return this;
    }

    /**
     * join 的关联条件: alias1.field1 = alias2.field2, 多个条件以 and 连接
     */
    public DTOQueryFilterBuilder joinField(String alias1, IFahDBFieldEnum field1, String alias2, IFahDBFieldEnum field2) {
        // For example, ("a", fid, "b", fbillid) gives " on a.fid = b.fbillid"; a second call adds
        // " and ...".
        joinBuilder.append((joinOnStarted ? " and " : " on ") + alias1 + "." + field1.getItemKey() + " = " + alias2 + "." + field2.getItemKey());
        joinOnStarted = true;
        return this;
    }

    public DTOQueryFilterBuilder where(String tableAlias, IFahDBFieldEnum field, String operator, Object value) {
        return condition(" where ", tableAlias + "." + field.getItemKey(), operator, value);
    }

    /**
     * 值为集合、数组或单个值
     */
    public DTOQueryFilterBuilder andIn(String tableAlias, IFahDBFieldEnum field, Object values) {
        return condition(" and ", tableAlias + "." + field.getItemKey(), "in", values);
    }

    public DTOQueryFilterBuilder andIn(IFahDBFieldEnum field, Object values) {
        return condition(" and ", field.getItemKey(), "in", values);
    }

    /**
     * 字段值不在子查询的结果中
     */
    public DTOQueryFilterBuilder andNotIn(String tableAlias, IFahDBFieldEnum field, DTOQueryFilterBuilder subQuery) {
        // The sub-query's whole statement (select, joins, conditions, order) is embedded, and its
        // parameters follow the existing ones, matching the order of the placeholders.
        SqlBuilder subSql = subQuery.getSqlBuilder();
        whereBuilder.append((whereBuilder.isEmpty() ? " where " : " and ") + tableAlias + "." + field.getItemKey() + " not in (" + subSql.getSQL() + ")", subSql.getParams());
        return this;
    }

    /**
     * 直接追加 字段 in (值), 不加连接词; 值为集合、数组或单个值
     */
    public DTOQueryFilterBuilder appendIn(IFahDBFieldEnum field, Object values) {
        return condition("", field.getItemKey(), "in", values);
    }

    public DTOQueryFilterBuilder orderBy(IFahDBFieldEnum[] fields) {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getItemKey();
        }
        return orderBy(names);
    }

    /**
     * Builds a new SqlBuilder on each call without changing this builder. Join parameters come
     * before condition parameters, the same order as their placeholders in the text.
     */
    public SqlBuilder getSqlBuilder() {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select " + (distinct ? "distinct " : "") + selectFields + " from " + tableName
                + (tableAlias == null || tableAlias.isEmpty() ? "" : " " + tableAlias));
        if (!joinBuilder.isEmpty()) {
            sql.append(joinBuilder.getSQL(), joinBuilder.getParams());
        }
        // Appended even when empty, which then adds nothing.
        sql.append(whereBuilder.getSQL(), whereBuilder.getParams());
        if (orderByFields != null && !orderByFields.isEmpty()) {
            sql.append(" order by " + orderByFields);
        }
        return sql;
    }
}
