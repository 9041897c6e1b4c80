/*
 * Data of one reversal: organization, book, book type and periods, or the source bill with the
 * account, assistant group and cash flow items of its entry line. A plain holder.
 */
package kd.fi.v2.fah.dto;

/**
 * 反冲数据: 组织、账簿与期间, 或来源单据及其分录行上的科目、辅助核算和现金流量项目
 */
public class ReverseDTO {

    /**
     * Every id here is a boxed Long, so a field that was never set reads as null rather than 0,
     * and unboxing it into a long throws NullPointerException.
     */
    private Long orgId;

    private Long bookId;

    /**
     * ReverseGroupCollection lists ReverseDTO rows under ReverseParamGroupKey keys, and each key
     * is made of an organization id and a book type id.
     */
    private Long bookTypeId;

    private Long periodId;

    private Long periodTypeId;

    /**
     * curPeriodId is held apart from periodId, and nothing in this class ties the two together or
     * checks one against the other.
     */
    private Long curPeriodId;

    private String billType;

    /**
     * billType and billId are independent fields; setting one does not clear or check the other.
     */
    private Long billId;

    private Long accountId;

    private Long asstGrpId;

    private Long mainCfItemId;

    private Long mainCfItemAsstGrpId;

    private String entityNumber;

    /**
     * entityNumber and entityId are separate fields, and no code here keeps them pointing at the
     * same entity.
     */
    private Long entityId;

    public Long getOrgId() {
        return orgId;
    }

    /**
     * None of the setters validates its argument, so any value, including null, simply replaces
     * the current one.
     */
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(Long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    public Long getCurPeriodId() {
        return curPeriodId;
    }

    public void setCurPeriodId(Long curPeriodId) {
        this.curPeriodId = curPeriodId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAsstGrpId() {
        return asstGrpId;
    }

    public void setAsstGrpId(Long asstGrpId) {
        this.asstGrpId = asstGrpId;
    }

    public Long getMainCfItemId() {
        return mainCfItemId;
    }

    public void setMainCfItemId(Long mainCfItemId) {
        this.mainCfItemId = mainCfItemId;
    }

    public Long getMainCfItemAsstGrpId() {
        return mainCfItemAsstGrpId;
    }

    public void setMainCfItemAsstGrpId(Long mainCfItemAsstGrpId) {
        this.mainCfItemAsstGrpId = mainCfItemAsstGrpId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }
}
