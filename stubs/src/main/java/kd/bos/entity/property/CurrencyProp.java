/*
 * Stand-in for the host platform's currency property: a base-data property referencing bd_currency.
 */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {

    public CurrencyProp() {
        setBaseEntityId("bd_currency");
    }
}
