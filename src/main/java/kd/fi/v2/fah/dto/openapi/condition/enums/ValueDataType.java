/*
 * Declares six value data type constants, with no fields or methods.
 */
package kd.fi.v2.fah.dto.openapi.condition.enums;

public enum ValueDataType {

    STRING,
    NUMBER,
    DATE,
    BOOLEAN,
    BASEDATA,
    ASSISTANT
}
