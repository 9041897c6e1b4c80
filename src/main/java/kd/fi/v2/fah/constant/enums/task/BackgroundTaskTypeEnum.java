/*
 * Background task types, with the code saved in the background task log.
 */
package kd.fi.v2.fah.constant.enums.task;

/**
 * 后台任务类型; code 为后台任务日志中保存的任务类型编码
 */
public enum BackgroundTaskTypeEnum {
    /**
     * 生成事件(通用)
     */
    Common_Create_Event("1"),
    /**
     * 反冲总账凭证及会计分录(根任务)
     */
    Reverse_GL_And_AcctJE_RootTask("2"),
    /**
     * 会计分录合并生成接口凭证
     */
    XLA_To_InterfaceVoucher_Task("3"),
    /**
     * 接口凭证推送总账
     */
    InterfaceVoucher_PushTo_GL_Task("4"),
    ;

    private final String code;

    BackgroundTaskTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
