/*
 * Stand-in for the host platform's simple field property: one value in one column.
 */
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.List;
import kd.bos.entity.filter.CompareType;

public class FieldProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {


    /** The filter control type a filter on this field uses. */
    public String getFilterControlType() {
        return "text";
    }

    /** The compare group of the field's filter. */
    public String getCompareGroupID() {
        return "0";
    }

    /** The compare types a filter on this field offers (id: the operator). */
    public List<CompareType> getCompareTypes() {
        return Arrays.asList(new CompareType("=", "等于"), new CompareType("!=", "不等于"), new CompareType("like", "包含"), new CompareType("not like", "不包含"));
    }
}
