/*
 * Input of the subtask that pushes interface vouchers to the general ledger; for reversals it also
 * maps each new voucher id to the id of the voucher it reverses.
 */
package kd.fi.v2.fah.task.params.input;

import java.util.Map;

import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.task.enums.FahTaskGrpTypeEnum;
import kd.fi.v2.fah.task.subtask.voucher.PushVoucherSubTask;

/**
 * 接口凭证推送总账子任务的输入参数; 冲销时带有新凭证ID到原凭证ID的映射
 */
public class PushToGLSubTaskInputParam extends AbstractProcessBillDataTaskInputParam {

    /**
     * 冲销: 新凭证ID -> 原凭证ID
     */
    private Map<Long, Long> reverVchIdMap;

    public PushToGLSubTaskInputParam() {
        super();
    }

    public PushToGLSubTaskInputParam(IProcessBillDataTaskInputParam srcParam) {
        super(srcParam);
    }

    @Override
    public Class getBindTaskClassType() {
        return PushVoucherSubTask.class;
    }

    @Override
    public FahTaskGrpTypeEnum getTaskGrpType() {
        return FahTaskGrpTypeEnum.InterfaceVoucher_PushTo_GL_TaskGrp;
    }

    @Override
    public BackgroundTaskTypeEnum getOwnerTaskType() {
        return BackgroundTaskTypeEnum.InterfaceVoucher_PushTo_GL_Task;
    }

    public Map<Long, Long> getReverVchIdMap() {
        return reverVchIdMap;
    }

    public void setReverVchIdMap(Map<Long, Long> reverVchIdMap) {
        this.reverVchIdMap = reverVchIdMap;
    }
}
