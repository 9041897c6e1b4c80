/*
 * Holds a side-by-side tally of GL and FAH figures: a data count and a debit local amount for each
 * side, plus a flag about request tasks. It also carries an expiry timestamp that is fixed at
 * construction to the current time plus the configured maximum cache time. The two subtract
 * getters compute GL minus FAH for the count and for the amount, so a zero result means both sides
 * agree.
 */
package kd.fi.v2.fah.extsync.models;

import java.math.BigDecimal;

import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;

public class FahSyncGLVchStatisticBoard {

    private Integer glDatAcount = 0;
    private BigDecimal glDebitLocAmount = BigDecimal.ZERO;

    private Integer fahDatAcount = 0;
    private BigDecimal fahdebitlocamount = BigDecimal.ZERO;

    private Boolean existrequesttask = false;
    /**
     * This is an absolute epoch time in milliseconds, not a duration. Callers compare it against
     * the clock to decide whether the board is stale.
     */
    private long expiredTime;

    public FahSyncGLVchStatisticBoard() {
        expiredTime = System.currentTimeMillis() + FahOptimizeControlPanel.getMaxCacheFahSyncGLVchStatisticBoardTime();
    }

    /**
     * For example, a GL count of 10 and a FAH count of 7 give 3, and the result goes negative when
     * FAH exceeds GL. Setting either count to null makes this throw a NullPointerException on
     * unboxing.
     */
    public Integer getGlSubtractFahCount() {
        return this.glDatAcount - this.fahDatAcount;
    }

    /**
     * BigDecimal subtraction keeps the exact scale, so a GL amount of 100.50 and a FAH amount of
     * 80.25 give 20.25. A null amount set through a setter throws here.
     */
    public BigDecimal getGlSubtractFahDebitLocAmount() {
        return this.glDebitLocAmount.subtract(this.fahdebitlocamount);
    }

    public Integer getGlDatAcount() {
        return glDatAcount;
    }

    public void setGlDatAcount(Integer glDatAcount) {
        this.glDatAcount = glDatAcount;
    }

    public BigDecimal getGlDebitLocAmount() {
        return glDebitLocAmount;
    }

    public void setGlDebitLocAmount(BigDecimal glDebitLocAmount) {
        this.glDebitLocAmount = glDebitLocAmount;
    }

    public Integer getFahDatAcount() {
        return fahDatAcount;
    }

    public void setFahDatAcount(Integer fahDatAcount) {
        this.fahDatAcount = fahDatAcount;
    }

    public BigDecimal getFahdebitlocamount() {
        return fahdebitlocamount;
    }

    public void setFahdebitlocamount(BigDecimal fahdebitlocamount) {
        this.fahdebitlocamount = fahdebitlocamount;
    }

    public Boolean getExistrequesttask() {
        return existrequesttask;
    }

    public void setExistrequesttask(Boolean existrequesttask) {
        this.existrequesttask = existrequesttask;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
