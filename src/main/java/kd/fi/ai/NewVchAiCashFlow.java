/*
 * The cash flow setting of a voucher template entry: the list of cash flow conditions read, in
 * order, from the CashFlowCondit children of its NewCashflow XML element.
 */
package kd.fi.ai;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 凭证模板分录的现金流量设置, 含若干现金流量条件
 */
public class NewVchAiCashFlow {

    private final List<NewAiVchCashFlowCondit> cacshFlow = new ArrayList<>(2);

    public List<NewAiVchCashFlowCondit> getCacshFlow() {
        return cacshFlow;
    }

    static NewVchAiCashFlow fromElement(Element element) {
        NewVchAiCashFlow cashFlow = new NewVchAiCashFlow();
        for (Element conditElement : VCHTemplate.childElements(element, "CashFlowCondit")) {
            cashFlow.cacshFlow.add(NewAiVchCashFlowCondit.fromElement(conditElement));
        }
        return cashFlow;
    }
}
