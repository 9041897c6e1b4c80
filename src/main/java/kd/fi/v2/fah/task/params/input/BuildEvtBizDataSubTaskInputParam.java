/*
 * Input of the subtask that builds event business data, copied from the request's task input and
 * bound to that subtask.
 */
package kd.fi.v2.fah.task.params.input;

import kd.fi.v2.fah.task.enums.FahTaskGrpTypeEnum;
import kd.fi.v2.fah.task.subtask.bizdata.BuildEvtBizDataSubTask;

/**
 * 生成事件业务数据子任务的输入参数, 取自所属请求的任务参数
 */
public class BuildEvtBizDataSubTaskInputParam extends AbstractProcessBillDataTaskInputParam {

    public BuildEvtBizDataSubTaskInputParam() {
        super();
    }

    public BuildEvtBizDataSubTaskInputParam(IProcessBillDataTaskInputParam srcParam) {
        super(srcParam);
    }

    @Override
    public Class getBindTaskClassType() {
        return BuildEvtBizDataSubTask.class;
    }

    @Override
    public FahTaskGrpTypeEnum getTaskGrpType() {
        return FahTaskGrpTypeEnum.Build_EvtBizData_TaskGrp;
    }
}
