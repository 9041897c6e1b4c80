/*
 * Stand-in for the host platform's result status of an accounting hub service call.
 */
package kd.bos.ext.fi.ai.v2.fah.service.enums;

public enum FahServiceResultStatusEnum implements IFahCodeEnum<String> {
    NotStarted("0"),
    Running("2"),
    Success("4"),
    Failed("8"),
    ;

    private final String code;

    FahServiceResultStatusEnum(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
