/*
 * Stand-in for the host platform's query filter: "property compare value", property being a
 * selector path of the queried entity (see kd.bos.orm.StandInOrm), combined with and/or in the
 * order written. Compare operators: = != <> > >= < <= in, not in, like, not like, ftlike,
 * is null, is not null. QFilter.of keeps a raw SQL expression with ? parameters.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String AND = "AND";
    public static final String OR = "OR";

    private final String property;
    private final String cp;
    private final Object value;
    private final String expression;
    private final Object[] expressionParams;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase(java.util.Locale.ROOT);
        this.value = value;
        this.expression = null;
        this.expressionParams = null;
    }

    private QFilter(String expression, Object[] params) {
        this.property = null;
        this.cp = null;
        this.value = null;
        this.expression = expression;
        this.expressionParams = params == null ? new Object[0] : params;
    }

    /** A filter given as a SQL expression with ? parameters, e.g. QFilter.of("1=1"). */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(expression, params);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(AND, filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(OR, filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter copy() {
        QFilter copy = expression != null ? new QFilter(expression, expressionParams) : new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
        }
        return copy;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The raw SQL expression of QFilter.of, else null. */
    public String getExpression() {
        return expression;
    }

    public Object[] getExpressionParams() {
        return expressionParams;
    }

    public List<QFilterNest> getNests(boolean deep) {
        return Collections.unmodifiableList(nests);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (expression != null) {
            sb.append(expression);
        } else {
            Object shown = value instanceof Object[] ? Arrays.toString((Object[]) value) : value;
            sb.append(property).append(' ').append(cp).append(' ').append(shown);
        }
        for (QFilterNest nest : nests) {
            sb.insert(0, '(').append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append("))");
        }
        return sb.toString();
    }

    /** A filter joined to another with AND or OR. */
    public static class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
