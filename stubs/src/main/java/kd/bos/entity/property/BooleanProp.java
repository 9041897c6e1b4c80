/*
 * Stand-in for the host platform's check-box field property; the ORM stand-in stores it as '1'/'0'.
 */
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.List;
import kd.bos.entity.filter.CompareType;

public class BooleanProp extends FieldProp {

    public BooleanProp() {
        setPropertyType(Boolean.class);
        setDefaultValue(Boolean.FALSE);
    }

    /** The filter control type a filter on this field uses. */
    public String getFilterControlType() {
        return "checkbox";
    }

    /** The compare group of the field's filter. */
    public String getCompareGroupID() {
        return "2";
    }

    /** The compare types a filter on this field offers (id: the operator). */
    public List<CompareType> getCompareTypes() {
        return Arrays.asList(new CompareType("=", "等于"), new CompareType("!=", "不等于"));
    }
}
