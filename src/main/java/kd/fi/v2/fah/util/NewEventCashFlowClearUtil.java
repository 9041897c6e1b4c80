/*
 * Finds the voucher entries whose cash flow items are to be cleared when general ledger vouchers
 * are saved: main items with a zero amount, or all main items of a voucher whose main amounts add
 * up to zero (transfers within cash), and supplementary items with a zero amount.
 */
package kd.fi.v2.fah.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.fi.v2.fah.models.voucher.FahGLVoucher;
import kd.fi.v2.fah.models.voucher.FahGLVoucherEntry;

/**
 * 凭证现金流量的清理: 找出保存总账凭证时需清空现金流量项目的分录.
 * 主表项目: 现金流量金额为零的分录, 以及一张凭证内各主表项目金额合计为零(现金内部互转)时的全部分录;
 * 附表项目: 附表金额为零的分录.
 */
public class NewEventCashFlowClearUtil {

    public static final String Main_CashFlow_Key = "MAIN";

    public static final String Sup_CashFlow_Key = "SUP";

    /**
     * @return MAIN -> 需清空主表项目的分录ID; SUP -> 需清空附表项目的分录ID
     */
    public static Map<String, Set<Long>> collectCFData(List<FahGLVoucher> vouchers) {
        Set<Long> mainClearIds = new HashSet<>(16);
        Set<Long> supClearIds = new HashSet<>(16);
        for (FahGLVoucher voucher : vouchers) {
            List<FahGLVoucherEntry> mainCfEntries = new LinkedList<>();
            BigDecimal mainCfTotal = BigDecimal.ZERO;
            for (FahGLVoucherEntry entry : voucher.getEntryRows()) {
                if (hasItem(entry.getMaincfitemID())) {
                    BigDecimal amount = nvl(entry.getMaincfamount());
                    if (amount.signum() == 0) {
                        mainClearIds.add(entry.getEntryId());
                    } else {
                        mainCfEntries.add(entry);
                        mainCfTotal = mainCfTotal.add(amount);
                    }
                }
                if (hasItem(entry.getSupcfitemID()) && nvl(entry.getSupcfamount()).signum() == 0) {
                    supClearIds.add(entry.getEntryId());
                }
            }
            if (mainCfEntries.size() > 1 && mainCfTotal.signum() == 0) {
                mainCfEntries.forEach(entry -> mainClearIds.add(entry.getEntryId()));
            }
        }
        Map<String, Set<Long>> result = new HashMap<>(2);
        if (!mainClearIds.isEmpty()) {
            result.put(Main_CashFlow_Key, mainClearIds);
        }
        if (!supClearIds.isEmpty()) {
            result.put(Sup_CashFlow_Key, supClearIds);
        }
        return result;
    }

    private static boolean hasItem(Long itemId) {
        return itemId != null && itemId != 0L;
    }

    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
