/*
 * Looks up base data used to validate entries: accounts, cash-flow items, voucher types, account
 * purposes, organizations, currencies, periods and account-table membership. Org-scoped lookups
 * combine an id or number filter with the base-data filter from BaseDataServiceHelper, and that
 * org filter is memoized in ThreadCache per organization, so repeated checks in one thread build
 * it once. The *FromThreadCache wrappers keep a per-thread HashMap and fall through to the
 * matching uncached method via computeIfAbsent, so a non-null answer for an id is fetched only
 * once per thread. Batch loaders fill maps supplied by the caller instead of returning new ones.
 */
package kd.fi.v2.fah.dao;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.Currency;
import kd.fi.ai.enums.BosOrgBizTypeEnum;
import kd.fi.ai.util.DapUtil;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dto.VoucherTypeCacheKey;
import kd.fi.v2.fah.models.xla.XLAAccount;
import kd.fi.v2.fah.models.xla.XLACashFlowItem;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 查询基础资料或单据类型等
 *
 */
public class FahCheckXLADataDao {


    /**
     * 按核算组织和科目表查询会计科目（入参可为科目ID或编码）
     *
     * @param accountDataMap 回填 科目ID -> 科目编码
     * @return 科目编码 -> 科目ID
     */
    public static Map<String, Long> loadAccountByOrgId(Set<Object> numbers, Long orgId, Long acctTableId, Map<Long, String> accountDataMap) {
        // The returned map is keyed by account number, while accountDataMap is filled the other
        // way round (id to number) as a side effect, so callers must pass in a mutable map.
        Map<String, Long> accountIdMaps = new HashMap<>();
        if (numbers.isEmpty() || orgId == 0 || acctTableId == 0) {
            return accountIdMaps;
        }
        // Inputs whose string form DapUtil.isNumeric accepts are also parsed as Long ids, so a
        // numeric value such as 1001 is tried both as an id and, below, as a number.
        Set<Long> ids = numbers.stream().filter(f -> DapUtil.isNumeric(f.toString())).map(m -> Long.parseLong(m.toString())).collect(Collectors.toSet());
        Set<String> numberSet = new HashSet<>(numbers.size());
        if (!ids.isEmpty()) {
            // Ids are resolved to their numbers first so that the final query can match purely by
            // number.
            QFilter filter = new QFilter("id", "in", ids);
            DynamicObjectCollection query = QueryServiceHelper.query("bd_accountview", "number", filter.toArray());
            for (DynamicObject data : query) {
                numberSet.add(data.getString("number"));
            }
        }
        // Every raw input is also kept as a number candidate, so non-numeric codes and numeric
        // values that matched no id are still looked up by number.
        numberSet.addAll(numbers.stream().map(Object::toString).collect(Collectors.toSet()));

        QFilter numberFilter = new QFilter("number", QCP.in, numberSet);
        QFilter acctTableFilter = new QFilter("accounttable", QCP.equals, acctTableId);
        // The org filter is cached per thread under a key that includes orgId, so each
        // organization gets its own filter.
        QFilter orgFilter = ThreadCache.get(FahCheckXLADataDao.class.getName() + ".loadAccountByOrgIdbd_accountview" + orgId, () -> BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId));
        String selectProperties = "id,number";
        // Only accounts that match a number, belong to the given account table and are visible to
        // the org come back; an id input whose account sits in another table is dropped here.
        DynamicObjectCollection query = QueryServiceHelper.query("bd_accountview", selectProperties, new QFilter[]{numberFilter, acctTableFilter, orgFilter});
        for (DynamicObject acc : query) {
            Long accountId = acc.getLong("id");
            String number = acc.getString("number");
            // If two rows share a number, the later row wins in accountIdMaps while both ids still
            // land in accountDataMap.
            accountDataMap.put(accountId, number);
            accountIdMaps.put(number, accountId);
        }
        return accountIdMaps;
    }


    /**
     * Loads accounts by id through BusinessDataServiceHelper.loadFromCache and puts one XLAAccount
     * per found account into idAndAccountMap; ids with no account are simply absent from the map.
     */
    public static void queryAccountInfo(Set<Long> query_accountIds, Map<Long, XLAAccount> idAndAccountMap) {
        if (query_accountIds.isEmpty())
            return;
        String selectProperties = "id,number,checkitementry.id,checkitementry.asstactitem,accounttype.accounttype,isleaf,checkitementry.isrequire,enable,longnumber";
        Map<Object, DynamicObject> query = BusinessDataServiceHelper.loadFromCache("bd_accountview", selectProperties, new QFilter("id", "in", query_accountIds).toArray());
        for (DynamicObject account : query.values()) {
            XLAAccount xlaAccount = new XLAAccount();
            Long accountId = account.getLong("id");
            xlaAccount.setId(accountId);
            xlaAccount.setProfitAndLoss(account.get("accounttype.accounttype").equals("4")); //4为损益类科目
            xlaAccount.setEnable(account.getBoolean("enable"));
            xlaAccount.setIsleaf(account.getBoolean("isleaf"));
            xlaAccount.setLongNumber(account.getString("longnumber"));
            idAndAccountMap.put(accountId, xlaAccount);
            // Each assist-check entry adds its asstactitem's flexfield to the account's dimension
            // list, and required entries also add it to the must-fill list; entries without an
            // asstactitem are ignored.
            DynamicObjectCollection checkitementry = account.getDynamicObjectCollection("checkitementry");
            for (DynamicObject assitem : checkitementry) {
                DynamicObject asstactitem = (DynamicObject) assitem.get("asstactitem");
                boolean isrequire = assitem.getBoolean("isrequire");
                if (asstactitem != null) {
                    String flexField = asstactitem.getString("flexfield");
                    xlaAccount.addAssgrpFlexNumber(flexField);
                    if (isrequire) {
                        xlaAccount.addMustNumber(flexField);
                    }
                }
            }
        }
    }

    /**
     * Reads cash-flow items as flat rows, one per assist entry, ordered by id (the last
     * queryDataSet argument), and builds one XLACashFlowItem per id into idAndMainItemMap.
     */
    public static void queryMainItemInfo(Set<Long> query_mainItemIds, Map<Long, XLACashFlowItem> idAndMainItemMap) {
        if (query_mainItemIds.isEmpty())
            return;
        String selectProperties = "id,direction,assistentry.id,assistentry.asstypeid,assistentry.asstypeid.flexfield,isdealactivity,isscheduleitem,assistentry.isrequire";
        try (DataSet ds = QueryServiceHelper.queryDataSet(FahCheckXLADataDao.class.getName(), "gl_cashflowitem", selectProperties, new QFilter("id", "in", query_mainItemIds).toArray(), "id")) {
            Set<Long> cfids = new HashSet<>(query_mainItemIds.size());
            XLACashFlowItem xlaCashFlow = null;
            // 结果按id排序，同一项目的多行辅助核算归并到同一对象
            for (Row cashflowItem : ds) {
                long cfId = cashflowItem.getLong("id");
                // The first row of an id creates the item and sets its header fields; later rows
                // of the same id keep adding to the xlaCashFlow built for it, which depends on
                // rows arriving grouped by id.
                if (cfids.add(cfId)) {
                    xlaCashFlow = new XLACashFlowItem();
                    xlaCashFlow.setId(cfId);
                    xlaCashFlow.setDirection(cashflowItem.getString("direction"));
                    xlaCashFlow.setIsdealactivity(cashflowItem.getBoolean("isdealactivity"));
                    xlaCashFlow.setSupItem(cashflowItem.getBoolean("isscheduleitem"));
                    idAndMainItemMap.put(cfId, xlaCashFlow);
                }
                String flexField = cashflowItem.getString("assistentry.asstypeid.flexfield");
                boolean isrequire = cashflowItem.getBoolean("assistentry.isrequire");
                // A row with an empty flexfield adds nothing, so the item keeps only its header
                // fields.
                if (Objects.nonNull(xlaCashFlow) && StringUtils.isNotEmpty(flexField)) {
                    xlaCashFlow.addAssgrpFlexNumber(flexField);
                    if (isrequire)
                        xlaCashFlow.getMustNumber().add(flexField);
                }
            }
        }

    }


    /**
     * 根据会计组织查询现金流量项目
     */
    public static void loadItemByOrgId(Set<Long> numbers, Long orgId, Map<Long, Long> itemDataMap) {
        // Only ids that exist and are visible to the org are put into itemDataMap, each mapped to
        // itself, so callers can use containsKey as the membership test.
        if (numbers.isEmpty() || orgId == 0) {
            return;
        }
        QFilter filter = new QFilter("id", QCP.in, numbers);
        QFilter orgFilter = ThreadCache.get(FahCheckXLADataDao.class.getName() + ".loadItemByOrgIdgl_cashflowitem" + orgId, () -> BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", orgId));
        String selectProperties = "id,number";
        DynamicObjectCollection query = QueryServiceHelper.query("gl_cashflowitem", selectProperties, new QFilter[]{filter, orgFilter});
        for (DynamicObject acc : query) {
            Long itemId = acc.getLong("id");
            itemDataMap.put(itemId, itemId);
        }
    }

    /**
     * 判断凭证类型在该组织下是否可用
     */
    public static Boolean checkVoucherTypeByOrgId(Long vouchertypeId, Long orgId) {
        // A zero voucher type or org is reported as unusable without running a query.
        if (vouchertypeId == 0l || orgId == 0)
            return false;
        QFilter filter = new QFilter("id", QCP.in, vouchertypeId);
        // Same per-thread, per-org filter caching as the account lookup, under its own key prefix.
        QFilter orgFilter = ThreadCache.get(FahCheckXLADataDao.class.getName() + ".checkVoucherTypeByOrgIdgl_vouchertype" + orgId, () -> BaseDataServiceHelper.getBaseDataFilter("gl_vouchertype", orgId));
        return QueryServiceHelper.exists("gl_vouchertype", new QFilter[]{filter, orgFilter});
    }

    public static boolean checkAcctPurpDataFromThreadCache(long accountPurposeId) {
        String key = "FahCheckXLADataDao.checkAcctPurpDataFromThreadCache";
        // Both true and false results are stored, so a missing or disabled purpose is not queried
        // again in the same thread.
        Map<Long, Boolean> acctPurpDataExistsInCache = ThreadCache.get(key, HashMap::new);
        return acctPurpDataExistsInCache.computeIfAbsent(accountPurposeId, FahCheckXLADataDao::checkAcctPurpData);
    }
    public static boolean checkAcctPurpData(long accountPurposeId) {
        // True only when the purpose exists and is enabled.
        return QueryServiceHelper.exists("fah_evt_accountpurpose", new QFilter[]{
                new QFilter("id", QCP.equals, accountPurposeId), new QFilter("enable", QCP.equals, true)});
    }

    public static boolean checkOrgDataFromThreadCache(Long orgId) {
        String key = "FahCheckXLADataDao.checkOrgDataFromThreadCache";
        HashMap<Long, Boolean> orgDataCache = ThreadCache.get(key, HashMap::new);
        return orgDataCache.computeIfAbsent(orgId, FahCheckXLADataDao::checkIsAccountingOrg);
    }
    public static boolean checkIsAccountingOrg(Long orgId) {
        // The organization must exist, be enabled and carry the accounting business-type flag.
        return QueryServiceHelper.exists("bos_org", new QFilter[]{
                new QFilter("id", QCP.equals, orgId),
                new QFilter("enable", QCP.equals, true),
                new QFilter(BosOrgBizTypeEnum.ACCOUNTING.getPropertyName(), QCP.equals, true)});
    }

    public static String queryOrgNameFromThreadCache(Long orgId) {
        String key = "FahCheckXLADataDao.queryOrgNameFromThreadCache";
        HashMap<Long, String> orgNameCache = ThreadCache.get(key, HashMap::new);
        // computeIfAbsent stores only non-null values, so a name that comes back null is looked up
        // again on the next call.
        return orgNameCache.computeIfAbsent(orgId, FahCheckXLADataDao::queryOrgName);
    }
    public static String queryOrgName(Long orgId) {
        DynamicObject orgDO = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "name", new QFilter("id", QCP.in, orgId).toArray());
        return orgDO == null ? null : orgDO.getString("name");
    }

    public static String queryAcctPurposeNameFromThreadCache(Long accountPurposeId) {
        String key = "FahCheckXLADataDao.queryAcctPurposeNameFromThreadCache";
        HashMap<Long, String> acctPurposeNameCache = ThreadCache.get(key, HashMap::new);
        return acctPurposeNameCache.computeIfAbsent(accountPurposeId, FahCheckXLADataDao::queryAcctPurposeName);
    }
    public static String queryAcctPurposeName(Long accountPurposeId) {
        DynamicObject acctPurposeDO = BusinessDataServiceHelper.loadSingleFromCache("fah_evt_accountpurpose", "name", new QFilter("id", QCP.equals, accountPurposeId).toArray());
        // A missing purpose yields an empty string instead of null, which lets the wrapper above
        // cache that answer.
        return acctPurposeDO == null ? "" : acctPurposeDO.getString("name");
    }

    public static String queryAccountTableNameFromThreadCache(Long accountTableId) {
        String key = "FahCheckXLADataDao.queryAccountTableNameFromThreadCache";
        HashMap<Long, String> accountTableNameCache = ThreadCache.get(key, HashMap::new);
        return accountTableNameCache.computeIfAbsent(accountTableId, FahCheckXLADataDao::queryAccountTableName);
    }
    public static String queryAccountTableName(Long accountTableId) {
        DynamicObject accountTableDO = BusinessDataServiceHelper.loadSingleFromCache("bd_accounttable", "name", new QFilter("id", QCP.in, accountTableId).toArray());
        return accountTableDO == null ? null : accountTableDO.getString("name");
    }


    public static boolean checkVoucherTypeFromThreadCache(Long voucherTypeId, Long orgId) {
        String key = "FahCheckXLADataDao.checkOrgDataFromThreadCache";
        HashMap<VoucherTypeCacheKey, Boolean> vchTypeCache = ThreadCache.get(key, HashMap::new);
        // The cache key pairs voucher type with org, since the same voucher type can be usable in
        // one org and not in another.
        return vchTypeCache.computeIfAbsent(new VoucherTypeCacheKey(voucherTypeId, orgId),
                key1 -> checkVoucherTypeByOrgId(voucherTypeId, orgId));
    }

    public static boolean checkCurrency(Long currId) {
        // A currency that exists but is disabled counts as invalid.
        return QueryServiceHelper.exists("bd_currency", new QFilter[]{new QFilter("id", QCP.equals, currId), new QFilter("enable", QCP.equals, true)});
    }

    public static boolean checkCurrencyFromThreadCache(Long currId) {
        String key = "FahCheckXLADataDao.checkCurrencyFromThreadCache";
        HashMap<Long, Boolean> currCache = ThreadCache.get(key, HashMap::new);
        return currCache.computeIfAbsent(currId, FahCheckXLADataDao::checkCurrency);
    }

    public static Currency getCurrency(Long currencyId) {
        // If no row matches, the freshly constructed, unfilled Currency is returned, and the
        // cached wrapper keeps that object for the id.
        Currency currency = new Currency();
        DataSet dataSet = QueryServiceHelper.queryDataSet("FahCheckXLADataDao.getCurrency", "bd_currency", "id,amtprecision,priceprecision",
                new QFilter("id", QCP.equals, currencyId).toArray(), null, -1);
        try (DataSet ds = dataSet) {
            // The id filter yields at most one row, whose id and precisions are copied onto the
            // result.
            while (ds.hasNext()) {
                Row row = ds.next();
                currency.setId(row.getLong("id"));
                currency.setAmtprecision(row.getInteger("amtprecision"));
                currency.setPriceprecision(row.getInteger("priceprecision"));
            }
        }
        return currency;
    }

    public static Currency getCurrencyFromThreadCache(Long currencyId) {
        String key = "FahCheckXLADataDao.getCurrencyFromThreadCache";
        HashMap<Long, Currency> currencyCache = ThreadCache.get(key, HashMap::new);
        return currencyCache.computeIfAbsent(currencyId, FahCheckXLADataDao::getCurrency);
    }

    public static Date getEndDateForPeriod(Date date, Long periodType) {
        // The key combines the period type with the date's millisecond value, so the cache hits
        // only for the exact same instant, not for any date in the same period.
        String p = "basedataloader_getperiod" + periodType + "_" + date.getTime();
        // Only found end dates are ever put under this key, so a date that falls in no period is
        // queried again on every call.
        if (ThreadCache.exists(p)) {
            Object enddate = ThreadCache.get(p);
            if (enddate != null) {
                return (Date) enddate;
            }
            return null;
        }
        // A period matches when beginDate <= date <= enddate for the given period type.
        QFilter f = new QFilter("beginDate", QCP.less_equals, date);
        QFilter g = new QFilter("enddate", QCP.large_equals, date);
        QFilter t = new QFilter("periodtype", QCP.equals, periodType);
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache("bd_period", "id,enddate", new QFilter[]{f, g, t});
        if (period != null) {
            Date currendDate = period.getDate("enddate");
            ThreadCache.put(p, currendDate);
            return currendDate;
        }
        return null;
    }

    /**
     * Uncached counterpart that finds the matching period's id with the same date-range filter,
     * then loads the full bd_period object by that id; returns null when no period contains the
     * date.
     */
    public static DynamicObject getPeriod(Date date, Long periodType) {
        QFilter f = new QFilter("beginDate", QCP.less_equals, date);
        QFilter g = new QFilter("enddate", QCP.large_equals, date);
        QFilter t = new QFilter("periodtype", QCP.equals, periodType);
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache("bd_period", "id,enddate", new QFilter[]{f, g, t});
        if (period != null) {
            Long periodId = period.getLong("id");
            DynamicObject periodObj = BusinessDataServiceHelper.loadSingleFromCache(periodId, "bd_period");
            return periodObj;
        }
        return null;
    }


    /**
     * Returns the subset of the given ids that are rows of t_bd_account in the given account
     * table, reading the table with plain SQL on the FI route; a null table or empty set gives an
     * immutable empty set.
     */
    public static Set<Long> queryAccountById(Long acctTableId, Set<Long> accountIdSet) {

        if (acctTableId == null || CollectionUtils.isEmpty(accountIdSet))
            return Collections.emptySet();

        Set<Long> accountIdSet_exists = new HashSet<>();
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_bd_account where faccounttableid = ? ", acctTableId);
        // appendIn adds the IN condition over all supplied ids to the statement.
        sqlBuilder.appendIn(" and fid", accountIdSet.toArray());
        try (DataSet dataSet = DB.queryDataSet("FahCheckXLADataDao.queryAccountById", FAHCommonConstant.FI, sqlBuilder)) {
            while (dataSet.hasNext())
                accountIdSet_exists.add(dataSet.next().getLong("fid"));
        }
        return accountIdSet_exists;
    }

    /**
     * Same membership check by account number; callers can diff the result against the input to
     * find unknown numbers.
     */
    public static Set<String> queryAccountByNum(Long acctTableId, Set<String> accountNumSet) {
        if (acctTableId == null || CollectionUtils.isEmpty(accountNumSet))
            return Collections.emptySet();
        Set<String> accountNumSet_exists = new HashSet<>();
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fnumber from t_bd_account where faccounttableid = ? ", acctTableId);
        sqlBuilder.appendIn(" and fnumber", accountNumSet.toArray());
        try (DataSet dataSet = DB.queryDataSet("FahCheckXLADataDao.queryAccountByNum", FAHCommonConstant.FI, sqlBuilder)) {
            while (dataSet.hasNext())
                accountNumSet_exists.add(dataSet.next().getString("fnumber"));
        }
        return accountNumSet_exists;
    }


}
