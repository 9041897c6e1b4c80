/*
 * Declares only two constants, CONSTANT and FIELD, with no data attached.
 */
package kd.fi.v2.fah.dto.openapi.condition.enums;

public enum ValueType {

    CONSTANT,
    FIELD
}
