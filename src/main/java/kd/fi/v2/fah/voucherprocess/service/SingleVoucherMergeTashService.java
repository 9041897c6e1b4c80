/*
 * Folds a list of source accounting records into one general-ledger voucher. Construction copies
 * the header from the first source record onto a fresh target. doMerge then totals local debit and
 * credit across all sources and lets a RebuildFieldHandle decide whether creator, attachment,
 * booked date and business date are overwritten. It also groups every source entry row by
 * FahVoucherEntryGroupKey, so each group collapses into one voucher entry. The context tracker
 * receives the target-id-to-source-id links that later error reporting relies on.
 */
package kd.fi.v2.fah.voucherprocess.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.fi.ai.util.BigdecimalUtil;
import kd.fi.v2.fah.dao.FahGenerateVoucherDataDao;
import kd.fi.v2.fah.event.mservice.context.GroupMergeDataContext;
import kd.fi.v2.fah.models.groupmerge.FahVoucherEntryGroupKey;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.models.groupmerge.RebuildFieldHandle;
import kd.fi.v2.fah.models.voucher.FahGLVoucher;
import kd.fi.v2.fah.models.voucher.FahGLVoucherEntry;
import kd.fi.v2.fah.models.voucher.XLAVoucher;
import kd.fi.v2.fah.models.voucher.XLAVoucherEntry;
import kd.fi.v2.fah.voucherprocess.service.impl.VoucherDataMergeServiceImpl;
import kd.fi.v2.fah.voucherprocess.util.VoucherDataProcessUtil;

public class SingleVoucherMergeTashService {
  private List<XLAVoucher> srcData;
  private GroupAndMergeRuleModel mergeModel;
  private FahGLVoucher targetVoucher;
  private GroupMergeDataContext context;

  /**
   * The three assignments must come before doFirstMerge, which reads both mergeModel and context.
   */
  public SingleVoucherMergeTashService(List<XLAVoucher> srcData, GroupAndMergeRuleModel mergeModel,
      GroupMergeDataContext context) {
    this.srcData = srcData;
    this.mergeModel = mergeModel;
    this.context = context;
    doFirstMerge();
  }

  /**
   * Header totals are summed from the source records, not from the merged entries, so dropping
   * zero entries below never changes them.
   */
  public FahGLVoucher doMerge() {
    if (targetVoucher == null) {
      return null;
    }
    BigDecimal creditSum = new BigDecimal(0);
    BigDecimal debitSum = new BigDecimal(0);

    // The handle is fed every source record in turn and afterwards reports, per field, whether the
    // header should be overwritten and with which value.
    RebuildFieldHandle handle = new RebuildFieldHandle(mergeModel.getParam());
    Map<FahVoucherEntryGroupKey, List<XLAVoucherEntry>> groupEntryMap = new HashMap<>(16);
    for (XLAVoucher data : srcData) {
      creditSum = creditSum.add(data.getCreditlocamount());
      debitSum = debitSum.add(data.getDebitlocamount());
      handle.rebuildCreator(data.getCreatorId());
      handle.rebuildAttment(data.getAttachment(), data.getSourceBillId(), data.getSrcEventId());
      handle.rebuildBookedDate(data.getBookedDate(), data.getPeriodId());
      handle.rebuildBizDate(data.getBizDate(), data.getPeriodId());
      // Every source id is linked to the target id, which is the first source's id, so one voucher
      // id maps to all the records merged into it.
      context.getTracker().putVoucherIdAndXlaIdMap(targetVoucher.getId(), data.getId());

      List<XLAVoucherEntry> rows = data.getEntryRows();

      for (XLAVoucherEntry row : rows) {
        // Rows whose keys are equal under the key's equals and hashCode land in the same list,
        // across all source records.
        FahVoucherEntryGroupKey key = new FahVoucherEntryGroupKey(mergeModel, row);
        // 待合并分录处理
        groupEntryMap.computeIfAbsent(key, v -> new ArrayList<>()).add(row);
      }
    }

    List<FahGLVoucherEntry> entryRows = new ArrayList<>(16);
    // Sequence numbers follow HashMap iteration order, which is not the order of the source rows.
    int seq = 1;
    for (Map.Entry<FahVoucherEntryGroupKey, List<XLAVoucherEntry>> entrySet : groupEntryMap.entrySet()) { // 分录合并
      List<XLAVoucherEntry> mergeData = entrySet.getValue();
      FahGLVoucherEntry entry = VoucherDataProcessUtil.mergeFahVoucherEntry(mergeData, targetVoucher, mergeModel, context);
      // Widens the int hash to a long, so a key hash of -5 is stored as -5.
      entry.setGrpKeyHash(Long.parseLong(String.valueOf(entrySet.getKey().hashCode())));
      entry.setSeq(seq++);
      // 分录借贷合计为0且数量为0
      if (BigdecimalUtil.isEquals(entry.getLocalCredit().add(entry.getLocalDebit()), BigDecimal.ZERO) && BigdecimalUtil.isEquals(entry.getQty(), BigDecimal.ZERO)) {
        // 判断是否要清理合并金额为0的分录
        if (!mergeModel.getIsClearZeroAmount()) {
          entryRows.add(entry);
        } else {
          // Undoes the increment so kept entries stay gapless: with groups A, B, C and B all zero,
          // A gets 1, B is given 2 and dropped, and C then gets 2.
          seq--;
          VoucherDataMergeServiceImpl.printLog_amountZero(mergeData.stream().map(XLAVoucherEntry::getEntryId).collect(Collectors.toList()));

        }
      } else {
        entryRows.add(entry);
      }
    }

    targetVoucher.setCreditlocamount(creditSum);
    targetVoucher.setDebitlocamount(debitSum);
    if (handle.isRebuildCreator()) {
      targetVoucher.setCreatorId(handle.getCreatorId());
    }
    if (handle.isRebuildattment()) {
      targetVoucher.setAttachment(handle.getAttachment());
    }
    if (handle.isRebuildBookedDate()) {
      targetVoucher.setBookedDate(handle.getBookedDate());
    }
    if (handle.isRebuildBizDate()) {
      targetVoucher.setBizDate(handle.getBizDate());
    }
    targetVoucher.setEntryRows(entryRows);
    // zeroPushGL was set at construction as the inverse of the clear-zero-amount flag, so every
    // voucher built with that flag on is recorded here.
    if (!targetVoucher.getZeroPushGL()) {
      // 记录可能不推送总账的凭证
      context.getTracker().putNotPushVoucherIds_maybe(targetVoucher.getId());
    }
    return targetVoucher;
  }

