/*
 * Input of the root task that processes bills into accounting data: bill type, bill ids, task type
 * (an event generation operation code) and the source operation parameters, which are an empty
 * modifiable map when not set.
 */
package kd.fi.v2.fah.task.params.input;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.fi.v2.fah.task.enums.FahTaskGrpTypeEnum;
import kd.fi.v2.fah.task.maintask.ProcessSingleBillTypeDataRootTaskV1;

/**
 * 单据生成会计要素根任务的输入参数: 单据类型、单据ID、任务类型(事件生成操作编码)以及来源操作参数
 * (opr、reopr、isPreview 等, 任务会补充 taskid)
 */
public class ProcessBillDataRootTaskInputParam extends AbstractProcessBillDataTaskInputParam {

    /**
     * 任务类型, FahEventGenOprEnum 的编码
     */
    private String taskType;

    private Map<String, Object> srcOperationParamMap;

    public ProcessBillDataRootTaskInputParam() {
        super();
    }

    public ProcessBillDataRootTaskInputParam(long requestId, String taskType, String billType, Collection<Long> billIds,
                                             Map<String, Object> srcOperationParamMap) {
        super(requestId, 0, billIds);
        this.taskType = taskType;
        this.billType = billType;
        this.srcOperationParamMap = srcOperationParamMap;
    }

    @Override
    public Class getBindTaskClassType() {
        return ProcessSingleBillTypeDataRootTaskV1.class;
    }

    @Override
    public FahTaskGrpTypeEnum getTaskGrpType() {
        return FahTaskGrpTypeEnum.Process_BillData_Root_TaskGrp;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    /**
     * 来源操作参数, 未设置时为空的可修改 Map
     */
    public Map<String, Object> getSrcOperationParamMap() {
        if (srcOperationParamMap == null) {
            srcOperationParamMap = new HashMap<>(8);
        }
        return srcOperationParamMap;
    }

    public void setSrcOperationParamMap(Map<String, Object> srcOperationParamMap) {
        this.srcOperationParamMap = srcOperationParamMap;
    }
}
