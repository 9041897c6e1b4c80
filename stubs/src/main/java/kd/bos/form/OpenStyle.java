/*
 * Stand-in for the host platform's open style of a form: the show type and inline style.
 */
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;

    private String inlineStyleCss;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(String inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
