/*
 * Stand-in for the host platform's string field property that can be a primary key.
 */
package kd.bos.entity.property;

public class VarcharProp extends PKFieldProp {

    public VarcharProp() {
        setPropertyType(String.class);
    }
}
