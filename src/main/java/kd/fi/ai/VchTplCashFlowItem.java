/*
 * The cash flow item setting of a voucher template, read from a Cashflow XML element: the source
 * type (such as "mapping") and the mapping ids for the main and the supplementary cash flow item.
 */
package kd.fi.ai;

import org.w3c.dom.Element;

/**
 * 现金流量项目取值设置: 取值来源类型(如 mapping 表示按基础资料映射取值), 主表及附表项目的映射ID
 */
public class VchTplCashFlowItem {

    private String sourcetype;

    private long fieldmappingid;

    private long supmappingid;

    public String getSourcetype() {
        return sourcetype;
    }

    public long getFieldmappingid() {
        return fieldmappingid;
    }

    public long getSupmappingid() {
        return supmappingid;
    }

    static VchTplCashFlowItem fromElement(Element element) {
        VchTplCashFlowItem item = new VchTplCashFlowItem();
        item.sourcetype = element.getAttribute("sourcetype");
        item.fieldmappingid = VCHTemplate.longAttr(element, "fieldmappingid");
        item.supmappingid = VCHTemplate.longAttr(element, "supmappingid");
        return item;
    }
}
