/*
 * A small value formula over bill fields, numbers, quoted text, brackets and + - * /, parsed on
 * first use. + joins text when either side is text; everything else is decimal arithmetic, with
 * empty values counted as zero and division by zero rejected. The field Dapfield_newdate gives the
 * current time. Bad formulas throw IllegalArgumentException.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

/**
 * 取值公式: 由单据字段、数字、文本('...' 或 "...")、括号和 + - * / 组成, 例如 "amount * 1.13"
 * <br>字段为单据字段编码(可带点号的路径); 文本参与 + 运算时做拼接, 其余按数值计算, 空值按0计算。
 * 字段 Dapfield_newdate 表示当前时间。
 */
class FormulaExpression implements Serializable {

    /**
     * This name evaluates to new Date() on every evaluation and is left out of getFields, so it is
     * never requested from the row.
     */
    static final String NEW_DATE_FIELD = "Dapfield_newdate";

    /**
     * Raw text, kept for lazy parsing and for toString.
     */
    private final String formula;

    /**
     * Parse tree cached on first use; being transient, it is rebuilt from formula after
     * deserialization.
     */
    private transient Node root;

    FormulaExpression(String formula) {
        this.formula = formula;
    }

    /**
     * 公式引用的单据字段
     */
    Set<String> getFields() {
        // Insertion order keeps fields in formula order, each once: "a + a * b" gives [a, b].
        Set<String> fields = new LinkedHashSet<>(4);
        Node node = getRoot();
        // A null or blank formula has no root, so the set stays empty.
        if (node != null) {
            node.collectFields(fields);
        }
        return fields;
    }

    /**
     * 计算公式
     *
     * @param fieldValueReader 按字段编码读取当前数据行中的值
     */
    Object evaluate(Function<String, Object> fieldValueReader) {
        Node node = getRoot();
        // A blank formula evaluates to null rather than zero.
        return node == null ? null : node.eval(fieldValueReader);
    }

    private Node getRoot() {
        // Parsing runs once while it succeeds. A failed parse leaves root null, so every later
        // call parses again and throws again.
        if (root == null && formula != null && !formula.trim().isEmpty()) {
            root = new Parser(formula).parse();
        }
        return root;
    }

    private interface Node extends Serializable {
        Object eval(Function<String, Object> reader);

        default void collectFields(Set<String> fields) {
        }
    }

    private static final class Literal implements Node {
        private final Object value;

        Literal(Object value) {
            this.value = value;
        }

        @Override
        public Object eval(Function<String, Object> reader) {
            return value;
        }
    }

    private static final class Field implements Node {
        private final String name;

        Field(String name) {
            this.name = name;
        }

        @Override
        public Object eval(Function<String, Object> reader) {
            if (NEW_DATE_FIELD.equals(name)) {
                return new Date();
            }
            // The reader decides what a missing field yields. Null counts as zero in arithmetic
            // and as empty text in concatenation.
            return reader.apply(name);
        }

        @Override
        public void collectFields(Set<String> fields) {
            if (!NEW_DATE_FIELD.equals(name)) {
                fields.add(name);
            }
        }
    }

    private static final class Negate implements Node {
        private final Node operand;

        Negate(Node operand) {
            this.operand = operand;
        }

        @Override
        public Object eval(Function<String, Object> reader) {
            // Example: "-x" with x null gives 0. With x holding "abc", BigDecimal throws
            // NumberFormatException.
            return toNumber(operand.eval(reader)).negate();
        }

        @Override
        public void collectFields(Set<String> fields) {
            operand.collectFields(fields);
        }
    }

    private static final class Binary implements Node {
        private final char operator;
        private final Node left;
        private final Node right;

        Binary(char operator, Node left, Node right) {
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        @Override
        public Object eval(Function<String, Object> reader) {
            // Both sides are evaluated before the operator is examined, the left first.
            Object l = left.eval(reader);
            Object r = right.eval(reader);
            // Example: '1' + 2 gives "12" because the left is a quoted literal, while a field
            // holding "1" plus 2 gives 3.
            if (operator == '+' && (isText(l) || isText(r) || isQuotedText(left) || isQuotedText(right))) {
                // Null sides become empty text, so 'a' + x with x null gives "a".
                return (l == null ? "" : String.valueOf(l)) + (r == null ? "" : String.valueOf(r));
            }
            // For - * and /, text values go through toNumber, so "abc" * 2 throws
            // NumberFormatException.
            BigDecimal a = toNumber(l);
            BigDecimal b = toNumber(r);
            switch (operator) {
                case '+':
                    return a.add(b);
                case '-':
                    return a.subtract(b);
                case '*':
                    return a.multiply(b);
                // Only '/' reaches here, since the parser creates Binary nodes for + - * / alone.
                default:
                    if (b.signum() == 0) {
                        throw new ArithmeticException("Division by zero in formula");
                    }
                    // The quotient is rounded half up to 10 decimal places, then trailing zeros
                    // are stripped: 10 / 4 gives 2.5, and 1 / 3 gives 0.3333333333.
                    return a.divide(b, 10, RoundingMode.HALF_UP).stripTrailingZeros();
            }
        }

        @Override
        public void collectFields(Set<String> fields) {
            left.collectFields(fields);
            right.collectFields(fields);
        }
    }

