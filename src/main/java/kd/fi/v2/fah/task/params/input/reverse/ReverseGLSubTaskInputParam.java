/*
 * Input of the subtask that reverses general ledger vouchers for one bill type of a request; it
 * always carries the reversal status and holds the reversal mode.
 */
package kd.fi.v2.fah.task.params.input.reverse;

import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.task.enums.FahTaskGrpTypeEnum;
import kd.fi.v2.fah.task.params.input.AbstractProcessBillDataTaskInputParam;
import kd.fi.v2.fah.task.params.input.IProcessBillDataTaskInputParam;
import kd.fi.v2.fah.task.subtask.ReverseGLSubTask;

/**
 * 反冲总账凭证子任务的输入参数: 一个请求中一种单据类型的冲销; 冲销模式为 "b" 时不反冲总账凭证
 */
public class ReverseGLSubTaskInputParam extends AbstractProcessBillDataTaskInputParam {

    /**
     * 冲销模式
     */
    private String reverseMode;

    public ReverseGLSubTaskInputParam() {
        super();
        this.reverseStatus = EventReverseStatusEnum.REVERSE_EVENT;
    }

    public ReverseGLSubTaskInputParam(IProcessBillDataTaskInputParam srcParam) {
        super(srcParam);
        this.reverseStatus = EventReverseStatusEnum.REVERSE_EVENT;
    }

    public String getReverseMode() {
        return reverseMode;
    }

    public void setReverseMode(String reverseMode) {
        this.reverseMode = reverseMode;
    }

    @Override
    public Class getBindTaskClassType() {
        return ReverseGLSubTask.class;
    }

    @Override
    public FahTaskGrpTypeEnum getTaskGrpType() {
        return FahTaskGrpTypeEnum.Reverse_GL_TaskGrp;
    }
}
