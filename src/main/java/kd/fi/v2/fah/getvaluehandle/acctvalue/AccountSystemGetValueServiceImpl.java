/*
 * Finds the enabled business-unit account books for a business org under an account purpose. First
 * it queries accounting systems whose biz-org entries match the org, which gives both a set of
 * accounting org ids and, for each system, the accounting orgs it pairs with that org. Next it
 * reads the purpose's configured account book ids from t_fah_evt_accountbookcfg. It then queries
 * gl_accountbook with all of these as filters. A book is kept only if its org belongs to its own
 * accounting system's set. The cache key combines the biz org id and the purpose id.
 */
package kd.fi.v2.fah.getvaluehandle.acctvalue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.getvaluehandle.datainterface.IAccountBookGetValueService;
import kd.fi.v2.fah.models.xla.AcctSystemDataModel;
import kd.fi.v2.fah.models.xla.XLAAccountBook;

/**
 * @ClassName AccountSystemGetValueServiceImpl
 * @Description 会计体系取值
 */
public class AccountSystemGetValueServiceImpl implements IAccountBookGetValueService {

    @Override
    public Collection<XLAAccountBook> getValue(AcctSystemDataModel acctSystemData) {
        Collection<XLAAccountBook> result = new ArrayList<>();

        //查询条件
        Set<Long> orgIds = new HashSet<>(16);
        // Maps each accounting system id to the accounting org ids found on its returned entry
        // rows, and is used later to check each book's org against its own system.
        Map<Long, Set<Long>> sysAndOrgCache = new HashMap<>(8);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl", "bd_accountingsys",
                "id,bizorgentry.bizorg bizorg,bizorgentry.bizacctorg bizacctorg",
                new QFilter("bizorgentry.bizorg", "=", acctSystemData.getBizOrgId()).toArray(), null)) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                Long bizAcctOrg = next.getLong("bizacctorg");
                orgIds.add(bizAcctOrg);
                sysAndOrgCache.computeIfAbsent(next.getLong("id"), v -> new HashSet<>()).add(bizAcctOrg);
            }
        }

        Set<Long> accountBookIds = new HashSet<>(8);
        // Each row matched on the purpose id yields one configured book id; repeated ids collapse
        // in the set.
        String sql = "select faccountbookid from t_fah_evt_accountbookcfg where fid = "
            + acctSystemData.getAccountPurposeId();

        try (DataSet accountBookIdDataSet = DB.queryDataSet("kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl", FAHCommonConstant.FI, sql)) {
            while (accountBookIdDataSet.hasNext()) {
                Row next = accountBookIdDataSet.next();
                accountBookIds.add(next.getLong("faccountbookid"));
            }
        }

        //查询账簿
        try (DataSet accountBookDataSet = QueryServiceHelper.queryDataSet("kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl", "gl_accountbook",
            "org.id,id,bookstype.id,accountingsys.id,basecurrency.id,accounttable.id,periodtype.id,exratetable.id,curperiod.id",
            new QFilter[] {new QFilter("org", "in", orgIds),
                new QFilter("id", "in", accountBookIds),
                new QFilter("isbizunit", "=", true),
                new QFilter("accountingsys", "in", sysAndOrgCache.keySet()),
                new QFilter("enable", "=", true)},
            null)) {
            while (accountBookDataSet.hasNext()) {
                Row next = accountBookDataSet.next();
                Long actOrgId = next.getLong("org.id");
                // The org and accounting-system filters are applied independently, so a book can
                // pass both while pairing an org with the wrong system. For example, with system 1
                // mapped to {100} and system 2 mapped to {200}, a book with org 200 in system 1
                // passes the query but is dropped here.
                Set<Long> currSysOrgIds = sysAndOrgCache.get(next.getLong("accountingsys.id"));
                if (currSysOrgIds == null || !currSysOrgIds.contains(actOrgId)) {
                    continue;
                }

                // The constructor takes base currency before books type, which is a different
                // order from the select list, so keep the arguments aligned by name when editing.
                XLAAccountBook xlaBook = new XLAAccountBook(
                    next.getLong("id"),
                    actOrgId,
                    next.getLong("basecurrency.id"),
                    next.getLong("bookstype.id"),
                    next.getLong("accounttable.id"),
                    next.getLong("periodtype.id"),
                    next.getLong("exratetable.id"),
                    next.getLong("curperiod.id"));
                result.add(xlaBook);
            }
        }
        return result;
    }

    @Override
    public String genCacheKey(AcctSystemDataModel acctSystemData) {
        // For example, biz org 5 and purpose 9 give "5-9".
        return acctSystemData.getBizOrgId() + "-" + acctSystemData.getAccountPurposeId();
    }

    @Override
    public Set<String> dataCompiler() {
        // Always returns a new, empty, mutable set.
        return new HashSet<>();
    }
}
