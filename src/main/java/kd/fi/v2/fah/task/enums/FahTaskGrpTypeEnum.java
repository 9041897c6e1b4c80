/*
 * The group types of data process tasks with their codes: bill data root task, event to XLA, XLA to
 * interface voucher, push to general ledger, event business data, and reversal.
 */
package kd.fi.v2.fah.task.enums;

/**
 * 数据处理任务的分组类型; code 为任务分组的编码
 */
public enum FahTaskGrpTypeEnum {
    /**
     * 单据生成会计要素(根任务)
     */
    Process_BillData_Root_TaskGrp("1"),
    /**
     * 事件生成会计分录
     */
    Event_To_XLA_TaskGrp("2"),
    /**
     * 会计分录合并生成接口凭证
     */
    XLA_To_InterfaceVoucher_TaskGrp("3"),
    /**
     * 接口凭证推送总账
     */
    InterfaceVoucher_PushTo_GL_TaskGrp("4"),
    /**
     * 生成事件业务数据
     */
    Build_EvtBizData_TaskGrp("5"),
    /**
     * 反冲总账凭证及会计分录
     */
    Reverse_GL_TaskGrp("6"),
    ;

    private final String code;

    FahTaskGrpTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
