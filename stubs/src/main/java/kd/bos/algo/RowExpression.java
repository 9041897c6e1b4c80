/*
 * Stand-in for the host platform's data-set expressions: parses the SQL-like expressions that
 * DataSet.select and DataSet.filter take (columns, literals, arithmetic, comparisons, is [not] null,
 * and/or/not, case when, TO_DATE, an optional alias) and evaluates them on rows held in memory.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class RowExpression {

    private final Function<Object[], Object> eval;

    /** Output name: the alias, or the column name of a plain column, or the expression text. */
    private final String name;

    private RowExpression(Function<Object[], Object> eval, String name) {
        this.eval = eval;
        this.name = name;
    }

    String getName() {
        return name;
    }

    Object eval(Object[] row) {
        return eval.apply(row);
    }

    /** An expression with an optional alias ("expr alias" or "expr as alias"), as a select item. */
    static RowExpression parseSelectItem(String text, Map<String, Integer> index) {
        Parser parser = new Parser(text, index);
        Function<Object[], Object> eval = parser.parseOr();
        String alias = null;
        if (parser.peekWord("as")) {
            parser.next();
        }
        if (parser.pos < parser.tokens.size()) {
            alias = parser.next();
        }
        parser.expectEnd();
        String name = alias != null ? alias
                : (parser.columnRefs == 1 && parser.singleColumn != null ? parser.singleColumn : text.trim());
        return new RowExpression(eval, name);
    }

    /** A condition, as a filter. */
    static RowExpression parseCondition(String text, Map<String, Integer> index) {
        Parser parser = new Parser(text, index);
        Function<Object[], Object> eval = parser.parseOr();
        parser.expectEnd();
        return new RowExpression(eval, text.trim());
    }

    private static final class Parser {
        private final String text;
        private final Map<String, Integer> index;
        private final List<String> tokens = new ArrayList<>();
        private int pos;
        /** Set while the whole expression is one column reference. */
        private String singleColumn;
        private int columnRefs;

        Parser(String text, Map<String, Integer> index) {
            this.text = text;
            this.index = index;
            tokenize();
        }

        private void tokenize() {
            int i = 0;
            int n = text.length();
            while (i < n) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder sb = new StringBuilder("'");
                    i++;
                    while (i < n) {
                        char d = text.charAt(i);
                        if (d == '\'') {
                            if (i + 1 < n && text.charAt(i + 1) == '\'') {
                                sb.append('\'');
                                i += 2;
                                continue;
                            }
                            break;
                        }
                        sb.append(d);
                        i++;
                    }
                    if (i >= n) {
                        throw error("unclosed string");
                    }
                    i++;
                    tokens.add(sb.toString());
                } else if (Character.isLetterOrDigit(c) || c == '_') {
                    int start = i;
                    while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                            || text.charAt(i) == '.')) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                } else if (i + 1 < n && (text.startsWith("<>", i) || text.startsWith("!=", i)
                        || text.startsWith("<=", i) || text.startsWith(">=", i) || text.startsWith("||", i))) {
                    tokens.add(text.substring(i, i + 2));
                    i += 2;
                } else if ("=<>+-*/(),".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else {
                    throw error("unexpected character '" + c + "'");
                }
            }
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("Cannot parse expression \"" + text + "\": " + message);
        }

        String next() {
            if (pos >= tokens.size()) {
                throw error("unexpected end");
            }
            return tokens.get(pos++);
        }

        boolean peek(String token) {
            return pos < tokens.size() && tokens.get(pos).equals(token);
        }

        boolean peekWord(String word) {
            return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
        }

        void expect(String token) {
            String t = next();
            if (!t.equalsIgnoreCase(token)) {
                throw error("expected " + token + " but found " + t);
            }
        }

        void expectEnd() {
            if (pos < tokens.size()) {
                throw error("unexpected " + tokens.get(pos));
            }
        }

        Function<Object[], Object> parseOr() {
            Function<Object[], Object> left = parseAnd();
            while (peekWord("or")) {
                next();
                Function<Object[], Object> l = left;
                Function<Object[], Object> r = parseAnd();
                left = row -> Boolean.TRUE.equals(l.apply(row)) || Boolean.TRUE.equals(r.apply(row));
            }
            return left;
        }

        Function<Object[], Object> parseAnd() {
            Function<Object[], Object> left = parseNot();
            while (peekWord("and")) {
                next();
                Function<Object[], Object> l = left;
                Function<Object[], Object> r = parseNot();
                left = row -> Boolean.TRUE.equals(l.apply(row)) && Boolean.TRUE.equals(r.apply(row));
            }
            return left;
        }

        Function<Object[], Object> parseNot() {
            if (peekWord("not")) {
                next();
                Function<Object[], Object> inner = parseNot();
                return row -> !Boolean.TRUE.equals(inner.apply(row));
            }
            return parseComparison();
        }

        Function<Object[], Object> parseComparison() {
            Function<Object[], Object> left = parseAdditive();
            if (peekWord("is")) {
                next();
                boolean negate = false;
                if (peekWord("not")) {
                    next();
                    negate = true;
                }
                expect("null");
                boolean not = negate;
                return row -> (left.apply(row) == null) != not;
            }
            if (pos < tokens.size()) {
                String op = tokens.get(pos);
                switch (op) {
                    case "=":
                    case "<>":
                    case "!=":
                    case "<":
                    case ">":
                    case "<=":
                    case ">=":
                        next();
                        Function<Object[], Object> right = parseAdditive();
                        return row -> compare(op, left.apply(row), right.apply(row));
                    default:
                        break;
                }
            }
            return left;
        }

        Function<Object[], Object> parseAdditive() {
            Function<Object[], Object> left = parseMultiplicative();
            while (peek("+") || peek("-") || peek("||")) {
                String op = next();
                Function<Object[], Object> l = left;
                Function<Object[], Object> r = parseMultiplicative();
                if ("||".equals(op)) {
                    left = row -> {
                        Object a = l.apply(row);
                        Object b = r.apply(row);
                        return a == null || b == null ? null : toText(a) + toText(b);
                    };
                } else {
                    left = row -> arithmetic(op, l.apply(row), r.apply(row));
                }
            }
            return left;
        }

        Function<Object[], Object> parseMultiplicative() {
            Function<Object[], Object> left = parseUnary();
            while (peek("*") || peek("/")) {
                String op = next();
                Function<Object[], Object> l = left;
                Function<Object[], Object> r = parseUnary();
                left = row -> arithmetic(op, l.apply(row), r.apply(row));
            }
            return left;
        }

        Function<Object[], Object> parseUnary() {
            if (peek("-")) {
                next();
                Function<Object[], Object> inner = parseUnary();
                return row -> arithmetic("-", 0L, inner.apply(row));
            }
            return parsePrimary();
        }

        Function<Object[], Object> parsePrimary() {
            String t = next();
            if (t.equals("(")) {
                Function<Object[], Object> inner = parseOr();
                expect(")");
                columnRefs++;
                return inner;
            }
            if (t.startsWith("'")) {
                String value = t.substring(1);
                columnRefs++;
                return row -> value;
            }
            if (Character.isDigit(t.charAt(0))) {
                Object value = t.indexOf('.') >= 0 ? new BigDecimal(t) : (Object) Long.valueOf(t);
                columnRefs++;
                return row -> value;
            }
            String word = t.toLowerCase(Locale.ROOT);
            switch (word) {
                case "null":
                    columnRefs++;
                    return row -> null;
                case "true":
                    columnRefs++;
                    return row -> Boolean.TRUE;
                case "false":
                    columnRefs++;
                    return row -> Boolean.FALSE;
                case "case":
                    columnRefs++;
                    return parseCase();
                default:
                    break;
            }
            if (peek("(")) {
                columnRefs++;
                return parseFunction(word);
            }
            Integer column = index.get(word);
            if (column == null) {
                throw error("field " + t + " not found in " + index.keySet());
            }
            singleColumn = columnRefs++ == 0 ? t : null;
            int at = column;
            return row -> row[at];
        }

        Function<Object[], Object> parseCase() {
            List<Function<Object[], Object>> conditions = new ArrayList<>(2);
            List<Function<Object[], Object>> results = new ArrayList<>(2);
            while (peekWord("when")) {
                next();
                conditions.add(parseOr());
                expect("then");
                results.add(parseOr());
            }
            if (conditions.isEmpty()) {
                throw error("case without when");
            }
            Function<Object[], Object> otherwise = row -> null;
            if (peekWord("else")) {
                next();
                otherwise = parseOr();
            }
            expect("end");
            Function<Object[], Object> elseResult = otherwise;
            return row -> {
                for (int i = 0; i < conditions.size(); i++) {
                    if (Boolean.TRUE.equals(conditions.get(i).apply(row))) {
                        return results.get(i).apply(row);
                    }
                }
                return elseResult.apply(row);
            };
        }

        Function<Object[], Object> parseFunction(String function) {
            expect("(");
            List<Function<Object[], Object>> args = new ArrayList<>(2);
            if (!peek(")")) {
                args.add(parseOr());
                while (peek(",")) {
                    next();
                    args.add(parseOr());
                }
            }
            expect(")");
            if ("to_date".equals(function) && args.size() == 2) {
                return row -> toDate(args.get(0).apply(row), args.get(1).apply(row));
            }
            throw error("function " + function + " with " + args.size() + " arguments is not supported");
        }
    }

    private static Object compare(String op, Object a, Object b) {
        if (a == null || b == null) {
            return Boolean.FALSE;
        }
        int c = compareValues(a, b);
        switch (op) {
            case "=":
                return c == 0;
            case "<>":
            case "!=":
                return c != 0;
            case "<":
                return c < 0;
            case ">":
                return c > 0;
            case "<=":
                return c <= 0;
            default:
                return c >= 0;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return toDecimal(a).compareTo(toDecimal(b));
            } catch (NumberFormatException e) {
                return toText(a).compareTo(toText(b));
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return toText(a).compareTo(toText(b));
    }

    private static Object arithmetic(String op, Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        if (isIntegral(a) && isIntegral(b) && !"/".equals(op)) {
            long x = ((Number) a).longValue();
            long y = ((Number) b).longValue();
            switch (op) {
                case "+":
                    return x + y;
                case "-":
                    return x - y;
                default:
                    return x * y;
            }
        }
        BigDecimal x = toDecimal(a);
        BigDecimal y = toDecimal(b);
        switch (op) {
            case "+":
                return x.add(y);
            case "-":
                return x.subtract(y);
            case "*":
                return x.multiply(y);
            default:
                return y.signum() == 0 ? null : x.divide(y, 10, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
        }
    }

    private static boolean isIntegral(Object v) {
        return v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte;
    }

    private static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(v.toString().trim());
    }

    private static String toText(Object v) {
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    private static Object toDate(Object value, Object format) {
        if (value == null || value instanceof Date) {
            return value;
        }
        try {
            return new SimpleDateFormat(String.valueOf(format)).parse(value.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot read " + value + " as a date of format " + format, e);
        }
    }
}
