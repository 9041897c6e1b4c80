/*
 * Links the bills of one request to the merged vouchers built from them, both ways. Vouchers that
 * share a bill form one merge group that has to be pushed to the general ledger together; getGrps
 * packs these groups into push batches up to a voucher count, and may split groups that are larger.
 */
package kd.fi.v2.fah.models.vchmerge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.fi.bd.model.common.PairTuple;

/**
 * 单据与合并凭证的映射关系: 一张单据的分录可合并到多张凭证, 一张凭证也可合并多张单据.
 * 通过共同单据相连的凭证构成一个合并组, 同组凭证需一起推送总账, 任一凭证失败时整组视为失败.
 */
public class BillToVchMappingInfo {

    /**
     * Kept only to be returned by getRequestId and shown in toString; the mapping itself never
     * reads it.
     */
    private final long requestId;

    /**
     * 单据ID -> 凭证ID
     */
    private final Map<Long, Set<Long>> billToVchIds;

    /**
     * 凭证ID -> 单据ID
     */
    private final Map<Long, Set<Long>> vchToBillIds;

    /**
     * recCnt only sizes the two maps, with at least 16 slots. Both maps keep insertion order, so
     * getCombineGrps finds merge groups in the order their first voucher was added.
     */
    public BillToVchMappingInfo(long requestId, int recCnt) {
        this.requestId = requestId;
        this.billToVchIds = new LinkedHashMap<>(Math.max(16, recCnt));
        this.vchToBillIds = new LinkedHashMap<>(Math.max(16, recCnt));
    }

    /**
     * Records the pair in both directions; a repeated pair changes nothing because both sides are
     * sets. For example, add(b1, v1) then add(b1, v2) gives b1 -> {v1, v2}, v1 -> {b1} and v2 ->
     * {b1}.
     */
    public void add(Long billId, Long vchId) {
        billToVchIds.computeIfAbsent(billId, k -> new LinkedHashSet<>(2)).add(vchId);
        vchToBillIds.computeIfAbsent(vchId, k -> new LinkedHashSet<>(2)).add(billId);
    }

    public boolean isEmpty() {
        return vchToBillIds.isEmpty();
    }

    public long getRequestId() {
        return requestId;
    }

    /**
     * 按合并组分组凭证: 通过共同单据相连的凭证属于同一合并组.
     *
     * @param maxVchCnt     每组最多的凭证数
     * @param packSmallGrps 是否把小的合并组装入同一分组, 直至达到最多凭证数
     * @param splitBigGrp   超过最多凭证数的合并组是否拆分; 不拆分时该合并组单独成组
     */
    public LinkedList<BillGrp> getGrps(int maxVchCnt, boolean packSmallGrps, boolean splitBigGrp) {
        // Example: maxVchCnt 3, with packing and splitting, and merge groups of 2, 2 and 5
        // vouchers. The first group opens batch A (2 vouchers). 2 + 2 > 3, so the second group
        // opens batch B. The third group is split into parts of 3 and 2. The result is A, B, 3, 2.
        // Because current still points at B after a split, a later small group can still be packed
        // into B, which sits before the split parts.
        LinkedList<BillGrp> result = new LinkedList<>();
        BillGrp current = null;
        for (BillGrp combineGrp : getCombineGrps()) {
            if (splitBigGrp && combineGrp.getAllVchIds().size() > maxVchCnt) {
                result.addAll(combineGrp.split(maxVchCnt));
                continue;
            }
            if (!packSmallGrps) {
                result.add(combineGrp);
                continue;
            }
            // When splitting is off, a group larger than maxVchCnt lands in a fresh batch on its
            // own. The next group also opens a new batch, since the sum already exceeds the limit.
            if (current == null || current.getAllVchIds().size() + combineGrp.getAllVchIds().size() > maxVchCnt) {
                result.add(current = new BillGrp());
            }
            current.addAll(combineGrp);
        }
        return result;
    }

