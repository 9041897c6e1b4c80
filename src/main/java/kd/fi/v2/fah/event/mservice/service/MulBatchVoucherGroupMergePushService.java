/*
 * Merges the accounting entries of several requests, given by entry header id, into vouchers and
 * pushes them to the general ledger. The entries are grouped by the request they belong to, and the
 * merge result belongs to the current request.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.job.IFahJobContext;
import kd.fi.v2.fah.task.params.input.XLAMergeToVoucherSubTaskInputParam;

/**
 * 多个请求的会计分录(按会计分录头ID给出)一起合并生成凭证并推送总账: 会计分录按所属请求分组后合并, 合并结果属于当前请求
 */
public class MulBatchVoucherGroupMergePushService extends VoucherGroupMergePushService {

    /**
     * These entry header ids may belong to several requests. When the collection is null or empty,
     * doExecute merges and pushes nothing.
     */
    private final Collection<Long> xlaIds;

    public MulBatchVoucherGroupMergePushService(Long requestId, Collection<Long> xlaIds, EventReverseStatusEnum reverseStatus,
                                                boolean isPreview, IFahJobContext fahJobContext) {
        // The reverse way is passed as null. The merge parameter built in doExecute therefore
        // carries no reverse way, and the push parameter is given null.
        super(requestId, reverseStatus, isPreview, null, fahJobContext);
        this.xlaIds = xlaIds;
    }

    @Override
    public void doExecute() {
        // Unlike the single-request version, the need-merge task ids here are the owning request
        // ids. The grouped header ids are passed along per request.
        Map<Long, Set<Long>> requestId2XlaIds = groupXlaIdsByRequest();
        // The map is empty when no ids were given or none were found in the table. In that case
        // neither merge nor push runs, and neither does the reversal tracker step.
        if (requestId2XlaIds.isEmpty()) {
            return;
        }
        XLAMergeToVoucherSubTaskInputParam mergeParam = new XLAMergeToVoucherSubTaskInputParam();
        mergeParam.setRequestId(requestId);
        mergeParam.setNeedMergeRequestTaskIds(new ArrayList<>(requestId2XlaIds.keySet()));
        mergeParam.setTaskId2XlaIds(requestId2XlaIds);
        mergeParam.setPreviewMode(isPreview);
        mergeParam.setReverseStatus(reverseStatus);
        mergeAndPush(mergeParam);
    }

    /**
     * 所属请求 -> 会计分录头ID
     */
    protected Map<Long, Set<Long>> groupXlaIdsByRequest() {
        Map<Long, Set<Long>> result = new LinkedHashMap<>(4);
        if (xlaIds == null || xlaIds.isEmpty()) {
            return result;
        }
        // Preview mode reads entry headers from the temporary table instead of the regular one.
        String table = isPreview ? "t_fah_ae_headers_tmp" : "t_fah_ae_headers";
        // The ids are queried in batches of 1000, which bounds the size of each IN list.
        for (java.util.List<Long> batchIds : DapBuildVoucherCommonUtil.splitbatch(new ArrayList<>(xlaIds), 1000)) {
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select fid, frequestid from " + table + " where ", new Object[0]);
            sqlBuilder.appendIn("fid", batchIds.toArray());
            try (DataSet dataSet = DB.queryDataSet("MulBatchVoucherGroupMergePushService.groupXlaIdsByRequest", FAHCommonConstant.AI, sqlBuilder)) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    // Ids not found in the table are simply left out. The LinkedHashMap keeps
                    // requests in order of first appearance. Example: headers 10 and 12 in request
                    // 5 and header 11 in request 7 give {5: [10, 12], 7: [11]}.
                    result.computeIfAbsent(row.getLong("frequestid"), k -> new HashSet<>(16)).add(row.getLong("fid"));
                }
            }
        }
        return result;
    }
}
