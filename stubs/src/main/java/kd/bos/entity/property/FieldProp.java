/*
 * Stand-in for the host platform's simple field property: one value in one column.
 */
package kd.bos.entity.property;

public class FieldProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {

}
