/*
 * Voucher data helpers: merge entries with the same group key into one voucher entry (amounts and
 * quantities add up, the rest comes from the first row, and direction, rate and price are worked
 * out again as the rule says), split second merges into batches, and write event tracker rows after
 * a successful push.
 */
package kd.fi.v2.fah.voucherprocess.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.event.VchSummaryTypeEnum;
import kd.fi.v2.fah.constant.enums.xla.FahXLAVoucherStatusEnum;
import kd.fi.v2.fah.event.mservice.context.GroupMergeDataContext;
import kd.fi.v2.fah.models.context.GLTaskVoucherPushContext;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.models.voucher.FahGLVoucher;
import kd.fi.v2.fah.models.voucher.FahGLVoucherEntry;
import kd.fi.v2.fah.models.voucher.XLAVoucherEntry;

/**
 * 凭证数据处理工具: 分录合并、再次合并的分批、推送后生成跟踪信息
 */
public class VoucherDataProcessUtil {

    /**
     * Private constructor: the class holds only static helpers and is never instantiated.
     */
    private VoucherDataProcessUtil() {
    }

    /**
     * 把分组键相同的核算分录行合并为凭证的一条分录: 金额、数量、现金流量金额相加, 其余取第一行;
     * 规则不按方向、汇率、价格分组时, 按合并结果重算方向、汇率、价格
     */
    public static FahGLVoucherEntry mergeFahVoucherEntry(List<XLAVoucherEntry> mergeData, FahGLVoucher targetVoucher,
                                                         GroupAndMergeRuleModel mergeModel, GroupMergeDataContext context) {
        // mergeData must not be empty, or get(0) throws IndexOutOfBoundsException; every field
        // that is not summed is copied from this first row.
        XLAVoucherEntry first = mergeData.get(0);
        FahGLVoucherEntry entry = new FahGLVoucherEntry();
        // Each call draws a new id from the t_fah_voucherentry_if sequence, so every merged entry
        // gets its own key even when it is built from one row.
        entry.setEntryId(DB.genLongId("t_fah_voucherentry_if"));
        // The header id, organization and period come from the target voucher, not from the XLA
        // rows.
        entry.setId(targetVoucher.getId());
        entry.setOrgId(targetVoucher.getOrgId());
        entry.setPeriodId(targetVoucher.getPeriodId());
        entry.setAccountId(first.getAccountId());
        entry.setOriCurrencyId(first.getOriCurrencyId());
        entry.setLocalExchangeRate(first.getLocalExchangeRate());
        entry.setUnitId(first.getUnitId());
        entry.setAssgrpId(first.getAssgrpId());
        entry.setPrice(first.getPrice());
        entry.setDescription(first.getDescription());
        entry.setDcDirectory(first.getDcDirectory());
        entry.setMaincfitemID(first.getMaincfitemID());
        entry.setMaincfassgrp(first.getMaincfassgrp());
        entry.setSupcfitemID(first.getSupcfitemID());
        entry.setExpireDate(first.getExpireDate());
        entry.setBusinessNum(first.getBusinessnum());
        entry.setLineTypeId(first.getLineTypeId());
        entry.setMerge(first.isNeedMerge());
        entry.setComAssist1ID(first.getComAssist1ID());
        entry.setComAssist2ID(first.getComAssist2ID());
        entry.setExtFields(first.getExtFields());
        entry.seteBizDate(first.geteBizDate());
        // mixedDirection becomes true as soon as any row's direction differs from the first row's;
        // reCalculate needs it to decide whether to net debit against credit.
        boolean mixedDirection = false;
        BigDecimal[] sums = zeroSums();
        for (XLAVoucherEntry row : mergeData) {
            mixedDirection |= !sameDirection(first.getDcDirectory(), row.getDcDirectory());
            // The arguments must follow the slot order of zeroSums: original debit, original
            // credit, local debit, local credit, quantity, main and supplementary cash flow
            // amounts.
            add(sums, row.getOriginalDebit(), row.getOriginalCredit(), row.getLocalDebit(), row.getLocalCredit(),
                    row.getQty(), row.getMaincfamount(), row.getSupcfamount());
        }
        setSums(entry, sums);
        // One source row keeps NOT_SUMMARY; two or more rows make SUMMARY.
        entry.setSummaryStage(mergeData.size() > 1 ? VchSummaryTypeEnum.SUMMARY.getCode() : VchSummaryTypeEnum.NOT_SUMMARY.getCode());
        // Runs after setSums because it reads the totals; the direction, rate and price copied
        // from the first row are only overwritten when the rule's bits ask for it.
        reCalculate(entry, mergeModel, mixedDirection);
        return entry;
    }

