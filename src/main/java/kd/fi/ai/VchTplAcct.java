/*
 * The account setting of a voucher template entry, read from its AcctsSet XML element: the source
 * type (such as "mapping") and the id of the mapping the account is taken through.
 */
package kd.fi.ai;

import org.w3c.dom.Element;

/**
 * 凭证模板分录的科目取值设置: 取值来源类型(如 mapping 表示按科目类型映射取值)及映射ID
 */
public class VchTplAcct {

    private String sourcetype;

    private long mappingid;

    public String getSourcetype() {
        return sourcetype;
    }

    public long getMappingid() {
        return mappingid;
    }

    static VchTplAcct fromElement(Element element) {
        VchTplAcct acct = new VchTplAcct();
        acct.sourcetype = element.getAttribute("sourcetype");
        acct.mappingid = VCHTemplate.longAttr(element, "mappingid");
        return acct;
    }
}
