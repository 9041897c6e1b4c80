/*
 * Stand-in for the host platform's date-time field property.
 */
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

    public DateTimeProp() {
        setPropertyType(java.util.Date.class);
    }
}