    /**
     * 按共同单据连通的合并组
     */
    protected List<BillGrp> getCombineGrps() {
        // Breadth-first walk over the bill and voucher links. A voucher is marked visited when it
        // is queued, so each voucher is expanded once. A bill reached through several vouchers is
        // simply added again to the same sets. Example: pairs (b1,v1), (b1,v2), (b2,v2), (b2,v3)
        // and (b3,v4) give two groups: {v1,v2,v3} with bills {b1,b2}, and {v4} with {b3}.
        List<BillGrp> result = new ArrayList<>();
        Set<Long> visitedVchIds = new HashSet<>(vchToBillIds.size());
        for (Long startVchId : vchToBillIds.keySet()) {
            if (!visitedVchIds.add(startVchId)) {
                continue;
            }
            BillGrp grp = new BillGrp();
            LinkedList<Long> waitingVchIds = new LinkedList<>();
            waitingVchIds.add(startVchId);
            while (!waitingVchIds.isEmpty()) {
                Long vchId = waitingVchIds.removeFirst();
                // Every queued voucher came out of billToVchIds, and add fills both maps together,
                // so this lookup finds an entry.
                for (Long billId : vchToBillIds.get(vchId)) {
                    grp.add(billId, vchId);
                    for (Long linkedVchId : billToVchIds.get(billId)) {
                        if (visitedVchIds.add(linkedVchId)) {
                            waitingVchIds.add(linkedVchId);
                        }
                    }
                }
            }
            result.add(grp);
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format("BillToVchMappingInfo{requestId=%d, bills=%d, vouchers=%d}", requestId, billToVchIds.size(), vchToBillIds.size());
    }

    /**
     * 一组一起推送的凭证及其单据
     */
    public static class BillGrp {

        /**
         * Same two-way layout as the outer mapping, but limited to the pairs of this group.
         */
        private final Map<Long, Set<Long>> billToVchIds = new LinkedHashMap<>(8);

        private final Map<Long, Set<Long>> vchToBillIds = new LinkedHashMap<>(8);

        public void add(Long billId, Long vchId) {
            billToVchIds.computeIfAbsent(billId, k -> new LinkedHashSet<>(2)).add(vchId);
            vchToBillIds.computeIfAbsent(vchId, k -> new LinkedHashSet<>(2)).add(billId);
        }

        /**
         * Copies every bill and voucher pair of other into this group. other itself is left as it
         * was.
         */
        protected void addAll(BillGrp other) {
            other.vchToBillIds.forEach((vchId, billIds) -> billIds.forEach(billId -> add(billId, vchId)));
        }

        /**
         * 按凭证数拆分(拆分后同一单据的凭证可能分在不同组)
         */
        protected List<BillGrp> split(int maxVchCnt) {
            // Cuts the vouchers, in insertion order, into parts of maxVchCnt. Each voucher brings
            // all of its bills, so a bill shared by vouchers in different parts appears in each of
            // those parts. Example: 5 vouchers with maxVchCnt 2 give parts of 2, 2 and 1. With
            // maxVchCnt 0 or less, every voucher gets a part of its own.
            List<BillGrp> result = new ArrayList<>();
            BillGrp current = null;
            for (Map.Entry<Long, Set<Long>> en : vchToBillIds.entrySet()) {
                if (current == null || current.vchToBillIds.size() >= maxVchCnt) {
                    result.add(current = new BillGrp());
                }
                for (Long billId : en.getValue()) {
                    current.add(billId, en.getKey());
                }
            }
            return result;
        }

        public boolean isEmpty() {
            return vchToBillIds.isEmpty();
        }

        /**
         * Returns the key view of the group's map, so it reflects later additions to this group.
         */
        public Set<Long> getAllVchIds() {
            return vchToBillIds.keySet();
        }

        public Set<Long> getAllBillIds() {
            return billToVchIds.keySet();
        }

        /**
         * 与给定凭证合并组相同的单据和凭证: key 为这些凭证所含的单据, value 为这些单据涉及的全部凭证
         * (只含本组内的凭证)
         */
        public PairTuple<Set<Long>, Set<Long>> getCombineGrp_ByVchId(Collection<Long> vchIds) {
            // Walks from the given vouchers through their bills to every voucher of this group
            // that shares a bill. Vouchers not in this group are skipped. A voucher may be queued
            // more than once, but it is expanded only the first time resultVchIds accepts it.
            Set<Long> billIds = new HashSet<>(16);
            Set<Long> resultVchIds = new HashSet<>(16);
            LinkedList<Long> waitingVchIds = new LinkedList<>(vchIds);
            while (!waitingVchIds.isEmpty()) {
                Long vchId = waitingVchIds.removeFirst();
                Set<Long> vchBillIds = vchToBillIds.get(vchId);
                if (vchBillIds == null || !resultVchIds.add(vchId)) {
                    continue;
                }
                for (Long billId : vchBillIds) {
                    if (billIds.add(billId)) {
                        waitingVchIds.addAll(billToVchIds.get(billId));
                    }
                }
            }
            return new PairTuple<>(billIds, resultVchIds);
        }

        @Override
        public String toString() {
            // Lists the voucher ids when there are at most 50; otherwise only their count.
            return String.format("BillGrp{bills=%d, vouchers=%s}", billToVchIds.size(),
                    vchToBillIds.size() <= 50 ? vchToBillIds.keySet().toString() : String.valueOf(vchToBillIds.size()));
        }
    }
}
