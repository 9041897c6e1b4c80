/*
 * Tracks vouchers while they are built: which subledger entry headers were merged into each
 * voucher, the vouchers made by each merge rule, and vouchers that may not be pushed to the general
 * ledger (for instance when only zero amounts are left after merging).
 */
package kd.fi.v2.fah.models.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 凭证跟踪信息: 凭证与其来源分录(XLA)的对应、按合并规则分组的凭证、可能不推送总账的凭证
 */
public class FahVoucherTrackerContext {

    /**
     * 凭证ID -> 合并进该凭证的分录头ID
     */
    private final Map<Long, Set<Long>> voucherIdAndXlaIdMap = new HashMap<>(16);

    /**
     * 合并规则ID -> 按该规则生成的凭证ID
     */
    private final Map<Long, List<Long>> mergeIdAndVoucherIdMap = new LinkedHashMap<>(8);

    /**
     * 可能不推送总账的凭证(合并后可能只剩金额为0的分录)
     */
    private final Set<Long> notPushVoucherIds_maybe = new HashSet<>(8);

    public Map<Long, Set<Long>> getVoucherIdAndXlaIdMap() {
        return voucherIdAndXlaIdMap;
    }

    public void putVoucherIdAndXlaIdMap(Long voucherId, Long xlaId) {
        voucherIdAndXlaIdMap.computeIfAbsent(voucherId, k -> new HashSet<>(4)).add(xlaId);
    }

    public Map<Long, List<Long>> getMergeIdAndVoucherIdMap() {
        return mergeIdAndVoucherIdMap;
    }

    public void putMergeIdAndVoucherId(Long mergeId, Long voucherId) {
        mergeIdAndVoucherIdMap.computeIfAbsent(mergeId, k -> new ArrayList<>(8)).add(voucherId);
    }

    public Set<Long> getNotPushVoucherIds_maybe() {
        return notPushVoucherIds_maybe;
    }

    public void putNotPushVoucherIds_maybe(Long voucherId) {
        notPushVoucherIds_maybe.add(voucherId);
    }
}
