/*
 * Stand-in for the host platform's measurement unit property: a base-data property referencing bd_measureunits.
 */
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {

    public UnitProp() {
        setBaseEntityId("bd_measureunits");
    }
}
