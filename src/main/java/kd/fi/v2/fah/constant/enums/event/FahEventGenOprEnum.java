/*
 * Event generation operations, whose code is stored as the request task type; each tells whether
 * its vouchers are to be merged and pushed to the general ledger.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 会计事件生成操作(请求任务类型); the code is stored as the request task type.
 */
public enum FahEventGenOprEnum {
    /**
     * 生成会计事件(正式事件与会计分录; 由传递总账的请求合并推送)
     */
    CREATE_EVENT("1", false),
    /**
     * 生成暂存事件
     */
    CREATE_TMP_EVENT("2", false),
    /**
     * 预览接口凭证
     */
    PREVIEW_INTERFACE_VOUCHER("3", true),
    /**
     * 冲销总账凭证及会计分录事件
     */
    REVERSE_GL_XLA_EVENT("4", false),
    /**
     * 传递总账
     */
    DELIVER_GL("5", true),
    /**
     * 总账过账同步事件
     */
    GL_POST_SYNC_EVENT("A", false),
    /**
     * 总账反过账同步事件
     */
    GL_REVERSE_POST_SYNC_EVENT("B", false),
    ;

    private final String code;

    private final boolean needPostToGL;

    FahEventGenOprEnum(String code, boolean needPostToGL) {
        this.code = code;
        this.needPostToGL = needPostToGL;
    }

    public String getCode() {
        return code;
    }

    /**
     * 是否需要合并凭证并推送总账
     */
    public boolean isNeedPostToGL() {
        return needPostToGL;
    }

    /**
     * The operation of the code, or null for an unknown code.
     */
    public static FahEventGenOprEnum byCode(String code) {
        for (FahEventGenOprEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
