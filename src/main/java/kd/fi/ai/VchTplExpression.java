/*
 * A template expression: the formula text, which the template stores as JSON.
 */
package kd.fi.ai;

import java.io.Serializable;

/**
 * 模板表达式: 保存为JSON的公式文本
 */
public class VchTplExpression implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 公式文本
     */
    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
