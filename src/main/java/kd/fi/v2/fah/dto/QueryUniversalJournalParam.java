/*
 * Carries the filters and paging settings for a universal journal query. The org scope,
 * booked-date range, book type and account table can each be given as ids, as numbers or as
 * strings. Accounts can be limited by a number range or an id set. All fields are independent, and
 * nothing here converts one form into another or checks that they agree. toString prints every
 * field for logging.
 */
package kd.fi.v2.fah.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 查询通用日记账相关参数
 */
public class QueryUniversalJournalParam implements Serializable {

    /**
     * Fixed so that serialized instances stay compatible while the field list is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Orgs can be given by id here, by number in orgNumberSet, or both. The class does not
     * reconcile the two sets.
     */
    private Set<Long> orgIdSet;

    private Set<String> orgNumberSet;

    /**
     * The booked-date start is kept both as text and as a Date. Setting one leaves the other
     * untouched, so a caller filling only the string leaves bookedDate_start null.
     */
    private String bookedDate_start_str;

    private Date bookedDate_start;

    /**
     * Same text-and-Date pairing as the start bound. The end bound is set separately and is not
     * checked to fall after the start.
     */
    private String bookedDate_end_str;

    private Date bookedDate_end;

    /**
     * Book type by id or by number. Both may be set, and neither takes priority within this class.
     */
    private Long bookTypeId;

    private String bookTypeNumber;

    /**
     * Account table by id or by number, stored independently like the book type.
     */
    private Long accountTableId;

    private String accountTableNumber;

    /**
     * Start and end of an account-number range, held as strings. accountIds offers a separate
     * id-based filter alongside them.
     */
    private String accountStartNumber;

    private String accountEndNumber;

    private Set<Long> accountIds;

    /**
     * Primitive paging fields default to 0 when a caller never sets them.
     */
    private int page;

    private int pageCount;

    public Set<Long> getOrgIdSet() {
        return orgIdSet;
    }

    public void setOrgIdSet(Set<Long> orgIdSet) {
        this.orgIdSet = orgIdSet;
    }

    public Set<String> getOrgNumberSet() {
        return orgNumberSet;
    }

    public void setOrgNumberSet(Set<String> orgNumberSet) {
        this.orgNumberSet = orgNumberSet;
    }

    public String getBookedDate_start_str() {
        return bookedDate_start_str;
    }

    public void setBookedDate_start_str(String bookedDate_start_str) {
        this.bookedDate_start_str = bookedDate_start_str;
    }

    public Date getBookedDate_start() {
        return bookedDate_start;
    }

    public void setBookedDate_start(Date bookedDate_start) {
        this.bookedDate_start = bookedDate_start;
    }

    public String getBookedDate_end_str() {
        return bookedDate_end_str;
    }

    public void setBookedDate_end_str(String bookedDate_end_str) {
        this.bookedDate_end_str = bookedDate_end_str;
    }

    public Date getBookedDate_end() {
        return bookedDate_end;
    }

    public void setBookedDate_end(Date bookedDate_end) {
        this.bookedDate_end = bookedDate_end;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(Long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public String getBookTypeNumber() {
        return bookTypeNumber;
    }

    public void setBookTypeNumber(String bookTypeNumber) {
        this.bookTypeNumber = bookTypeNumber;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(Long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public String getAccountTableNumber() {
        return accountTableNumber;
    }

    public void setAccountTableNumber(String accountTableNumber) {
        this.accountTableNumber = accountTableNumber;
    }

    public String getAccountStartNumber() {
        return accountStartNumber;
    }

    public void setAccountStartNumber(String accountStartNumber) {
        this.accountStartNumber = accountStartNumber;
    }

    public String getAccountEndNumber() {
        return accountEndNumber;
    }

    public void setAccountEndNumber(String accountEndNumber) {
        this.accountEndNumber = accountEndNumber;
    }

    public Set<Long> getAccountIds() {
        return accountIds;
    }

    public void setAccountIds(Set<Long> accountIds) {
        this.accountIds = accountIds;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null string prints as 'null'. Sets and
        // Dates print through their own toString.
        return "QueryUniversalJournalParam{" +
                "orgIdSet=" + orgIdSet +
                ", orgNumberSet=" + orgNumberSet +
                ", bookedDate_start_str='" + bookedDate_start_str + '\'' +
                ", bookedDate_start=" + bookedDate_start +
                ", bookedDate_end_str='" + bookedDate_end_str + '\'' +
                ", bookedDate_end=" + bookedDate_end +
                ", bookTypeId=" + bookTypeId +
                ", bookTypeNumber='" + bookTypeNumber + '\'' +
                ", accountTableId=" + accountTableId +
                ", accountTableNumber='" + accountTableNumber + '\'' +
                ", accountStartNumber='" + accountStartNumber + '\'' +
                ", accountEndNumber='" + accountEndNumber + '\'' +
                ", accountIds=" + accountIds +
                ", page=" + page +
                ", pageCount=" + pageCount +
                '}';
    }
}
