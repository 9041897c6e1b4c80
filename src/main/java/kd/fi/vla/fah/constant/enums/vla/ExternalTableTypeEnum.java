/*
 * Maps external table type codes "0", "1" and "2" to constants and back through getCode.
 */
package kd.fi.vla.fah.constant.enums.vla;

public enum ExternalTableTypeEnum {


    INNER_TABLE("0"),
    FIXED_DIM_TABLE("1"),
    DYNAMIC_DIM_TABLE("2")
    ;


    private final String code;
    ExternalTableTypeEnum(String code){
        this.code = code;
    }
    public String getCode() {
        return code;
    }

    public static ExternalTableTypeEnum parse(String code){
        if (code == null) {
            return null;
        }
        // Matching is exact with no trimming, so " 1" gives null, as do null and unknown codes.
        switch (code){
            case "0":  return INNER_TABLE;
            case "1":   return FIXED_DIM_TABLE;
            case "2":   return DYNAMIC_DIM_TABLE;
            default:    return null;
        }
    }




}
