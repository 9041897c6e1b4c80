/*
 * Stand-in for the host platform's amount field property (a decimal).
 */
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {

}
