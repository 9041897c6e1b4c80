/*
 * One cash flow condition of a voucher template entry, read from its CashFlowCondit XML element.
 * It holds the cash flow item setting applied when the condition holds, or null when none is set.
 */
package kd.fi.ai;

import org.w3c.dom.Element;

/**
 * 现金流量条件: 满足条件时的现金流量项目取值设置; 未设置时为null
 */
public class NewAiVchCashFlowCondit {

    private VchTplCashFlowItem cashflow;

    public VchTplCashFlowItem getCashflow() {
        return cashflow;
    }

    static NewAiVchCashFlowCondit fromElement(Element element) {
        NewAiVchCashFlowCondit condit = new NewAiVchCashFlowCondit();
        Element itemElement = VCHTemplate.childElement(element, "Cashflow");
        if (itemElement != null) {
            condit.cashflow = VchTplCashFlowItem.fromElement(itemElement);
        }
        return condit;
    }
}
