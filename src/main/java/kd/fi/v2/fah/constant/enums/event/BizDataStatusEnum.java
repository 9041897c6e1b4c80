/*
 * Assembly status of the business data of accounting events; the codes follow the task status
 * codes (new, processing, success, not needed, failure).
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 会计事件的业务数据(业务事件分组数据)组装状态, codes follow the task status codes.
 */
public enum BizDataStatusEnum {
    /**
     * 待组装
     */
    NEW("0"),
    /**
     * 组装中
     */
    PROCESSING("2"),
    /**
     * 组装完成
     */
    SUCCESS("4"),
    /**
     * 无需组装
     */
    NO_NEED("6"),
    /**
     * 组装失败
     */
    FAILURE("8"),
    ;

    final String code;

    BizDataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
