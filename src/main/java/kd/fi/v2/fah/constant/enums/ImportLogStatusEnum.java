/*
 * Status codes of an import log: processing, succeeded or failed.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 导入日志状态
 */
public enum ImportLogStatusEnum {
    /**
     * 处理中
     */
    PROCESSING("0"),
    /**
     * 成功
     */
    SUCCEED("1"),
    /**
     * 失败
     */
    FAILED("2"),
    ;

    final String code;

    ImportLogStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
