/*
 * A compiled mini script: the expression text with its syntax tree, evaluated in a javax.script
 * context with variables read from it by name. A recursive descent parser handles constants,
 * arithmetic, comparison, logic, conditions and a few functions, computing in BigDecimal; only the
 * text is serialised, and the tree is compiled again on first use.
 */
package kd.fi.v2.fah.scripts.engine.mini.ast.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import kd.fi.v2.fah.scripts.engine.mini.ast.enums.FahScriptASTNodeTypeEnum;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.nodes.BaseASTNode;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.nodes.VariableASTNode;

/**
 * 迷你脚本编译结果: 表达式文本及其抽象语法树, 在javax.script的上下文(ScriptContext)中求值, 变量按名称从上下文读取.
 * <p>
 * 语法: 数值、'文本'或"文本"、true/false/null、变量名(字母数字下划线点), 运算符 + - * / %,
 * 比较 == = != &lt;&gt; &gt; &gt;= &lt; &lt;=, 逻辑 &amp;&amp; || ! (and or not), 条件 a ? b : c, 括号,
 * 函数 if/iif(条件,真值,假值), isnull/nvl/coalesce(值...), abs, round(值[,位数]), max, min, concat.
 * 算术按BigDecimal计算, 空值按0参与算术; + 的任一侧为非数值文本时做文本拼接; 除数为0时结果为null.
 * <p>
 * 序列化时只保存表达式文本, 反序列化后在首次使用时重新编译.
 */
