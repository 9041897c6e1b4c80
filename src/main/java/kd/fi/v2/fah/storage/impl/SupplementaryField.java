/*
 * The context of a value lookup: organisation, booked date, account table and book, plus the event
 * data, book type and the error recorded while looking up. Equality looks only at organisation,
 * booked date, account table and book, so it can serve as a grouping key.
 */
package kd.fi.v2.fah.storage.impl;

import java.util.Date;
import java.util.Objects;

/**
 * 取值时的补充信息: 当前核算组织、记账日期、科目表、账簿等取值上下文, 以及取值过程中记录的错误信息.
 * 相等比较只看组织、记账日期、科目表和账簿, 可作为按取值上下文分组的键.
 */
public class SupplementaryField {

    /**
     * 核算组织ID
     */
    private Long orgId;

    /**
     * 记账日期
     */
    private Date bookDate;

    /**
     * 科目表ID
     */
    private Long accountTableId;

    /**
     * 账簿ID
     */
    private Long bookId;

    /**
     * 事件头数据
     */
    private Object[] eventData;

    /**
     * 事件ID
     */
    private Long eventId;

    /**
     * 事件分录数据
     */
    private Object[] eventLineData;

    /**
     * 映射结果回写上下文
     */
    private Object mappingWritebackContext;

    /**
     * 源单各实体主键在数据行中的位置
     */
    private int[] entityDataIndex;

    /**
     * 账簿类型ID
     */
    private Long bookTypeId;

    /**
     * 事件分录类型ID
     */
    private Long evtLineTypeId;

    /**
     * 核算维度校验缓存服务
     */
    private Object asstCheckCacheService;

    /**
     * 取值错误信息
     */
    private String errMsg;

    /**
     * Leaves every field null.
     */
    public SupplementaryField() {
    }

    /**
     * These four fields are exactly the ones that equals and hashCode compare.
     */
    public SupplementaryField(Long orgId, Date bookDate, Long accountTableId, Long bookId) {
        this.orgId = orgId;
        this.bookDate = bookDate;
        this.accountTableId = accountTableId;
        this.bookId = bookId;
    }

    /**
     * evtLineTypeId, asstCheckCacheService and errMsg stay null until their setters are called.
     */
    public SupplementaryField(Long orgId, Date bookDate, Long accountTableId, Long bookId, Object[] eventData,
                              Long eventId, Object[] eventLineData, Object mappingWritebackContext,
                              int[] entityDataIndex, Long bookTypeId) {
        // Chaining keeps the four key fields set the same way as in the shorter constructor.
        this(orgId, bookDate, accountTableId, bookId);
        this.eventData = eventData;
        this.eventId = eventId;
        this.eventLineData = eventLineData;
        this.mappingWritebackContext = mappingWritebackContext;
        this.entityDataIndex = entityDataIndex;
        this.bookTypeId = bookTypeId;
    }

    public Long getOrgId() {
        return orgId;
    }

    /**
     * orgId is part of equals and hashCode, so changing it on an object already used as a map key
     * leaves that entry unreachable.
     */
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getBookDate() {
        return bookDate;
    }

    /**
     * bookDate is part of the key; Date equality compares milliseconds, so equal instants match
     * even as different objects.
     */
    public void setBookDate(Date bookDate) {
        this.bookDate = bookDate;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    /**
     * Part of the key, like orgId and bookDate.
     */
    public void setAccountTableId(Long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public Long getBookId() {
        return bookId;
    }

    public Long getEvtLineTypeId() {
        return evtLineTypeId;
    }

    /**
     * Not part of equality, so it can be set on an object already used as a grouping key.
     */
    public void setEvtLineTypeId(Long evtLineTypeId) {
        this.evtLineTypeId = evtLineTypeId;
    }

    public Object getAsstCheckCacheService() {
        return asstCheckCacheService;
    }

    public void setAsstCheckCacheService(Object asstCheckCacheService) {
        this.asstCheckCacheService = asstCheckCacheService;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * errMsg does not affect equality or the hash, so an error can be recorded on an object that
     * is already a map key.
     */
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SupplementaryField that = (SupplementaryField) o;
        // Objects.equals lets null fields match each other. Two objects with org 1, the same date,
        // table 2 and book 3 are equal even if their eventId and errMsg differ.
        return Objects.equals(orgId, that.orgId) && Objects.equals(bookDate, that.bookDate)
                && Objects.equals(accountTableId, that.accountTableId) && Objects.equals(bookId, that.bookId);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects always share a hash.
        return Objects.hash(orgId, bookDate, accountTableId, bookId);
    }

    @Override
    public String toString() {
        // The event data, write-back context and other context fields are left out of the text.
        return "SupplementaryField{orgId=" + orgId + ", bookDate=" + bookDate + ", accountTableId=" + accountTableId
                + ", bookId=" + bookId + ", eventId=" + eventId + ", errMsg=" + errMsg + '}';
    }
}
