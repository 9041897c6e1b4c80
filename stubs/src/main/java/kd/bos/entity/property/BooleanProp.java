/*
 * Stand-in for the host platform's check-box field property; the ORM stand-in stores it as '1'/'0'.
 */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp() {
        setPropertyType(Boolean.class);
        setDefaultValue(Boolean.FALSE);
    }
}
