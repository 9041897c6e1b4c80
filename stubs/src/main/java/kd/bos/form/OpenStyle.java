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

    /** Sets the inline style from a width and height, e.g. "width:960px;height:580px". */
    public void setInlineStyleCss(StyleCss styleCss) {
        this.inlineStyleCss = "width:" + styleCss.getWidth() + "px;height:" + styleCss.getHeight() + "px";
    }
}
