/*
 * Input of the subtask that generates XLA entries from events, copied from the request's task
 * input.
 */
package kd.fi.v2.fah.task.params.input;

import kd.fi.v2.fah.task.enums.FahTaskGrpTypeEnum;

/**
 * 事件生成会计分录子任务的输入参数
 */
public class EventToXLASubTaskInputParam extends AbstractProcessBillDataTaskInputParam {

    public EventToXLASubTaskInputParam() {
        super();
    }

    public EventToXLASubTaskInputParam(IProcessBillDataTaskInputParam srcParam) {
        super(srcParam);
    }

    @Override
    public FahTaskGrpTypeEnum getTaskGrpType() {
        return FahTaskGrpTypeEnum.Event_To_XLA_TaskGrp;
    }
}
