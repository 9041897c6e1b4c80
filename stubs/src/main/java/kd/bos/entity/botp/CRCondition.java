/*
 * Stand-in for the host platform's conversion-rule condition: an expression text and its
 * description, stored as JSON.
 */
package kd.bos.entity.botp;

public class CRCondition {

    private String expression;

    private String exprDesc;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }
}
