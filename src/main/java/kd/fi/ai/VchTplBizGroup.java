/*
 * A business group of a voucher template, holding the voucher entries read from its VchTplEntry
 * XML children in order.
 */
package kd.fi.ai;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 凭证模板的业务分组, 含若干凭证分录
 */
public class VchTplBizGroup {

    private final List<VchTplEntry> vchEntrys = new ArrayList<>(4);

    public List<VchTplEntry> getVchEntrys() {
        return vchEntrys;
    }

    static VchTplBizGroup fromElement(Element element) {
        VchTplBizGroup group = new VchTplBizGroup();
        for (Element entryElement : VCHTemplate.childElements(element, "VchTplEntry")) {
            group.vchEntrys.add(VchTplEntry.fromElement(entryElement));
        }
        return group;
    }
}
