/*
 * Declares six value set type constants, with no codes or methods.
 */
package kd.fi.v2.fah.dto.openapi.condition.enums;

public enum ValueSetType {

    CONSTANT,
    FIELD,
    REF_FIELD,
    FORMULA,
    ASSISTANT,
    MAPPING
}