public class FahMiniScriptCompiledASTTree extends CompiledScript implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The expression text, from which root is rebuilt whenever root is null.
     */
    protected String script;
    /**
     * Transient, so Java serialisation does not write it. After deserialisation, the no-argument
     * constructor or setScript, it stays null until getRoot parses script again.
     */
    protected transient BaseASTNode root;

    /**
     * Leaves script null, so getRoot and eval throw ScriptException 'Empty script!' until
     * setScript supplies text.
     */
    public FahMiniScriptCompiledASTTree() {
    }

    /**
     * Used by compile to pair the text with the tree it has just parsed, so the first getRoot does
     * not parse again.
     */
    protected FahMiniScriptCompiledASTTree(String script, BaseASTNode root) {
        this.script = script;
        this.root = root;
    }

    /**
     * 编译表达式; 语法错误抛出ScriptException(含出错位置)
     */
    public static FahMiniScriptCompiledASTTree compile(String script) throws ScriptException {
        // Null, empty or whitespace-only text is rejected here, before any parsing.
        if (script == null || script.trim().isEmpty()) {
            throw new ScriptException("Empty script!");
        }
        // parseAll fails unless the whole text is consumed, so '1 2' is rejected rather than
        // compiled as 1.
        return new FahMiniScriptCompiledASTTree(script, new Parser(script).parseAll());
    }

    @Override
    public Object eval(ScriptContext context) throws ScriptException {
        try {
            // getRoot can itself throw ScriptException when the text does not compile.
            return getRoot().eval(context);
        } catch (IllegalArgumentException | ArithmeticException ex) {
            throw new ScriptException(ex.getMessage() + ", script: " + script);
        }
    }

    /**
     * 没有关联的脚本引擎
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public ScriptEngine getEngine() {
        return null;
    }

    /**
     * 按类型收集节点, 深度优先、按书写顺序
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseASTNode> List<T> collect_nodes(FahScriptASTNodeTypeEnum nodeType) {
        // Example: for a + b * a, collecting Variable gives [a, b, a]. Repeated names are kept.
        // The caller picks the element type, and the unchecked cast does not verify it.
        List<T> result = new LinkedList<>();
        visit_nodes(node -> node.getNodeType() == nodeType, node -> result.add((T) node));
        return result;
    }

    /**
     * 深度优先遍历全部节点, 满足条件的节点交给处理函数; 返回处理的节点数
     */
    public int visit_nodes(Predicate<BaseASTNode> filter, Consumer<BaseASTNode> consumer) {
        BaseASTNode rootNode;
        try {
            // getRoot throws a checked ScriptException, which this method's signature cannot pass
            // on, so text that does not compile surfaces as IllegalStateException.
            rootNode = getRoot();
        } catch (ScriptException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return visit(rootNode, filter, consumer);
    }

    protected static int visit(BaseASTNode node, Predicate<BaseASTNode> filter, Consumer<BaseASTNode> consumer) {
        // A null node ends that branch and counts nothing.
        if (node == null) {
            return 0;
        }
        int cnt = 0;
        // A null filter accepts every node. A node is handled before its children, so the
        // traversal is pre-order.
        if (filter == null || filter.test(node)) {
            consumer.accept(node);
            cnt++;
        }
        // Children come from getChildren in list order: the left operand before the right, and
        // arguments in call order.
        for (BaseASTNode child : node.getChildren()) {
            cnt += visit(child, filter, consumer);
        }
        return cnt;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public BaseASTNode getRoot() throws ScriptException {
        // Compiles lazily from script when the tree is missing, taking the root of a throwaway
        // compiled instance.
        if (root == null) {
            root = compile(script).root;
        }
        return root;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
        // Clearing root forces the next getRoot to parse the new text instead of keeping the old
        // tree.
        this.root = null;
    }

    @Override
    public String toString() {
        return "FahMiniScriptCompiledASTTree{" + script + '}';
    }

    // ================================================================================
    // nodes
    // ================================================================================

    static class ConstantNode extends BaseASTNode {
        /**
         * A BigDecimal, String or Boolean from a literal, or null for the null keyword.
         */
        final Object value;

        ConstantNode(Object value) {
            this.value = value;
        }

        @Override
        public FahScriptASTNodeTypeEnum getNodeType() {
            return FahScriptASTNodeTypeEnum.Constant;
        }

        @Override
        public Object eval(ScriptContext context) {
            return value;
        }
    }

    static class UnaryNode extends BaseASTNode {
        final String operator;
        final BaseASTNode operand;

        UnaryNode(String operator, BaseASTNode operand) {
            this.operator = operator;
            this.operand = operand;
        }

        @Override
        public FahScriptASTNodeTypeEnum getNodeType() {
            return FahScriptASTNodeTypeEnum.Unary_Operator;
        }

        @Override
        public List<BaseASTNode> getChildren() {
            return Collections.singletonList(operand);
        }

        @Override
        public Object eval(ScriptContext context) throws ScriptException {
            // The operand is always evaluated; the parser builds this node only with '!' or '-'.
            Object value = operand.eval(context);
            if ("!".equals(operator)) {
                // '!' returns a Boolean by the isTrue rules, so !'0' and !null are both true.
                return !isTrue(value);
            }
            // Any operator other than '!' negates numerically: -null is 0, and -'abc' throws
            // IllegalArgumentException.
            return toDecimal(value).negate();
        }
    }

    static class BinaryNode extends BaseASTNode {
        final String operator;
        final BaseASTNode left;
        final BaseASTNode right;

        BinaryNode(String operator, BaseASTNode left, BaseASTNode right) {
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        @Override
        public FahScriptASTNodeTypeEnum getNodeType() {
            return FahScriptASTNodeTypeEnum.Binary_Operator;
        }

        @Override
        public List<BaseASTNode> getChildren() {
            return Arrays.asList(left, right);
        }

        @Override
        public Object eval(ScriptContext context) throws ScriptException {
            switch (operator) {
                case "&&":
                    // && and || short-circuit: the right side is evaluated only when the left does
                    // not settle the result. The result is a Boolean, not one of the operands.
                    return isTrue(left.eval(context)) && isTrue(right.eval(context));
                case "||":
                    return isTrue(left.eval(context)) || isTrue(right.eval(context));
                default:
                    break;
            }
            // All remaining operators evaluate both sides, left first.
            Object l = left.eval(context);
            Object r = right.eval(context);
            switch (operator) {
                case "+":
                    // Concatenation happens only when a side is a String that is not a number:
                    // '12' + 3 is 15, 'a' + 3 is 'a3', '' + 3 is '3', and null + 'a' is 'a'.
                    if (isText(l) || isText(r)) {
                        return (l == null ? "" : l.toString()) + (r == null ? "" : r.toString());
                    }
                    // Otherwise both sides go through toDecimal, so null counts as 0: null + 5 is
                    // 5.
                    return toDecimal(l).add(toDecimal(r));
                case "-":
                    return toDecimal(l).subtract(toDecimal(r));
                case "*":
                    return toDecimal(l).multiply(toDecimal(r));
                case "/": {
                    // A zero or null divisor yields null instead of an ArithmeticException.
                    BigDecimal divisor = toDecimal(r);
                    if (divisor.signum() == 0) {
                        return null;
                    }
                    // The quotient is rounded HALF_UP to 10 decimals and trailing zeros are
                    // stripped: 10 / 4 is 2.5, 1 / 3 is 0.3333333333, 6 / 3 is 2. 100 / 1 is 1E+2
                    // in scientific form, because stripping also removes zeros of the integer
                    // part.
                    return toDecimal(l).divide(divisor, 10, RoundingMode.HALF_UP).stripTrailingZeros();
                }
                case "%": {
                    BigDecimal divisor = toDecimal(r);
                    // A BigDecimal remainder takes the sign of the dividend, so -7 % 3 is -1; a
                    // zero divisor gives null.
                    return divisor.signum() == 0 ? null : toDecimal(l).remainder(divisor);
                }
                case "==":
                    // Comparisons go through compare. '1' == 1.00 is true because both sides
                    // convert to numbers and compareTo ignores scale; null == null is also true.
                    return compare(l, r) == 0;
                case "!=":
                    return compare(l, r) != 0;
                case ">":
                    return compare(l, r) > 0;
                case ">=":
                    return compare(l, r) >= 0;
                case "<":
                    return compare(l, r) < 0;
                case "<=":
                    return compare(l, r) <= 0;
                default:
                    // Reached only for an operator the cases above do not handle. The parser
                    // creates only &&, ||, the arithmetic operators, and ==, !=, >, >=, <, <=.
                    throw new ScriptException("Unknown operator: " + operator);
            }
        }
    }

    static class ConditionNode extends BaseASTNode {
        final BaseASTNode condition;
        final BaseASTNode trueValue;
        final BaseASTNode falseValue;

        ConditionNode(BaseASTNode condition, BaseASTNode trueValue, BaseASTNode falseValue) {
            this.condition = condition;
            this.trueValue = trueValue;
            this.falseValue = falseValue;
        }

        @Override
        public FahScriptASTNodeTypeEnum getNodeType() {
            return FahScriptASTNodeTypeEnum.Condition;
        }

        @Override
        public List<BaseASTNode> getChildren() {
            return Arrays.asList(condition, trueValue, falseValue);
        }

        @Override
        public Object eval(ScriptContext context) throws ScriptException {
            // Only the chosen branch is evaluated, so the other branch may hold an expression that
            // would fail, such as arithmetic on text.
            return isTrue(condition.eval(context)) ? trueValue.eval(context) : falseValue.eval(context);
        }
    }

    static class FunctionNode extends BaseASTNode {
        final String name;
        final List<BaseASTNode> args;

        FunctionNode(String name, List<BaseASTNode> args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public FahScriptASTNodeTypeEnum getNodeType() {
            return FahScriptASTNodeTypeEnum.Function;
        }

        @Override
        public List<BaseASTNode> getChildren() {
            return args;
        }

        @Override
        public Object eval(ScriptContext context) throws ScriptException {
            switch (name) {
                case "if":
                case "iif":
                    // parseFunction has checked that if and iif have exactly three arguments, so
                    // indexes 0 to 2 exist. As with ?:, only the chosen branch is evaluated.
                    return isTrue(args.get(0).eval(context)) ? args.get(1).eval(context) : args.get(2).eval(context);
                case "isnull":
                case "nvl":
                case "coalesce": {
                    // Returns the first non-null argument and evaluates no further. An empty
                    // string counts as a value, so nvl(null, '', 5) gives ''.
                    for (BaseASTNode arg : args) {
                        Object value = arg.eval(context);
                        if (value != null) {
                            return value;
                        }
                    }
                    return null;
                }
                case "abs":
                    // abs of null is 0, because toDecimal maps null to 0.
                    return toDecimal(args.get(0).eval(context)).abs();
                case "round": {
                    // The optional second argument is truncated to an int; without it the scale is
                    // 0. round(2.345, 2) is 2.35, round(1.5) is 2, and round(2.5, 0.9) is 3.
                    int scale = args.size() > 1 ? toDecimal(args.get(1).eval(context)).intValue() : 0;
                    return toDecimal(args.get(0).eval(context)).setScale(scale, RoundingMode.HALF_UP);
                }
                case "max":
                case "min": {
                    Object result = null;
                    for (BaseASTNode arg : args) {
                        Object value = arg.eval(context);
                        // Nulls are skipped, and the winning argument is returned as evaluated,
                        // not converted. max(3, '10') is the text '10' because compare sees two
                        // numbers; max(null, null) is null.
                        if (value != null && (result == null
                                || ("max".equals(name) ? compare(value, result) > 0 : compare(value, result) < 0))) {
                            result = value;
                        }
                    }
                    return result;
                }
                case "concat": {
                    // Null arguments are left out and the others are appended by toString, so
                    // concat(1.50, null, 'x') gives '1.50x'.
                    StringBuilder sb = new StringBuilder();
                    for (BaseASTNode arg : args) {
                        Object value = arg.eval(context);
                        if (value != null) {
                            sb.append(value);
                        }
                    }
                    return sb.toString();
                }
                default:
                    // Trees built by the parser do not reach this: argRange, checked at parse
                    // time, knows exactly the names handled above.
                    throw new ScriptException("Unknown function: " + name);
            }
        }

        /**
         * 函数的参数个数范围 [最少, 最多], 最多为-1表示不限
         */
        static int[] argRange(String name) {
            // parseFunction uses this both to recognise a name (null means unknown) and to check
            // the argument count, so its names must match the cases in eval.
            switch (name) {
                case "if":
                case "iif":
                    return new int[]{3, 3};
                case "abs":
                    return new int[]{1, 1};
                case "round":
                    return new int[]{1, 2};
                case "isnull":
                case "nvl":
                case "coalesce":
                case "max":
                case "min":
                case "concat":
                    return new int[]{1, -1};
                default:
                    return null;
            }
        }
    }

    // ================================================================================
    // value helpers
    // ================================================================================

    static boolean isText(Object value) {
        // Only a String can be text. A String that parses as a number, such as ' 12 ', is not
        // text, while a blank String is, because toDecimalOrNull returns null for it.
        if (!(value instanceof String)) {
            return false;
        }
        return toDecimalOrNull(value) == null;
    }

    static boolean isTrue(Object value) {
        if (value == null) {
            // Null is false, Booleans are taken as they are, and numbers are true when non-zero.
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return toDecimal(value).signum() != 0;
        }
        // Any other value is false only when its trimmed text is empty, '0', or 'false' in any
        // case; '0.0' and 'no' are true.
        String text = value.toString().trim();
        return !text.isEmpty() && !"0".equals(text) && !"false".equalsIgnoreCase(text);
    }

    static BigDecimal toDecimalOrNull(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            // Returned as is, keeping its scale.
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            // Other Numbers go through their decimal text, so Double 0.1 becomes exactly 0.1. A
            // NaN or infinite Double makes the BigDecimal constructor throw NumberFormatException
            // here, which eval reports as ScriptException.
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            // Booleans count as 1 or 0, so true + 1 is 2 and true == 1 is true.
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // Any other object is judged by its trimmed toString; text that does not parse yields null
        // rather than an exception.
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * 参与算术的数值: 空值及空文本为0, 不是数值的文本抛出异常
     */
    static BigDecimal toDecimal(Object value) {
        // Blank text counts as 0 without parsing. A non-blank value that is not a number throws,
        // and eval turns that into ScriptException.
        if (value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
            return BigDecimal.ZERO;
        }
        BigDecimal result = toDecimalOrNull(value);
        if (result == null) {
            throw new IllegalArgumentException("Not a number: " + value);
        }
        return result;
    }

    /**
     * 比较两个值: 都可转为数值时按数值, 都是日期时按时间, 否则按文本; null最小
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object l, Object r) {
        if (l == null || r == null) {
            // Null sorts below everything and equals only null.
            return l == null ? (r == null ? 0 : -1) : 1;
        }
        BigDecimal ld = toDecimalOrNull(l);
        BigDecimal rd = toDecimalOrNull(r);
        // Numeric comparison applies whenever both sides convert, including numeric text and
        // Booleans. So '9' < '10' is true here, though '9' sorts after '10' as text.
        if (ld != null && rd != null) {
            return ld.compareTo(rd);
        }
        if (l instanceof Date && r instanceof Date) {
            return ((Date) l).compareTo((Date) r);
        }
        // Comparables of the same class, such as two non-numeric Strings, use their natural order.
        // Mixed types fall back to comparing toString texts, for example a Date against text.
        if (l instanceof Comparable && l.getClass() == r.getClass()) {
            return ((Comparable) l).compareTo(r);
        }
        return l.toString().compareTo(r.toString());
    }

    // ================================================================================
    // parser
    // ================================================================================

    /**
     * 递归下降解析器
     */
    static class Parser {
        /**
         * src is the full text and pos is the cursor into it. Each parse method starts reading at
         * pos and leaves pos after what it consumed.
         */
        final String src;
        int pos;

        Parser(String src) {
            this.src = src;
        }

        BaseASTNode parseAll() throws ScriptException {
            // Trailing text after a complete expression is an error: for 'a b' this reports 'b' at
            // position 3.
            BaseASTNode node = parseExpression();
            skipSpaces();
            if (pos < src.length()) {
                throw error("Unexpected character '" + src.charAt(pos) + "'");
            }
            return node;
        }

        /**
         * This is the lowest precedence level. The chain below runs ?:, or, and, equality,
         * comparison, additive, multiplicative, unary, primary, each level calling the next
         * tighter one.
         */
        BaseASTNode parseExpression() throws ScriptException {
            BaseASTNode condition = parseOr();
            if (accept("?")) {
                // Both branches are full expressions, so a ? b : c ? d : e groups as a ? b : (c ?
                // d : e).
                BaseASTNode trueValue = parseExpression();
                expect(":");
                BaseASTNode falseValue = parseExpression();
                return new ConditionNode(condition, trueValue, falseValue);
            }
            return condition;
        }

        BaseASTNode parseOr() throws ScriptException {
            BaseASTNode node = parseAnd();
            // The symbol and word forms build the same '||' node, left-associatively. acceptWord
            // needs a word boundary, so a following variable named order is not read as or.
            while (accept("||") || acceptWord("or")) {
                node = new BinaryNode("||", node, parseAnd());
            }
            return node;
        }

        BaseASTNode parseAnd() throws ScriptException {
            BaseASTNode node = parseEquality();
            // The same applies to && and the word and. And binds tighter than or, so a or b and c
            // is a or (b and c).
            while (accept("&&") || acceptWord("and")) {
                node = new BinaryNode("&&", node, parseEquality());
            }
            return node;
        }

        BaseASTNode parseEquality() throws ScriptException {
            BaseASTNode node = parseComparison();
            while (true) {
                // '==' must be tried before '='. Both '!=' and '<>' give '!='. A single '=' also
                // means equality, so a = 1 is a test, not an assignment.
                if (accept("==")) {
                    node = new BinaryNode("==", node, parseComparison());
                } else if (accept("!=") || accept("<>")) {
                    node = new BinaryNode("!=", node, parseComparison());
                } else if (accept("=")) {
                    node = new BinaryNode("==", node, parseComparison());
                } else {
                    return node;
                }
            }
        }

        BaseASTNode parseComparison() throws ScriptException {
            BaseASTNode node = parseAdditive();
            while (true) {
                String op;
                // Two-character operators are tried first, so '>=' is not read as '>' followed by
                // '='. A '<' followed by '>' is left to parseEquality as not-equal.
                if (peek(">=") || peek("<=")) {
                    op = src.substring(pos, pos + 2);
                    pos += 2;
                } else if (peek(">") || (peek("<") && !peek("<>"))) {
                    op = src.substring(pos, pos + 1);
                    pos += 1;
                } else {
                    return node;
                }
                // Comparisons chain left to right: 1 < 2 < 3 compares the Boolean true with 3,
                // which compare treats as 1 < 3, giving true.
                node = new BinaryNode(op, node, parseAdditive());
            }
        }

        BaseASTNode parseAdditive() throws ScriptException {
            BaseASTNode node = parseMultiplicative();
            while (true) {
                // Left-associative: 10 - 3 - 2 builds (10 - 3) - 2, giving 5.
                if (accept("+")) {
                    node = new BinaryNode("+", node, parseMultiplicative());
                } else if (accept("-")) {
                    node = new BinaryNode("-", node, parseMultiplicative());
                } else {
                    return node;
                }
            }
        }

        BaseASTNode parseMultiplicative() throws ScriptException {
            BaseASTNode node = parseUnary();
            while (true) {
                // The same holds for *, / and %: 8 / 2 * 2 is 8.
                if (accept("*")) {
                    node = new BinaryNode("*", node, parseUnary());
                } else if (accept("/")) {
                    node = new BinaryNode("/", node, parseUnary());
                } else if (accept("%")) {
                    node = new BinaryNode("%", node, parseUnary());
                } else {
                    return node;
                }
            }
        }

        BaseASTNode parseUnary() throws ScriptException {
            // Unary minus binds tighter than * and can nest: --3 is 3, and -2 * 3 is (-2) * 3. A
            // unary + is dropped without building a node.
            if (accept("-")) {
                return new UnaryNode("-", parseUnary());
            }
            if (accept("+")) {
                return parseUnary();
            }
            // A '!' followed by '=' is left to the comparison levels, and not needs a word
            // boundary, so a variable named notes stays a variable.
            if ((peek("!") && !peek("!=")) || peekWord("not")) {
                // Consumes whichever form peek found.
                if (!accept("!")) {
                    acceptWord("not");
                }
                return new UnaryNode("!", parseUnary());
            }
            return parsePrimary();
        }

        BaseASTNode parsePrimary() throws ScriptException {
            skipSpaces();
            if (pos >= src.length()) {
                throw error("Unexpected end of script");
            }
            char ch = src.charAt(pos);
            // Parentheses restart parsing at the lowest precedence and must be closed.
            if (ch == '(') {
                pos++;
                BaseASTNode node = parseExpression();
                expect(")");
                return node;
            }
            // Either quote character starts a text literal, which ends at the same quote
            // character.
            if (ch == '\'' || ch == '"') {
                return new ConstantNode(readString(ch));
            }
            // A number starts with a digit, or a dot followed by a digit, and takes only digits
            // and dots: no sign, exponent or letters. '1.2.3' fails as an invalid number reported
            // at its start. The BigDecimal keeps the written scale, so 1.50 stays 1.50.
            if (Character.isDigit(ch) || (ch == '.' && pos + 1 < src.length() && Character.isDigit(src.charAt(pos + 1)))) {
                int start = pos;
                while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) {
                    pos++;
                }
                try {
                    return new ConstantNode(new BigDecimal(src.substring(start, pos)));
                } catch (NumberFormatException ex) {
                    pos = start;
                    throw error("Invalid number");
                }
            }
            // Identifiers may contain dots, so entry.amount is one variable name. A following '('
            // makes the word a function call with a lower-cased name, so ROUND(x) works. true,
            // false and null match in any case; any other word becomes a variable with its case
            // kept.
            if (isIdentStart(ch)) {
                int start = pos;
                while (pos < src.length() && isIdentPart(src.charAt(pos))) {
                    pos++;
                }
                String word = src.substring(start, pos);
                String lower = word.toLowerCase(Locale.ROOT);
                if (accept("(")) {
                    return parseFunction(lower, start);
                }
                switch (lower) {
                    case "true":
                        return new ConstantNode(Boolean.TRUE);
                    case "false":
                        return new ConstantNode(Boolean.FALSE);
                    case "null":
                        return new ConstantNode(null);
                    default:
                        return new VariableASTNode(word);
                }
            }
            // Anything else, such as '#' or a stray ')', fails with its position.
            throw error("Unexpected character '" + ch + "'");
        }

        BaseASTNode parseFunction(String name, int start) throws ScriptException {
            int[] range = FunctionNode.argRange(name);
            if (range == null) {
                // The cursor moves back to the start of the name, so the error points at the
                // function name rather than past its '('.
                pos = start;
                throw error("Unknown function '" + name + "'");
            }
            List<BaseASTNode> args = new ArrayList<>(4);
            // An empty argument list is parsed but then fails the count check, because every known
            // function needs at least one argument.
            if (!accept(")")) {
                do {
                    args.add(parseExpression());
                } while (accept(","));
                expect(")");
            }
            // Example: round(1, 2, 3) has 3 arguments against a maximum of 2 and is rejected; a
            // maximum of -1 means no limit.
            if (args.size() < range[0] || (range[1] >= 0 && args.size() > range[1])) {
                pos = start;
                throw error("Wrong argument count for function '" + name + "'");
            }
            return new FunctionNode(name, args);
        }

        String readString(char quote) throws ScriptException {
            // start keeps the index of the opening quote for error reports, and pos moves past it.
            int start = pos++;
            StringBuilder sb = new StringBuilder();
            while (pos < src.length()) {
                char ch = src.charAt(pos++);
                if (ch == quote) {
                    // 两个连续引号表示引号本身
                    if (pos < src.length() && src.charAt(pos) == quote) {
                        sb.append(quote);
                        pos++;
                        continue;
                    }
                    return sb.toString();
                }
                sb.append(ch);
            }
            // With no closing quote, the error points at the opening quote.
            pos = start;
            throw error("Unterminated string");
        }

        static boolean isIdentStart(char ch) {
            return Character.isLetter(ch) || ch == '_' || ch == '$';
        }

        static boolean isIdentPart(char ch) {
            // A dot can be part of an identifier but cannot start one.
            return Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '.';
        }

        void skipSpaces() {
            while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
                pos++;
            }
        }

        /**
         * peek skips whitespace before looking, and leaves pos after that whitespace even when the
         * token does not match.
         */
        boolean peek(String token) {
            skipSpaces();
            return src.startsWith(token, pos);
        }

        boolean accept(String token) {
            if (peek(token)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        boolean peekWord(String word) {
            skipSpaces();
            int end = pos + word.length();
            // Matches the word in any case when it is followed by the end of text or a
            // non-identifier character: NOT(a) matches not, and notice does not.
            return src.regionMatches(true, pos, word, 0, word.length())
                    && (end >= src.length() || !isIdentPart(src.charAt(end)));
        }

        boolean acceptWord(String word) {
            if (peekWord(word)) {
                pos += word.length();
                return true;
            }
            return false;
        }

        void expect(String token) throws ScriptException {
            if (!accept(token)) {
                throw error("'" + token + "' expected");
            }
        }

        ScriptException error(String message) {
            return new ScriptException(message + " at position " + (pos + 1) + ": " + src, null, 1, pos + 1);
        }
    }
}
