/*
 * Stand-in for the host platform's account reference helper: finds the version of an account
 * (same master id and account table) that is valid at the end of the given period.
 */
package kd.bos.ext.fi.accountref;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AccountRefUtils {

    private AccountRefUtils() {
    }

    /**
     * The account version valid at the period's end date; the given account when there is no
     * period or no such version.
     */
    public static DynamicObject getCurAccountForDap(AccountVersionReplaceParam param) {
        DynamicObject account = param.getAccount();
        DynamicObject period = param.getPeriod();
        if (period == null || param.getMasterId() == null) {
            return account;
        }
        Date endDate = period.getDate("enddate");
        QFilter filter = new QFilter("masterid", QCP.equals, param.getMasterId())
                .and(new QFilter("startdate", QCP.less_equals, endDate))
                .and(new QFilter("enddate", QCP.large_than, endDate));
        DynamicObject accountTable = account != null && account.containsProperty("accounttable")
                ? account.getDynamicObject("accounttable") : null;
        if (accountTable != null) {
            filter.and(new QFilter("accounttable", QCP.equals, accountTable.getPkValue()));
        }
        DynamicObject version = BusinessDataServiceHelper.loadSingle("bd_accountview", "id,number,name,masterid",
                filter.toArray());
        return version == null ? account : version;
    }
}
