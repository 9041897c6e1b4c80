/*
 * The accounting dimension setting of a voucher template entry: one value mapping per ItemClassMap
 * XML child, each carrying its dimension mapping id.
 */
package kd.fi.ai;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 凭证模板分录的核算维度设置, 含各核算维度的取值映射
 */
public class VchTplAsst {

    private final List<AbstractVchTplItemMap> itemClassMaps = new ArrayList<>(4);

    public List<AbstractVchTplItemMap> getItemClassMaps() {
        return itemClassMaps;
    }

    static VchTplAsst fromElement(Element element) {
        VchTplAsst asst = new VchTplAsst();
        for (Element mapElement : VCHTemplate.childElements(element, "ItemClassMap")) {
            asst.itemClassMaps.add(new VchTplItemClassMap(VCHTemplate.longAttr(mapElement, "asstdimmapid")));
        }
        return asst;
    }
}
