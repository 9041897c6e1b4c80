/*
 * Maps async task type codes to constants; parse trims its input and returns null for a null or
 * unknown code.
 */
package kd.fi.vla.fah.constant.enums.schedule;

public enum  FahAsyncTaskTypeEnums {
    EXT_DATA_IMPORT("0");

    String code;
    FahAsyncTaskTypeEnums(String code){
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static FahAsyncTaskTypeEnums parse(String code){
        if(code == null){
            return null;
        }

        switch (code.trim()){
            case "0": return EXT_DATA_IMPORT;
            default: return null;
        }

    }
}
