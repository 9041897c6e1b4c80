/*
 * A booked-date write-back setting: the bill type, the booked date field on the bill, and the
 * formula that computes the new booked date.
 */
package kd.fi.v2.fah.dto;

import java.io.Serializable;

/**
 * 单据记账日期回写设置: 单据类型、单据上的记账日期字段, 以及计算新记账日期的公式
 */
public class BillBookedDateUpdateInfo implements Serializable {

    /**
     * Fixed version for Java serialization of this setting.
     */
    private static final long serialVersionUID = 1L;

    private String billType;

    private String bookedDateFieldNum;

    private String formula;

    /**
     * Leaves all three values null; the setters fill them in afterwards.
     */
    public BillBookedDateUpdateInfo() {
    }

    /**
     * Takes the three values as given, without checks; any of them may be null.
     */
    public BillBookedDateUpdateInfo(String billType, String bookedDateFieldNum, String formula) {
        this.billType = billType;
        this.bookedDateFieldNum = bookedDateFieldNum;
        this.formula = formula;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBookedDateFieldNum() {
        return bookedDateFieldNum;
    }

    public void setBookedDateFieldNum(String bookedDateFieldNum) {
        this.bookedDateFieldNum = bookedDateFieldNum;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    @Override
    public String toString() {
        // The formula text is printed verbatim, so a long formula makes a long log line.
        return "BillBookedDateUpdateInfo{" +
                "billType='" + billType + '\'' +
                ", bookedDateFieldNum='" + bookedDateFieldNum + '\'' +
                ", formula='" + formula + '\'' +
                '}';
    }
}