    /**
     * 凭证再次合并时, 把分组键相同的接口凭证分录合并为保留凭证 mergeId 的一条分录; 组织与期间取保留凭证的凭证头
     */
    public static FahGLVoucherEntry mergeFahVoucherEntry(List<FahGLVoucherEntry> mergeData, GroupAndMergeRuleModel mergeModel,
                                                         GroupMergeDataContext context, Long mergeId) {
        FahGLVoucherEntry first = mergeData.get(0);
        FahGLVoucherEntry entry = new FahGLVoucherEntry();
        entry.setEntryId(DB.genLongId("t_fah_voucherentry_if"));
        entry.setId(mergeId);
        // The head cache holds [orgId, periodId] per kept voucher id; when mergeId has no entry,
        // the first row's own organization and period are used.
        Object[] headValues = context.getHeadKeyValueCache().get(mergeId);
        entry.setOrgId(headValues == null ? first.getOrgId() : (Long) headValues[0]);
        entry.setPeriodId(headValues == null ? first.getPeriodId() : (Long) headValues[1]);
        entry.setAccountId(first.getAccountId());
        entry.setOriCurrencyId(first.getOriCurrencyId());
        entry.setLocalExchangeRate(first.getLocalExchangeRate());
        entry.setUnitId(first.getUnitId());
        entry.setAssgrpId(first.getAssgrpId());
        entry.setPrice(first.getPrice());
        // Unlike the first merge, this overload also carries seq, grpKeyHash, the sort keys and
        // eventRuleSeq, so the merged entry keeps the first row's position and group key.
        entry.setSeq(first.getSeq());
        entry.setDescription(first.getDescription());
        entry.setDcDirectory(first.getDcDirectory());
        entry.setMaincfitemID(first.getMaincfitemID());
        entry.setMaincfassgrp(first.getMaincfassgrp());
        entry.setSupcfitemID(first.getSupcfitemID());
        entry.setExpireDate(first.getExpireDate());
        entry.setBusinessNum(first.getBusinessNum());
        entry.setGrpKeyHash(first.getGrpKeyHash());
        entry.setLineTypeId(first.getLineTypeId());
        entry.setMerge(first.isMerge());
        entry.setComAssist1ID(first.getComAssist1ID());
        entry.setComAssist2ID(first.getComAssist2ID());
        entry.setExtFields(first.getExtFields());
        entry.setSortKey1(first.getSortKey1());
        entry.setSortKey2(first.getSortKey2());
        entry.seteBizDate(first.geteBizDate());
        entry.setEventRuleSeq(first.getEventRuleSeq());
        boolean mixedDirection = false;
        BigDecimal[] sums = zeroSums();
        for (FahGLVoucherEntry row : mergeData) {
            mixedDirection |= !sameDirection(first.getDcDirectory(), row.getDcDirectory());
            add(sums, row.getOriginalDebit(), row.getOriginalCredit(), row.getLocalDebit(), row.getLocalCredit(),
                    row.getQty(), row.getMaincfamount(), row.getSupcfamount());
        }
        setSums(entry, sums);
        // More than one row gives SECOND_SUMMARY; a single row keeps whatever stage it already
        // had, for example SUMMARY from the first merge.
        entry.setSummaryStage(mergeData.size() > 1 ? VchSummaryTypeEnum.SECOND_SUMMARY.getCode() : first.getSummaryStage());
        reCalculate(entry, mergeModel, mixedDirection);
        return entry;
    }

    /**
     * Null-safe comparison: two null directions count as the same, and a null against 1 counts as
     * different.
     */
    private static boolean sameDirection(Integer dc1, Integer dc2) {
        return dc1 == null ? dc2 == null : dc1.equals(dc2);
    }

    /**
     * 原币借方, 原币贷方, 本位币借方, 本位币贷方, 数量, 主表现金流量金额, 附表现金流量金额
     */
    private static BigDecimal[] zeroSums() {
        // Seven slots, all starting at zero, so rows with null amounts still leave a non-null
        // total.
        BigDecimal[] sums = new BigDecimal[7];
        for (int i = 0; i < sums.length; i++) {
            sums[i] = BigDecimal.ZERO;
        }
        return sums;
    }

