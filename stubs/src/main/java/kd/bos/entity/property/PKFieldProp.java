/*
 * Stand-in for the host platform's primary-key capable field property.
 */
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {

}
