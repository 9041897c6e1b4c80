/*
 * Merges the XLA entries of requests into interface vouchers. When the input names only the
 * requests, it reads their valid XLA headers (from the temporary table in preview, without failed
 * or skipped bills) and splits merge rules by request, preview and reversal status; the rest works
 * as the multi-batch merge.
 */
package kd.fi.v2.fah.task.subtask.voucher;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.engine.vch.impl.FahGrpMergeRuleDaoImpl;
import kd.fi.v2.fah.models.groupmerge.DataMergeRuleBatchGrp;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.common.ITaskStatusChangeListener;
import kd.fi.v2.fah.task.params.input.MulBatchXLAMergeToVoucherSubTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;

/**
 * 按请求合并会计分录生成接口凭证: 参数只给出要合并的请求时, 读取各请求中有效的会计分录头
 * (预览时读临时表, 排除失败或跳过的单据), 并按请求、预览及冲销状态拆分合并规则, 其余同多批次合并.
 */
public class XLAMergeToVoucherSubTask extends MulBatchXLAMergeToVoucherSubTask {

    public XLAMergeToVoucherSubTask(MulBatchXLAMergeToVoucherSubTaskInputParam inputParam) {
        super(inputParam);
        initRequestMergeRuleDao();
    }

    /**
     * Both constructors install the request-aware merge-rule DAO only after the parent constructor
     * has run, so it replaces whatever DAO the field held before.
     */
    protected XLAMergeToVoucherSubTask(MulBatchXLAMergeToVoucherSubTaskInputParam inputParam, ITaskStatusChangeListener taskStatusChangeListener, FahTaskGroupCondition taskGroupCondition) {
        super(inputParam, taskStatusChangeListener, taskGroupCondition);
        initRequestMergeRuleDao();
    }

    /**
     * 合并规则按参数中的请求、预览及冲销状态拆分
     */
    protected void initRequestMergeRuleDao() {
        // The input object is captured rather than its values, so the DAO reads request ids,
        // preview flag and reversal status when it is called; values that doTaskJob fills in later
        // are therefore seen.
        final MulBatchXLAMergeToVoucherSubTaskInputParam param = this.inputParam;
        this.mergeRuleDao = new FahGrpMergeRuleDaoImpl() {
            @Override
            public DataMergeRuleBatchGrp splitMergeGrpDataWithPKV2(Collection<Long> xlaPkIds) {
                // The split also receives the request ids, preview flag and reversal status, so
                // merge groups are separated along those lines as well as by XLA ids.
                return splitMergeGrpDataWithPK(param.getNeedMergeRequestTaskIds(), param.isPreviewMode(), param.getReverseStatus(), xlaPkIds);
            }
        };
    }

    @Override
    public FahSimpleTaskResult doTaskJob() throws Exception {
        // Without explicit request ids the task merges only its own request: a task for request
        // 1001 gets the list [1001].
        if (inputParam.getNeedMergeRequestTaskIds() == null) {
            inputParam.setNeedMergeRequestTaskIds(Collections.singletonList(inputParam.getRequestId()));
        }
        // This must follow the step above, because the loader walks the request ids; the headers
        // are queried only when the caller has not already supplied the mapping.
        if (inputParam.getTaskId2XlaIds() == null) {
            inputParam.setTaskId2XlaIds(loadValidXlaHeaderIds(inputParam.getNeedMergeRequestTaskIds()));
        }
        // From here on the parent merge works on the filled-in mapping exactly as for a
        // multi-batch merge.
        return super.doTaskJob();
    }

    /**
     * 各请求中可合并的会计分录头ID
     */
    protected Map<Long, Set<Long>> loadValidXlaHeaderIds(List<Long> requestIds) {
        // Every request in the list gets an entry, and a request with no valid headers maps to an
        // empty set.
        Map<Long, Set<Long>> result = new HashMap<>(requestIds.size());
        for (Long srcRequestId : requestIds) {
            // A fresh builder per request keeps one request's filter from being added to the next
            // request's query.
            DTOQueryFilterBuilder sqlBuilder = new DTOQueryFilterBuilder();
            sqlBuilder.select("A.fid");
            // The DAO adds the validity conditions for this one request, including preview mode
            // and reversal status; the last two arguments are passed as null.
            mergeRuleDao.buildValidXLAHeaderFilter(sqlBuilder, Collections.singletonList(srcRequestId),
                    inputParam.isPreviewMode(), inputParam.getReverseStatus(), null, null);
            Set<Long> xlaIds = new HashSet<>(16);
            // Try-with-resources closes the DataSet even when reading a row throws.
            try (DataSet dataSet = DB.queryDataSet("XLAMergeToVoucherSubTask.loadValidXlaHeaderIds", FAHCommonConstant.FAH, sqlBuilder.getSqlBuilder())) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    // Column 0 is the A.fid selected above, and the set drops repeated ids.
                    xlaIds.add(row.getLong(0));
                }
            }
            // If a request id appears twice in the list, the second query's set replaces the first
            // under the same key.
            result.put(srcRequestId, xlaIds);
        }
        return result;
    }
}