    /**
     * values is read by slot index and must hold at least seven elements; a null value is skipped,
     * so it counts as zero (sum 100 plus null stays 100).
     */
    private static void add(BigDecimal[] sums, BigDecimal... values) {
        for (int i = 0; i < sums.length; i++) {
            if (values[i] != null) {
                sums[i] = sums[i].add(values[i]);
            }
        }
    }

    /**
     * The slot order here must match zeroSums and the arguments of add.
     */
    private static void setSums(FahGLVoucherEntry entry, BigDecimal[] sums) {
        entry.setOriginalDebit(sums[0]);
        entry.setOriginalCredit(sums[1]);
        entry.setLocalDebit(sums[2]);
        entry.setLocalCredit(sums[3]);
        entry.setQty(sums[4]);
        entry.setMaincfamount(sums[5]);
        entry.setSupcfamount(sums[6]);
    }

    /**
     * 规则的 groupDimensionAndReCalField: 第6位(方向)置位且合并了不同方向的分录时, 借贷相抵后按余额方向记账;
     * 第4位(汇率)置位时汇率 = 本位币金额 / 原币金额; 第5位(价格)置位时价格 = 原币金额 / 数量
     */
    private static void reCalculate(FahGLVoucherEntry entry, GroupAndMergeRuleModel model, boolean mixedDirection) {
        // A null rule gives an empty BitSet, so no direction, rate or price is recalculated.
        BitSet reCalField = model == null ? new BitSet() : model.getGroupDimensionAndReCalField();
        // The balance side is chosen by the sign of the local net amount, and the original net
        // amount follows that choice; example: local debit 100 and credit 30 give net 70, so debit
        // 70, credit 0, direction 1; debit 20 and credit 50 give net -30, so credit 30, direction
        // -1; a net of 0 goes to the debit side.
        if (reCalField.get(6) && mixedDirection) {
            BigDecimal localNet = entry.getLocalDebit().subtract(entry.getLocalCredit());
            BigDecimal oriNet = entry.getOriginalDebit().subtract(entry.getOriginalCredit());
            if (localNet.signum() >= 0) {
                entry.setLocalDebit(localNet);
                entry.setOriginalDebit(oriNet);
                entry.setLocalCredit(BigDecimal.ZERO);
                entry.setOriginalCredit(BigDecimal.ZERO);
                entry.setDcDirectory(1);
            } else {
                entry.setLocalCredit(localNet.negate());
                entry.setOriginalCredit(oriNet.negate());
                entry.setLocalDebit(BigDecimal.ZERO);
                entry.setOriginalDebit(BigDecimal.ZERO);
                entry.setDcDirectory(-1);
            }
        }
        // After netting one side is zero, so this sum is the net original amount; without netting
        // it is debit plus credit.
        BigDecimal oriAmount = entry.getOriginalDebit().add(entry.getOriginalCredit());
        // Skipped when the original amount is zero, which also avoids an ArithmeticException from
        // dividing by zero; example: local 700 over original 100 gives 7.0000000000 (10 places,
        // HALF_UP).
        if (reCalField.get(4) && oriAmount.signum() != 0) {
            entry.setLocalExchangeRate(entry.getLocalDebit().add(entry.getLocalCredit()).divide(oriAmount, 10, RoundingMode.HALF_UP));
        }
        // Skipped when quantity is zero; example: original 100 over quantity 3 gives
        // 33.3333333333.
        if (reCalField.get(5) && entry.getQty().signum() != 0) {
            entry.setPrice(oriAmount.divide(entry.getQty(), 10, RoundingMode.HALF_UP));
        }
    }

