/*
 * A simple value set: one row of values in column order.
 */
package kd.fi.v2.fah.models.valueset;

/**
 * 简单值集: one row of values in column order.
 */
public interface IBaseSimpleValueSet {

    Object[] getValues();
}
