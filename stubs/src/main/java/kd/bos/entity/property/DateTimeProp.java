/*
 * Stand-in for the host platform's date-time field property.
 */
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.List;
import kd.bos.entity.filter.CompareType;

public class DateTimeProp extends FieldProp {

    public DateTimeProp() {
        setPropertyType(java.util.Date.class);
    }

    /** The filter control type a filter on this field uses. */
    public String getFilterControlType() {
        return "date";
    }

    /** The compare group of the field's filter. */
    public String getCompareGroupID() {
        return "1";
    }

    /** The compare types a filter on this field offers (id: the operator). */
    public List<CompareType> getCompareTypes() {
        return Arrays.asList(new CompareType("=", "等于"), new CompareType("!=", "不等于"), new CompareType(">", "大于"), new CompareType(">=", "大于或等于"), new CompareType("<", "小于"), new CompareType("<=", "小于或等于"));
    }
}
