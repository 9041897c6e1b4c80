/*
 * Wraps each FahMulConditionUsageEnum constant in a public usage type and exposes the wrapped
 * constant and its code. It resolves a code back to a usage type by scanning every value.
 */
package kd.fi.v2.fah.dto.openapi.condition.enums;

import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionUsageEnum;

public enum UsageType {

    BILL_FIELD(FahMulConditionUsageEnum.BILL_FIELD),
    ACCOUNT_RULE(FahMulConditionUsageEnum.ACCOUNT_RULE),
    REVERSE_ADD_ASST(FahMulConditionUsageEnum.REVERSE_ADD_ASST),
    EVT_LINE_CONDITION(FahMulConditionUsageEnum.EVT_LINE_CONDITION),
    DISPATCH_SCHEME(FahMulConditionUsageEnum.DISPATCH_SCHEME),
    EVT_RULE_BIZ_DIM(FahMulConditionUsageEnum.EVT_RULE_BIZ_DIM);

    private final FahMulConditionUsageEnum fahEnum;

    UsageType(FahMulConditionUsageEnum fahEnum) {
        this.fahEnum = fahEnum;
    }

    public FahMulConditionUsageEnum toFahMulConditionUsageEnum() {
        return fahEnum;
    }

    public String toFahCode() {
        return fahEnum.getCode();
    }

    public static UsageType fromFahCode(String code) {
        // Null or empty codes return null before the scan, and unknown codes also return null, so
        // callers must handle null in both cases.
        if (code == null || code.isEmpty()) return null;
        for (UsageType value : values()) {
            if (value.fahEnum.getCode().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
