/*
 * Recalculates merged voucher entries: the exchange rate (local over original amount), the price
 * (original amount over quantity) and the cash flow amounts. Rates and prices are rounded to 10
 * places and left unchanged when the divisor is zero.
 */
package kd.fi.v2.fah.services.calculate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherEntryIfDTOs;

/**
 * 合并后凭证分录的重算: 汇率(本位币金额/原币金额)、单价(原币金额/数量)以及现金流量金额
 */
public class VchReCalculateService {

    /**
     * 汇率和单价的小数位数
     */
    public static final int Rate_Price_Scale = 10;

    private final long requestId;

    public VchReCalculateService(long requestId) {
        this.requestId = requestId;
    }

    /**
     * 重算当前分录的汇率: 按分录方向取原币和本位币金额, 原币为零时不变; 原币即本位币时汇率为1
     */
    public void calcExchangeRage(FahVoucherEntryIfDTOs entry, boolean useCreditAmt, Long acctBookId, Long locCurrency, Date bookedDate) {
        if (locCurrency != null && locCurrency.equals(entry.getCurrencyId())) {
            entry.setLocalExchangeRate(BigDecimal.ONE);
            return;
        }
        BigDecimal oriAmt = nvl(useCreditAmt ? entry.getOriginalCredit() : entry.getOriginalDebit());
        BigDecimal locAmt = nvl(useCreditAmt ? entry.getLocalCredit() : entry.getLocalDebit());
        if (oriAmt.signum() == 0) {
            return;
        }
        entry.setLocalExchangeRate(locAmt.divide(oriAmt, Rate_Price_Scale, RoundingMode.HALF_UP).abs().stripTrailingZeros());
    }

    /**
     * 重算当前分录的单价: 原币金额/数量, 数量为零时不变
     */
    public void calcPrice(FahVoucherEntryIfDTOs entry, boolean useCreditAmt) {
        BigDecimal qty = nvl(entry.getQuantity());
        if (qty.signum() == 0) {
            return;
        }
        BigDecimal oriAmt = nvl(useCreditAmt ? entry.getOriginalCredit() : entry.getOriginalDebit());
        entry.setPrice(oriAmt.divide(qty, Rate_Price_Scale, RoundingMode.HALF_UP).abs().stripTrailingZeros());
    }

    /**
     * 重算现金流量金额: 有现金流量项目时取分录金额(本位币核算时取本位币金额, 否则取原币金额), 借方为正、贷方为负;
     * 没有现金流量项目时为零
     */
    public void calcCashFlowItemAmt(FahVoucherEntryIfDTOs entry, Long mainCfItemId, Long supCfItemId, boolean isLocalSet) {
        BigDecimal amount = isLocalSet
                ? nvl(entry.getLocalDebit()).subtract(nvl(entry.getLocalCredit()))
                : nvl(entry.getOriginalDebit()).subtract(nvl(entry.getOriginalCredit()));
        entry.setMaincfAmount(mainCfItemId != null && mainCfItemId != 0L ? amount : BigDecimal.ZERO);
        entry.setSuppcfAmount(supCfItemId != null && supCfItemId != 0L ? amount : BigDecimal.ZERO);
    }

    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public long getRequestId() {
        return requestId;
    }
}
