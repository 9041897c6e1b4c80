/*
 * Checks that SingleVoucherMergeTashService.doMerge folds several XLAVoucher records into one
 * FahGLVoucher under a GroupAndMergeRuleModel that clears zero amounts. The records and entries
 * come from two helpers that fix every header field except id, bill id, amount and entry rows.
 * Results are read from the returned voucher and from the FahVoucherTrackerContext handed to the
 * GroupMergeDataContext. That tracker is where the merge records which source records went into
 * which voucher and which vouchers may be held back.
 */
package kd.fi.v2.fah.voucherprocess.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import kd.fi.v2.fah.event.mservice.context.GroupMergeDataContext;
import kd.fi.v2.fah.models.context.FahVoucherTrackerContext;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.models.voucher.FahGLVoucher;
import kd.fi.v2.fah.models.voucher.FahGLVoucherEntry;
import kd.fi.v2.fah.models.voucher.XLAVoucher;
import kd.fi.v2.fah.models.voucher.XLAVoucherEntry;

public class SingleVoucherMergeTashServiceTest {

    @Test
    public void foldsTheRecordsIntoOneVoucherAndDropsEntriesThatCancelOut() {
        GroupAndMergeRuleModel model = new GroupAndMergeRuleModel();
        // The clear-zero flag is what removes account 710403 once its debits net to zero.
        model.setIsClearZeroAmount(Boolean.TRUE);
        FahVoucherTrackerContext tracker = new FahVoucherTrackerContext();
        // Only the tracker is supplied. The later assertions read the merge bookkeeping back from
        // this same instance.
        GroupMergeDataContext context = new GroupMergeDataContext(null, tracker, null);

        // Worked sums: account 710401 debits 100 + 50 = 150, account 710402 credits 100 + 50 =
        // 150, and account 710403 debits 10 + (-10) = 0.
        List<XLAVoucher> records = Arrays.asList(
                record(710211L, 710501L, "100", entry(710401L, "100", "0", 1), entry(710402L, "0", "100", -1), entry(710403L, "10", "0", 1)),
                record(710212L, 710502L, "50", entry(710401L, "50", "0", 1), entry(710402L, "0", "50", -1), entry(710403L, "-10", "0", 1)));

        FahGLVoucher voucher = new SingleVoucherMergeTashService(records, model, context).doMerge();

        // the first record's header, the totals of all records, the source system of the bill type
        assertEquals(Long.valueOf(710211L), voucher.getId());
        // The bill id is 710501 from the first record, not 710502 from the second.
        assertEquals(Long.valueOf(710501L), voucher.getSourceBillId());
        assertEquals("ai", voucher.getSourceSys());
        assertEquals("A", voucher.getBillStatus());
        // The header debit is 100 + 50 from the records' debitlocamount. compareTo ignores scale,
        // so 150 and 150.0000 both pass.
        assertEquals(0, new BigDecimal("150").compareTo(voucher.getDebitlocamount()));
        // account 710403 nets to zero and is dropped; the two kept entries are numbered 1 and 2
        List<String> entries = new ArrayList<>();
        for (FahGLVoucherEntry entry : voucher.getEntryRows()) {
            // stripTrailingZeros and toPlainString make "150.0000" and "150" print alike. Every
            // kept entry carries the voucher id 710211 as its id.
            entries.add(entry.getAccountId() + "|" + entry.getLocalDebit().stripTrailingZeros().toPlainString()
                    + "|" + entry.getLocalCredit().stripTrailingZeros().toPlainString() + "|" + entry.getId());
        }
        // The entries are sorted because the merge's row order is not part of what is checked.
        entries.sort(null);
        assertEquals(Arrays.asList("710401|150|0|710211", "710402|0|150|710211"), entries);
        List<Integer> seqs = new ArrayList<>();
        voucher.getEntryRows().forEach(e -> seqs.add(e.getSeq()));
        seqs.sort(null);
        assertEquals(Arrays.asList(1, 2), seqs);
        // The merged voucher keeps the ids of both source records, 710211 and 710212.
        assertEquals(new HashSet<>(Arrays.asList(710211L, 710212L)), tracker.getVoucherIdAndXlaIdMap().get(710211L));
        // a rule that clears zero entries may leave nothing to push
        assertTrue(tracker.getNotPushVoucherIds_maybe().contains(710211L));
    }

