/*
 * Turns a QFilter into a FilterCondition with one row per condition; nested and/or filters become
 * brackets and the row logic (0 and, 1 or). A QFilter made of a single SQL expression becomes the
 * condition's filter text.
 */
package kd.fi.v2.fah.sqlbuilder.qfilters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;

/**
 * QFilter转为过滤条件(FilterCondition): 每个条件一行, 嵌套的 and/or 以括号及行的逻辑(0 and, 1 or)表示,
 * 如 A and B or C 得到 ((A) and (B)) or (C).
 */
public class FahFilterConditionBuilder {

    /**
     * Held as given and read on each build call, so a null filter makes build return null instead
     * of failing.
     */
    protected final QFilter qFilter;

    public FahFilterConditionBuilder(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    /**
     * 没有QFilter时返回null; 只有一个SQL表达式(QFilter.of)的QFilter转为条件的过滤文本
     */
    public FilterCondition build() {
        if (qFilter == null) {
            return null;
        }
        FilterCondition condition = new FilterCondition();
        // Only a pure SQL expression, with no nested and/or filters, becomes filter text; an
        // expression filter that has nests falls through to buildRows, which throws
        // IllegalArgumentException for it.
        if (qFilter.getExpression() != null && qFilter.getNests(false).isEmpty()) {
            condition.setFilter(qFilter.getExpression());
            return condition;
        }
        condition.setFilterRow(buildRows(qFilter));
        return condition;
    }

    /**
     * Rows come out in order: the filter's own row first, then each nest's rows. For
     * A.and(B).or(C) the nest B wraps A and then adds B, giving (A) and (B); the nest C wraps
     * both, giving ((A) and (B)), then adds (C) with or.
     */
    protected List<SimpleFilterRow> buildRows(QFilter filter) {
        if (filter.getExpression() != null) {
            // The check runs on every recursive call, so an expression filter anywhere inside the
            // nests also throws here.
            throw new IllegalArgumentException("Expression QFilter can not be converted to filter row: " + filter.getExpression());
        }
        List<SimpleFilterRow> rows = new ArrayList<>(4);
        rows.add(buildRow(filter));
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            List<SimpleFilterRow> nestRows = buildRows(nest.getFilter());
            SimpleFilterRow first = rows.get(0);
            SimpleFilterRow last = rows.get(rows.size() - 1);
            // Everything built so far gets one more outer bracket pair, so the nest's operator
            // applies to the whole left side and the grouping stays left to right.
            first.setLeftBracket("(" + first.getLeftBracket());
            last.setRightBracket(last.getRightBracket() + ")");
            // Logic is set on the last row because a row's logic joins it to the next row; any
            // nest op other than or (in any case) becomes and, "0".
            last.setLogic(QFilter.OR.equalsIgnoreCase(nest.getOp()) ? "1" : "0");
            SimpleFilterRow nestFirst = nestRows.get(0);
            SimpleFilterRow nestLast = nestRows.get(nestRows.size() - 1);
            // The nest's rows are also bracketed, so a nest of several rows stays one group.
            nestFirst.setLeftBracket("(" + nestFirst.getLeftBracket());
            nestLast.setRightBracket(nestLast.getRightBracket() + ")");
            rows.addAll(nestRows);
        }
        return rows;
    }

    /**
     * A Collection or Object[] value gives one FilterValue per element (for example [1,2] gives
     * two), a single value gives one, and null gives an empty list; the field name and compare
     * type are copied from the QFilter unchanged.
     */
    protected SimpleFilterRow buildRow(QFilter filter) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(filter.getProperty());
        row.setCompareType(filter.getCP());
        List<FilterValue> values = new ArrayList<>(1);
        Object value = filter.getValue();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                values.add(new FilterValue(item));
            }
        } else if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                values.add(new FilterValue(item));
            }
        } else if (value != null) {
            values.add(new FilterValue(value));
        }
        row.setValue(values);
        return row;
    }
}
