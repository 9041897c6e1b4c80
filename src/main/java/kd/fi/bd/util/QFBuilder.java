/*
 * Collects QFilter conditions, all joined by AND, and hands them to a query as an array; null
 * filters are skipped.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 收集多个 QFilter(彼此为"且"关系), 最后以数组交给查询
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>(4);

    public QFBuilder() {
    }

    public QFBuilder(String property, String cp, Object value) {
        add(property, cp, value);
    }

    public QFBuilder add(QFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
        return this;
    }

    public QFBuilder add(String property, String cp, Object value) {
        return add(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
