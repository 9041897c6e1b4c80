/*
 * Input of the subtask that merges the XLA entries of a single request into interface vouchers;
 * when no entry ids are given per request, the task reads them for the request.
 */
package kd.fi.v2.fah.task.params.input;

/**
 * 单个请求的会计分录合并生成接口凭证子任务的输入参数; 未指定各请求的会计分录ID时, 由任务按请求读取
 */
public class XLAMergeToVoucherSubTaskInputParam extends MulBatchXLAMergeToVoucherSubTaskInputParam {

    public XLAMergeToVoucherSubTaskInputParam() {
        super();
    }

    public XLAMergeToVoucherSubTaskInputParam(IProcessBillDataTaskInputParam srcParam) {
        super(srcParam);
    }
}