  /**
   * Always replaces targetVoucher with a new instance; for an empty source list the header simply
   * stays unset.
   */
  private void doFirstMerge() {
    targetVoucher = new FahGLVoucher();
    if (srcData.isEmpty()) {
      return;
    }
    XLAVoucher vch = srcData.get(0);
    // The target reuses the first source record's id, and the header fields below all come from
    // that same record; the rebuild step in doMerge may later overwrite creator, attachment and
    // both dates.
    targetVoucher.setId(vch.getId());
    targetVoucher.setBookId(vch.getBookId());
    targetVoucher.setBooktypeId(vch.getBookTypeId());
    targetVoucher.setOrgId(vch.getOrgId());
    targetVoucher.setPeriodId(vch.getPeriodId());
    targetVoucher.setVchTypeId(vch.getVchTypeId());
    targetVoucher.setLocalcur(vch.getLocalCurrencyId());
    targetVoucher.setBillStatus("A");
    targetVoucher.setDescription(vch.getDescription());
    targetVoucher.setVdescription(vch.getDescription());
    targetVoucher.setBizDate(vch.getBizDate());
    targetVoucher.setBookedDate(vch.getBookedDate());
    targetVoucher.setCreatorId(vch.getCreatorId());
    targetVoucher.setCreateTime(vch.getCreateTime());
    targetVoucher.setModifierId(vch.getCreatorId());
    targetVoucher.setModifyTime(vch.getCreateTime());
    targetVoucher.setAttachment(vch.getAttachment());
    targetVoucher.setSourceBill(vch.getSourceBillType());
    targetVoucher.setSourceBillId(vch.getSourceBillId());
    // The source system is resolved from the source bill type through the context's
    // bill-name-to-system lookup.
    targetVoucher.setSourceSys(FahGenerateVoucherDataDao.getBizappByNum(vch.getSourceBillType(), context.getBillNameAndsys()));
    targetVoucher.setSourceType("4");
    targetVoucher.setMergeKey(vch.getBillMergeField());
    targetVoucher.setSourcebillno(vch.getSourceBillNo());
    targetVoucher.setZeroPushGL(!mergeModel.getIsClearZeroAmount());
    targetVoucher.setAcctPurposeId(vch.getAcctPurposeId());
    targetVoucher.setExtFields(vch.getExtfields());
  }
}
