/*
 * Maps the integer storage-mode codes 0 to 2 to constants, exposing each code as an Integer and as
 * a string.
 */
package kd.fi.vla.fah.constant.enums.vla;

import kd.bos.ext.fi.ai.v2.fah.service.enums.IFahCodeEnum;

public enum VLABasePropValueStoreModeEnum implements IFahCodeEnum<Integer> {
      RAW_VALUE(0)
    , NUMBER_CODE(1)
    , DISPLAY_NAME(2)
    ;

    final int code;

    VLABasePropValueStoreModeEnum(int code){
        this.code = code;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    /**
     * Gives the same text that parse accepts, so parse(m.getCodeStr()) returns m.
     */
    public String getCodeStr() {
        return String.valueOf(code);
    }

    public static VLABasePropValueStoreModeEnum parse(String code){
        if(code == null){
            return null;
        }

        // Matching is exact with no trimming; null or unknown text gives null.
        switch (code) {
            case "0":   return RAW_VALUE;
            case "1":   return NUMBER_CODE;
            case "2":   return DISPLAY_NAME;
            default: return null;
        }
    }

}
