/*
 * One voucher template entry with its account, cash flow and accounting dimension settings, each
 * read from its own child XML element and left null when the element is missing.
 */
package kd.fi.ai;

import org.w3c.dom.Element;

/**
 * 凭证模板分录: 科目取值设置、现金流量设置、核算维度设置; 未设置的部分为null
 */
public class VchTplEntry {

    private VchTplAcct acctsSet;

    private NewVchAiCashFlow newCashflow;

    private VchTplAsst asst;

    public VchTplAcct getAcctsSet() {
        return acctsSet;
    }

    public NewVchAiCashFlow getNewCashflow() {
        return newCashflow;
    }

    public VchTplAsst getAsst() {
        return asst;
    }

    static VchTplEntry fromElement(Element element) {
        VchTplEntry entry = new VchTplEntry();
        Element acctElement = VCHTemplate.childElement(element, "AcctsSet");
        if (acctElement != null) {
            entry.acctsSet = VchTplAcct.fromElement(acctElement);
        }
        Element cashFlowElement = VCHTemplate.childElement(element, "NewCashflow");
        if (cashFlowElement != null) {
            entry.newCashflow = NewVchAiCashFlow.fromElement(cashFlowElement);
        }
        Element asstElement = VCHTemplate.childElement(element, "Asst");
        if (asstElement != null) {
            entry.asst = VchTplAsst.fromElement(asstElement);
        }
        return entry;
    }
}
