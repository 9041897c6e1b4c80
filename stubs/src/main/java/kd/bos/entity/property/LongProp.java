/*
 * Stand-in for the host platform's long integer field property (also the kind of a long primary key).
 */
package kd.bos.entity.property;

public class LongProp extends PKFieldProp {

    public LongProp() {
        setPropertyType(Long.class);
        setDefaultValue(0L);
    }
}
