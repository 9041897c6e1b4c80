/*
 * Maps transfer direction codes to constants, accepting any object and reading its text form
 * case-insensitively.
 */
package kd.fi.vla.fah.constant.enums.vla;

import java.util.Locale;

/**
 * 传输方向枚举定义
 */
public enum VLATransDirectionEnum {
      Left_Only("l")
    , Right_Only("r")
    , Both_Left_Right("lr")
    , Trans_In_Only("in")
    , Trans_Out_Only("out")
    , Trans_Bidirectional("bio")
    ;

    String code;
    VLATransDirectionEnum(String code){
        this.code = code;
    }


    public String getCode() {
        return code;
    }


    public static VLATransDirectionEnum parse(Object code){
        if(code == null){
            return null;
        }

        // The text is lower-cased with Locale.ROOT and trimmed, so " LR " gives Both_Left_Right.
        // "b" is an extra alias for the same constant that getCode never returns; null or unknown
        // input gives null.
        switch (code.toString().toLowerCase(Locale.ROOT).trim()) {
            case "l":   return Left_Only;
            case "r":   return Right_Only;
            case "b":
            case "lr":   return Both_Left_Right;
            case "in":   return Trans_In_Only;
            case "out":   return Trans_Out_Only;
            case "bio":   return Trans_Bidirectional;
            default: return null;
        }
    }

}
