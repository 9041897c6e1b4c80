/*
 * Event rule matching for batches with same-name transfer bills: such bills only get events for
 * rows of the transfer entry that have none yet, never for other entries or the header. Transfer
 * bills left with no such row are recorded as skipped because their voucher already exists.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.dto.BuildEvtBatchInfo;
import kd.fi.v2.fah.job.IFahJobContext;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.utils.FahEvtSameNameTransferUtils;

/**
 * 带同名传递单据的事件规则匹配: 同名传递单据(已生成凭证)只对同名传递分录中还没有生成事件的行生成事件,
 * 其他分录及单据头不再生成; 匹配结束后, 没有任何行生成事件的同名传递单据记为已生成凭证而跳过.
 */
public class MatchEventRuleServiceImpl2_SNT extends MatchEventRuleServiceImpl2 {

    /**
     * This is a copy of the batch's transfer bill ids. When the batch gives null, the set is
     * empty, and checkSameNameTransferEntryId accepts every row.
     */
    private final Set<Long> sameNameTransferBillIds;

    /**
     * When this is null, no entity matches, so every row of a transfer bill is rejected.
     */
    private final String sameNameTransferEntryNum;

    /**
     * 同名传递单据中已生成事件的分录行, 首次用到时读取
     */
    private Set<Long> evtEntryIds;

    /**
     * 有行参与生成事件的同名传递单据
     */
    private final Set<Long> dispatchedTransferBillIds = new HashSet<>(8);

    public MatchEventRuleServiceImpl2_SNT(BuildEvtBatchInfo buildEvtBatchInfo, IFahJobContext fahJobContext) {
        super(buildEvtBatchInfo, fahJobContext);
        Collection<Long> billIds = buildEvtBatchInfo.getSameNameTransferBillIds();
        this.sameNameTransferBillIds = billIds == null ? Collections.emptySet() : new HashSet<>(billIds);
        this.sameNameTransferEntryNum = buildEvtBatchInfo.getSameNameTransferEntryNum();
    }

    @Override
    protected boolean checkMatchSameNameTransferEntryNum(String entityName) {
        // The comparison ignores case. For example, a configured "Entry" matches the entity name
        // "ENTRY".
        return sameNameTransferEntryNum != null && sameNameTransferEntryNum.equalsIgnoreCase(entityName);
    }

    /**
     * 同名传递单据只保留同名传递分录中还没有生成事件的行, 其他单据不受影响
     */
    @Override
    protected boolean checkSameNameTransferEntryId(boolean isMatchSameNameTransferEntryNum, String valueZone, Long billId, Long billEntryId) {
        // The checks run in order. Rows of bills that are not transfer bills always pass. A
        // transfer bill's row is rejected when it lies outside the transfer entry, when it has no
        // entry id, or when its entry already has an event. Only the remaining rows are accepted.
        if (!sameNameTransferBillIds.contains(billId)) {
            return true;
        }
        if (!isMatchSameNameTransferEntryNum) {
            return false;
        }
        // The query runs at most once per instance. It loads the evented entry ids for all
        // transfer bills of the batch in one go, and later calls reuse the result.
        if (evtEntryIds == null) {
            evtEntryIds = FahEvtSameNameTransferUtils.queryEntryIdsWithEvent(buildEvtBatchInfo.getBillType(),
                    sameNameTransferEntryNum, sameNameTransferBillIds);
        }
        if (billEntryId == null || evtEntryIds.contains(billEntryId)) {
            return false;
        }
        // Recording the bill here keeps it out of the skipped set that
        // checkSameNameTransferBillIds saves.
        dispatchedTransferBillIds.add(billId);
        return true;
    }

    @Override
    protected void checkSameNameTransferBillIds() {
        // The result depends on the earlier checkSameNameTransferEntryId calls that filled
        // dispatchedTransferBillIds. Example: transfer bills {1, 2, 3} with only bill 2 dispatched
        // gives a skip set of {1, 3}.
        Set<Long> skipBillIds = new HashSet<>(sameNameTransferBillIds);
        skipBillIds.removeAll(dispatchedTransferBillIds);
        if (skipBillIds.isEmpty()) {
            return;
        }
        Map<BillDataProcessErrorCategoryEnum, Collection<Long>> skipBillIdsMap = new HashMap<>(1);
        skipBillIdsMap.put(BillDataProcessErrorCategoryEnum.VCH_CREATED, skipBillIds);
        // The skip set is saved under the VCH_CREATED category, keyed by the job context's request
        // id and the batch's bill type.
        BuildEvtDataUtil.saveSkipBills(this.fahJobContext.getRequestId(), buildEvtBatchInfo.getBillType(), skipBillIdsMap);
    }
}
