/*
 * Maps each entry type to a fixed string code and looks one up by that code.
 */
package kd.fi.v2.fah.dto.openapi.condition.enums;

public enum EntryType {

    NORMAL("0"),
    DEFAULT("1");

    private final String fahCode;

    EntryType(String fahCode) {
        this.fahCode = fahCode;
    }

    public String toFahCode() {
        return fahCode;
    }

    /**
     * Scans values() in order: "0" gives NORMAL, "1" gives DEFAULT, and null or any other code
     * gives null.
     */
    public static EntryType fromFahCode(String fahCode) {
        if (fahCode == null) return null;
        for (EntryType value : values()) {
            if (value.fahCode.equals(fahCode)) {
                return value;
            }
        }
        return null;
    }
}