    @Test
    public void entriesWhoseExtendFieldsDifferAreNotMerged() {
        GroupAndMergeRuleModel model = new GroupAndMergeRuleModel();
        model.setIsClearZeroAmount(Boolean.TRUE);
        GroupMergeDataContext context = new GroupMergeDataContext(null, new FahVoucherTrackerContext(), null);
        XLAVoucherEntry first = entry(710401L, "100", "0", 1);
        // The two JSON values differ per key, yet joined as plain text ("1"+"23" and "12"+"3")
        // they read the same. The merge must therefore compare the fields key by key.
        first.setExtFields("{\"a\":\"1\",\"b\":\"23\"}");
        XLAVoucherEntry second = entry(710401L, "50", "0", 1);
        second.setExtFields("{\"a\":\"12\",\"b\":\"3\"}");

        FahGLVoucher voucher = new SingleVoucherMergeTashService(Arrays.asList(record(710211L, 710501L, "100", first),
                record(710212L, 710502L, "50", second)), model, context).doMerge();

        List<String> debits = new ArrayList<>();
        voucher.getEntryRows().forEach(e -> debits.add(e.getLocalDebit().stripTrailingZeros().toPlainString()));
        debits.sort(null);
        // Both debits survive unmerged, so no 150 row appears.
        assertEquals(Arrays.asList("100", "50"), debits);
    }

    /**
     * Every record shares book, org, period, voucher type, currency, dates and bill type, so only
     * the given values can keep records apart. The source event id is id + 100, for example 710211
     * gives 710311. Arrays.asList is fixed-size, so the rows are copied into an ArrayList that can
     * grow or shrink.
     */
    private static XLAVoucher record(long id, long billId, String amount, XLAVoucherEntry... entries) {
        XLAVoucher record = new XLAVoucher();
        record.setId(id);
        record.setBookId(710001L);
        record.setBookTypeId(710021L);
        record.setOrgId(710011L);
        record.setPeriodId(710031L);
        record.setVchTypeId(710051L);
        record.setLocalCurrencyId(710041L);
        record.setDescription("sale");
        record.setBizDate(Timestamp.valueOf("2024-07-10 00:00:00"));
        record.setBookedDate(Timestamp.valueOf("2024-07-10 00:00:00"));
        record.setCreatorId(710061L);
        record.setAttachment(1);
        record.setSourceBillType("fah_demo_bill");
        record.setSourceBillId(billId);
        record.setSrcEventId(id + 100);
        record.setDebitlocamount(new BigDecimal(amount));
        record.setCreditlocamount(new BigDecimal(amount));
        record.setEntryRows(new ArrayList<>(Arrays.asList(entries)));
        return record;
    }

    /**
     * The entry id is accountId * 10 + dc, for example 710401 * 10 + 1 = 7104011 and 710402 * 10 -
     * 1 = 7104019. The exchange rate is one, so the original and local amounts are set equal. The
     * need-merge flag lets the entry take part in merging.
     */
    private static XLAVoucherEntry entry(long accountId, String debit, String credit, int dc) {
        XLAVoucherEntry entry = new XLAVoucherEntry();
        entry.setEntryId(accountId * 10 + dc);
        entry.setAccountId(accountId);
        entry.setOriCurrencyId(710041L);
        entry.setLocalExchangeRate(BigDecimal.ONE);
        entry.setDcDirectory(dc);
        entry.setNeedMerge(true);
        entry.setOriginalDebit(new BigDecimal(debit));
        entry.setOriginalCredit(new BigDecimal(credit));
        entry.setLocalDebit(new BigDecimal(debit));
        entry.setLocalCredit(new BigDecimal(credit));
        entry.setQty(BigDecimal.ZERO);
        return entry;
    }
}