    private static boolean isQuotedText(Node node) {
        // Only literal nodes count here. A field or bracketed group that yields text is judged by
        // its value through isText.
        return node instanceof Literal && ((Literal) node).value instanceof String;
    }

    private static boolean isText(Object value) {
        if (value == null || value instanceof Number) {
            return false;
        }
        if (value instanceof String) {
            try {
                // A string is text only when it fails to parse as a decimal after trimming, so "
                // 12 " counts as a number.
                new BigDecimal(((String) value).trim());
                return false;
            } catch (NumberFormatException e) {
                return true;
            }
        }
        // Any other non-number type, such as Date, counts as text, so + concatenates it.
        return true;
    }

    private static BigDecimal toNumber(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // Numbers other than BigDecimal go through toString: Integer 7 gives 7, Double 0.1 gives
        // 0.1.
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    /**
     * 递归下降解析: expr := term (('+'|'-') term)*, term := unary (('*'|'/') unary)*,
     * unary := '-' unary | primary, primary := 数字 | 文本 | 字段 | '(' expr ')'
     */
    private static final class Parser {
        private final String text;
        /**
         * Index of the next unread character, shared by all the parse methods and reported in
         * error messages.
         */
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        /**
         * The whole text must be consumed: "a b" fails at position 2 with unexpected 'b'.
         */
        Node parse() {
            Node node = parseExpr();
            skipSpaces();
            if (pos < text.length()) {
                throw error("unexpected '" + text.charAt(pos) + "'");
            }
            return node;
        }

        /**
         * The loop builds a left-associative tree: "a - b - c" becomes (a - b) - c.
         */
        private Node parseExpr() {
            Node node = parseTerm();
            while (true) {
                skipSpaces();
                if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                    char operator = text.charAt(pos++);
                    node = new Binary(operator, node, parseTerm());
                } else {
                    return node;
                }
            }
        }

        /**
         * Parsed below expressions, so * and / bind tighter: "a + b * c" becomes a + (b * c).
         */
        private Node parseTerm() {
            Node node = parseUnary();
            while (true) {
                skipSpaces();
                if (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
                    char operator = text.charAt(pos++);
                    node = new Binary(operator, node, parseUnary());
                } else {
                    return node;
                }
            }
        }

        private Node parseUnary() {
            skipSpaces();
            // Unary minus recurses, so "--a" gives Negate(Negate(a)). A unary plus adds no node.
            if (pos < text.length() && text.charAt(pos) == '-') {
                pos++;
                return new Negate(parseUnary());
            }
            if (pos < text.length() && text.charAt(pos) == '+') {
                pos++;
                return parseUnary();
            }
            return parsePrimary();
        }

        private Node parsePrimary() {
            skipSpaces();
            // A missing operand, as in "a +", ends here.
            if (pos >= text.length()) {
                throw error("unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '(') {
                pos++;
                Node node = parseExpr();
                skipSpaces();
                if (pos >= text.length() || text.charAt(pos) != ')') {
                    throw error("missing ')'");
                }
                pos++;
                return node;
            }
            if (c == '\'' || c == '"') {
                // There are no escapes: the text ends at the next quote of the same kind, so
                // 'it"s' works.
                int end = text.indexOf(c, pos + 1);
                if (end < 0) {
                    throw error("unclosed text");
                }
                String value = text.substring(pos + 1, end);
                pos = end + 1;
                return new Literal(value);
            }
            // Digits and dots are taken greedily: ".5" parses, and "1.2.3" is scanned whole, then
            // BigDecimal throws NumberFormatException.
            if (Character.isDigit(c) || c == '.') {
                int start = pos;
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                    pos++;
                }
                return new Literal(new BigDecimal(text.substring(start, pos)));
            }
            // Names may contain dots and digits, so "a.b2" is one field path.
            if (Character.isLetter(c) || c == '_' || c == '$') {
                int start = pos;
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos))
                        || text.charAt(pos) == '_' || text.charAt(pos) == '$' || text.charAt(pos) == '.')) {
                    pos++;
                }
                return new Field(text.substring(start, pos));
            }
            // An operator in operand position, as in "*a", ends here.
            throw error("unexpected '" + c + "'");
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("Formula \"" + text + "\" at " + pos + ": " + message);
        }
    }

    @Override
    public String toString() {
        // Returns the raw text, which may be null.
        return formula;
    }
}
