/*
 * Pairs each public operator constant with one ConditionOperatorCodeEnum and converts in both
 * directions. Going forward, it returns the wrapped constant or its key. Going back, it matches a
 * numeric index against those keys.
 */
package kd.fi.v2.fah.dto.openapi.condition.enums;

import kd.fi.v2.fah.constant.enums.ConditionOperatorCodeEnum;

public enum OperatorType {

    EQUAL(ConditionOperatorCodeEnum.Equal),
    NOT_EQUAL(ConditionOperatorCodeEnum.Not_Equal),
    IN(ConditionOperatorCodeEnum.In),
    NOT_IN(ConditionOperatorCodeEnum.Not_In),
    IS_NULL(ConditionOperatorCodeEnum.IsNUll),
    IS_NOT_NULL(ConditionOperatorCodeEnum.IsNotNUll),
    FIELD_EQUAL(ConditionOperatorCodeEnum.FieldEqual),
    FIELD_NOT_EQUAL(ConditionOperatorCodeEnum.FieldNotEqual);

    private final ConditionOperatorCodeEnum fahEnum;

    OperatorType(ConditionOperatorCodeEnum fahEnum) {
        this.fahEnum = fahEnum;
    }

    public ConditionOperatorCodeEnum toConditionOperatorCodeEnum() {
        return fahEnum;
    }

    public String toFahKey() {
        return fahEnum.getKey();
    }

    public static OperatorType fromFahIndex(int index) {
        for (OperatorType value : values()) {
            // Compares against String.valueOf(index), so index 5 matches only a key exactly equal
            // to "5". If no operator matches, the method returns null.
            if (value.fahEnum.getKey().equals(String.valueOf(index))) {
                return value;
            }
        }
        return null;
    }
}
