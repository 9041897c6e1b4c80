/*
 * Stand-in for the host platform's account-version lookup parameter: the account, its master id,
 * the organization, book type and period whose version is wanted.
 */
package kd.bos.ext.fi.accountref;

import kd.bos.dataentity.entity.DynamicObject;

public class AccountVersionReplaceParam {

    private final Long orgId;
    private final Long masterId;
    private final Long assgrpId;
    private final Long currencyId;
    private final String dc;
    private final DynamicObject period;
    private final Long bookTypeId;
    private final DynamicObject account;
    private final Long cashflowItemId;

    public AccountVersionReplaceParam(Long orgId, Long masterId, Long assgrpId, Long currencyId, String dc,
                                      DynamicObject period, Long bookTypeId, DynamicObject account, Long cashflowItemId) {
        this.orgId = orgId;
        this.masterId = masterId;
        this.assgrpId = assgrpId;
        this.currencyId = currencyId;
        this.dc = dc;
        this.period = period;
        this.bookTypeId = bookTypeId;
        this.account = account;
        this.cashflowItemId = cashflowItemId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getMasterId() {
        return masterId;
    }

    public DynamicObject getPeriod() {
        return period;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public DynamicObject getAccount() {
        return account;
    }
}