    /**
     * 凭证再次合并的分批: 每组(保留凭证及被合并的凭证)一批, 一组的分录总数不超过 maxEntryCnt;
     * 超过时该组不在内存中合并分录, 而把被合并凭证的分录移到保留凭证, 移动参数 [保留凭证ID, 被合并凭证ID] 记入 entryMoveParams
     *
     * @param entrySize    凭证ID -> 分录行数
     * @param needMergeIds 保留凭证ID -> 该组的全部凭证ID(含保留凭证)
     * @return 每批的凭证ID
     */
    public static List<List<Long>> intelligentBatchTask(Map<Long, Integer> entrySize, Map<Long, List<Long>> needMergeIds,
                                                        int maxEntryCnt, List<Object[]> entryMoveParams) {
        List<List<Long>> batches = new ArrayList<>(needMergeIds.size());
        for (Map.Entry<Long, List<Long>> group : needMergeIds.entrySet()) {
            // Summed as a long so that large counts cannot overflow; a voucher id missing from
            // entrySize counts as 0 entries.
            long total = 0;
            for (Long vchId : group.getValue()) {
                total += entrySize.getOrDefault(vchId, 0);
            }
            if (total <= maxEntryCnt) {
                // The group is copied into a new list, so later changes to the needMergeIds list
                // do not change this batch.
                batches.add(new ArrayList<>(group.getValue()));
                continue;
            }
            // An oversized group yields no batch, only move pairs; example: maxEntryCnt 1000, kept
            // voucher 1 in [1,2,3] with 600, 500 and 10 entries totals 1110, so [1,2] and [1,3]
            // are added.
            for (Long vchId : group.getValue()) {
                if (!vchId.equals(group.getKey())) {
                    entryMoveParams.add(new Object[]{group.getKey(), vchId});
                }
            }
        }
        return batches;
    }

    /**
     * 推送成功后生成事件跟踪信息: 每张提交成功的凭证与合并进它的每个分录头一行, 并把这些分录头标为已生成凭证(写入预览临时表时不标记).
     * 本批全部失败时不生成
     *
     * @param useTempTable 是否写入预览用的跟踪临时表
     */
    public static void createTrackerInfo(GLTaskVoucherPushContext context, boolean useTempTable) {
        // Nothing is written unless isAllTaskStatus is true for this batch.
        if (!context.isAllTaskStatus()) {
            return;
        }
        // When an operation result exists, its success pk ids are used; otherwise the ids of all
        // saved vouchers are used.
        Collection<?> successVoucherIds = context.getOpation() == null ? context.getHasSaveVoucherIds()
                : context.getOpation().getSuccessPkIds();
        if (successVoucherIds.isEmpty()) {
            return;
        }
        String reverseFlag = context.getReverseStatusEnum() == EventReverseStatusEnum.REVERSE_EVENT ? "1" : "0";
        // Without a job context the request id is 0.
        Long requestId = context.getFahJobContext() == null ? 0L : context.getFahJobContext().getRequestId();
        Map<Long, Set<Long>> voucherIdAndXlaIdMap = context.getTracker().getVoucherIdAndXlaIdMap();
        List<Object[]> params = new ArrayList<>(successVoucherIds.size());
        List<Object[]> xlaParams = new ArrayList<>(successVoucherIds.size());
        for (Object pk : successVoucherIds) {
            // Each pk must be a Number, or the cast throws ClassCastException.
            Long voucherId = ((Number) pk).longValue();
            Set<Long> xlaIds = voucherIdAndXlaIdMap.get(voucherId);
            // A successful voucher with no mapped XLA headers produces no tracker row.
            if (xlaIds == null) {
                continue;
            }
            for (Long xlaId : xlaIds) {
                // The element order matches the placeholders: tracker fid, fgl_header_id,
                // freverseflag, frequestid, and the XLA header fid in the where clause.
                params.add(new Object[]{DB.genLongId("t_fah_evt_tracker"), voucherId, reverseFlag, requestId, xlaId});
                xlaParams.add(new Object[]{FahXLAVoucherStatusEnum.PUSH_SUCCESS.getStrValue(), xlaId});
            }
        }
        if (params.isEmpty()) {
            return;
        }
        String trackerTable = useTempTable ? "t_fah_evt_tracker_tmp" : "t_fah_evt_tracker";
        // Bill type, bill id and system type are copied from the XLA header row by insert-select,
        // so a header id with no t_fah_ae_headers row inserts nothing; status '4' and push batch
        // number 1 are fixed.
        DB.executeBatch(FAHCommonConstant.FI, "insert into " + trackerTable + "(fid,fsrc_billtype,fsrc_billid,fxla_header_id,"
                + "fgl_header_id,freverseflag,fsrc_systype,frequestid,fstatus,fpushbatchno) "
                + "select ?,fsrc_billtype,fsrc_billid,fid,?,?,fsrc_systype,?,'4',1 from t_fah_ae_headers where fid = ?", params);
        if (!useTempTable) {
            // The header status is updated only for the formal tracker table, so a preview leaves
            // the XLA headers unchanged.
            DB.executeBatch(FAHCommonConstant.FI, "update t_fah_ae_headers set fvoucherstatus = ? where fid = ?", xlaParams);
        }
    }
}
