/*
 * An account book as XLA entry generation uses it: organisation, local currency, book type, account
 * table, period type, rate table, current period and start date. Books are equal when their ids
 * are.
 */
package kd.fi.v2.fah.models.xla;

import java.util.Date;
import java.util.Objects;

/**
 * 账簿信息: 账簿、核算组织、本位币、账簿类型、科目表、期间类型、汇率表、当前期间; 按账簿ID比较相等
 */
public class XLAAccountBook {

    /**
     * All fields but beginDate are final and set once in the constructor.
     */
    private final Long id;

    private final Long orgId;

    private final Long currencyId;

    private final Long bookTypeId;

    private final Long accountTableId;

    private final Long periodTypeId;

    private final Long rateTableId;

    private final Long currPeriodId;

    /**
     * 启用日期
     */
    private Date beginDate;

    /**
     * beginDate is not a parameter and stays null until setBeginDate is called.
     */
    public XLAAccountBook(Long id, Long orgId, Long currencyId, Long bookTypeId, Long accountTableId,
                          Long periodTypeId, Long rateTableId, Long currPeriodId) {
        this.id = id;
        this.orgId = orgId;
        this.currencyId = currencyId;
        this.bookTypeId = bookTypeId;
        this.accountTableId = accountTableId;
        this.periodTypeId = periodTypeId;
        this.rateTableId = rateTableId;
        this.currPeriodId = currPeriodId;
    }

    public Long getId() {
        return id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public Long getRateTableId() {
        return rateTableId;
    }

    public Long getCurrPeriodId() {
        return currPeriodId;
    }

    /**
     * Returns null for a book whose start date was never set.
     */
    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    /**
     * Two books with the same id are equal even when their other fields differ, two books with
     * null ids are equal through Objects.equals, and the getClass test keeps a subclass instance
     * from ever equalling an XLAAccountBook.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(id, ((XLAAccountBook) o).id);
    }

    /**
     * Objects.hashCode gives 0 for a null id, which stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * Leaves out currencyId, rateTableId and beginDate.
     */
    @Override
    public String toString() {
        return "XLAAccountBook{id=" + id + ", orgId=" + orgId + ", bookTypeId=" + bookTypeId + ", accountTableId="
                + accountTableId + ", periodTypeId=" + periodTypeId + ", currPeriodId=" + currPeriodId + '}';
    }
}
