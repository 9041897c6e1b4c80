/*
 * Reads, and in one place updates, the data a reversal run needs, most of it selected by a request
 * id. The sources are accounting headers and lines, collection rules, periods, temporary headers,
 * line links, event trackers and interface vouchers. Each method builds one SQL or ORM query and
 * folds the rows into DTOs, maps, sets or tuples. DataSets are closed by try-with-resources. The
 * first methods supply org and book-type id sets and account and assist ids, which fit the inputs
 * of the period, master-id and lookup methods. The last methods follow vouchers in status '4' back
 * through line links to the original vouchers, and updateVoucherHeadIf marks vouchers with status
 * '9', which getMaxSaveBatchNo then leaves out.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.Pair;
import kd.fi.ai.builder.DapMasterIdCacheKey;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.dto.ReverseDTO;
import kd.fi.v2.fah.dto.ReverseGroupCollection;
import kd.fi.v2.fah.dto.ReverseParamGroupKey;
import kd.fi.v2.fah.models.common.FourValueTuple;
import kd.fi.v2.fah.models.common.ThreeValueTuple;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 反冲 Dao
 */
public class FahReverseDao {
    /**
     * Used only by the static master-id lookup, which logs and swallows any exception raised
     * during its queries.
     */
    private static final Log logger = LogFactory.getLog(FahReverseDao.class);
    /**
     * 饿汉式单例，本类无成员变量，无需考虑线程安全。
     */
    private static final FahReverseDao instance = new FahReverseDao();

    /**
     * Returns the shared stateless instance; loadAcctItemMasterIDV6016 is static and does not need
     * it.
     */
    public static FahReverseDao getInstance() {
        return instance;
    }

    /**
     * 获取辅助账归集规则ID
     *
     * @param billType      单据类型
     * @param entryEntity   单据子单据体标识
     * @param usage         用途标识
     * @param targetField   目标字段/业务维度
     * @param asstActId     辅助核算类型id
     * @return              归集规则ID
     */
    public Long getAsstRuleId(String billType, String entryEntity, String usage, String targetField, Long asstActId) {
        SqlBuilder sql = new SqlBuilder();
        // A rule matches only when its header fits bill type, entry and usage and one of its
        // output rows fits both the target field and the assist type id.
        sql.append("select t.fid from t_fah_mulconditions t inner join t_fah_mulcondition_out a on t.fid = a.fid where")
                .append("t.fsrcbilltype = ?", billType)
                .append("and t.fsrcbillentry = ?", entryEntity)
                .append("and t.fusage = ?", usage)
                .append("and a.foutputtargetfield = ?", targetField)
                .append("and a.fasstacttypeid = ?", asstActId);
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            // Only the first row is read and there is no ORDER BY, so if several rules match,
            // which fid comes back is up to the database.
            if (dataSet.hasNext()) {
                return dataSet.next().getLong("fid");
            }
        }
        // No match gives 0L, never null, so callers must treat 0 as the absence of a rule.
        return 0L;
    }

    /**
     * 查询导入反冲组织与凭证账簿
     * @param requestId 请求ID
     */
    public ReverseGroupCollection getReverseDTOList(Long requestId) {
        ReverseGroupCollection groupCollection = new ReverseGroupCollection();
        SqlBuilder sql = new SqlBuilder();
        // Keeps only headers whose source bill id appears in an entry of a task batch of this
        // request with the same bill type; DISTINCT leaves one row per org, book type and book.
        sql.append("select distinct hdr.forgid, hdr.fbooktypeid, hdr.fbookid from t_fah_ae_headers hdr where exists( select 1 from ")
                .append("t_fah_task_batch_en en inner join t_fah_task_batch batch on batch.fid = en.fid and batch.frequestId = ?", requestId)
                .append("where en.fsrcbillid = hdr.fsrc_billid and batch.fbilltype = hdr.fsrc_billtype)");
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            // Each row feeds both id sets and the list under its (org, book type) key. For
            // example, rows (1, 10, 100) and (1, 10, 101) give sets {1} and {10} and one key
            // holding two DTOs.
            for (Row row : dataSet) {
                Long orgId = row.getLong("forgid");
                Long bookTypeId = row.getLong("fbooktypeid");
                groupCollection.getOrgIdSet().add(orgId);
                groupCollection.getBookTypeIdSet().add(bookTypeId);
                ReverseDTO reverseDTO = new ReverseDTO();
                reverseDTO.setOrgId(orgId);
                reverseDTO.setBookId(row.getLong("fbookid"));
                reverseDTO.setBookTypeId(bookTypeId);
                groupCollection.getParamGroupKeyMap().computeIfAbsent(
                        new ReverseParamGroupKey(orgId, bookTypeId), k -> new ArrayList<>()
                        ).add(reverseDTO);
            }
        }
        return groupCollection;
    }

    /**
     * 获取存在的凭证会计期间
     * @param orgIdSet          组织id集合
     * @param bookTypeIdSet     账簿类型id集合
     * @param reverseDate       反冲日期
     * @return                  存在的期间数据
     */
    public ReverseGroupCollection getExistPeriodList(Set<Long> orgIdSet, Set<Long> bookTypeIdSet, Date reverseDate) {
        ReverseGroupCollection existCollection = new ReverseGroupCollection();
        SqlBuilder sql = new SqlBuilder();
        // Picks every period whose begin and end dates enclose reverseDate, joined to account
        // books of the same period type, so each book yields the period containing that date along
        // with the book's current period.
        sql.append("select book.forgid, book.fbookstypeid, tbp.ftypeid periodtypeid, tbp.fid periodid, book.fcurperiodid from ")
            .append("t_bd_period tbp inner join t_bd_accountbooks book on book.fperiodtypeid = tbp.ftypeid where tbp.fbegindate <= ?", reverseDate)
            .append("and tbp.fenddate >= ?", reverseDate)
            .appendIn("and book.forgid ", orgIdSet.toArray())
            .appendIn("and book.fbookstypeid ", bookTypeIdSet.toArray())
            .append("order by forgid, fbookstypeid, tbp.fid");
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                Long orgId = row.getLong("forgid");
                Long bookTypeId = row.getLong("fbookstypeid");
                existCollection.getOrgIdSet().add(orgId);
                existCollection.getBookTypeIdSet().add(bookTypeId);
                // No book id is set here, unlike getReverseDTOList; these DTOs carry period,
                // period type and current period instead.
                ReverseDTO reverseDTO = new ReverseDTO();
                reverseDTO.setOrgId(orgId);
                reverseDTO.setBookTypeId(bookTypeId);
                reverseDTO.setPeriodId(row.getLong("periodid"));
                reverseDTO.setPeriodTypeId(row.getLong("periodtypeid"));
                reverseDTO.setCurPeriodId(row.getLong("fcurperiodid"));
                existCollection.getParamGroupKeyMap().computeIfAbsent(
                        new ReverseParamGroupKey(orgId, bookTypeId), k -> new ArrayList<>()
                        ).add(reverseDTO);
            }
        }
        return existCollection;
    }

    /**
     * 获取打开的期间
     * @param orgIdSet          组织id集合
     * @param bookTypeIdSet     账簿类型id集合
     * @return                  打开的期间id
     */
    public Map<ReverseParamGroupKey, List<Long>> getAvailablePeriodMap(Set<Long> orgIdSet, Set<Long> bookTypeIdSet) {
        // The initial capacity is a sizing hint only; the map can hold up to one key per org and
        // book-type combination found.
        Map<ReverseParamGroupKey, List<Long>> availableMap = new HashMap<>(orgIdSet.size());
        SqlBuilder sql = new SqlBuilder();
        // Each row of the opened-period table is one opened period; an org and book type with
        // several rows collects several period ids.
        sql.append("select forgid, fbooktypeid, fperiodid from t_gl_openedperiod t where ")
            .appendIn("forgid ", orgIdSet.toArray())
            .appendIn("and fbooktypeid ", bookTypeIdSet.toArray())
            .append("order by forgid, fbooktypeid");
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                Long orgId = row.getLong("forgid");
                Long bookTypeId = row.getLong("fbooktypeid");
                // The ORDER BY covers only org and book type, so the order of period ids inside
                // each list is whatever the database returns.
                availableMap.computeIfAbsent(
                        new ReverseParamGroupKey(orgId, bookTypeId), k -> new LinkedList<>()
                ).add(row.getLong("fperiodid"));
            }
        }
        return availableMap;
    }

    /**
     * 获取业务变量列表
     * @param requestId 请求ID
     * @return          业务数据列表
     */
    public List<ReverseDTO> getBaseDataList(Long requestId) {
        List<ReverseDTO> baseDataList = new ArrayList<>(16);
        SqlBuilder sql = new SqlBuilder();
        // DISTINCT works over the whole line-level column set, so one bill appears once per
        // distinct combination of account, assist group, cash-flow item, cash-flow assist group
        // and source entry.
        sql.append("select distinct hdr.fsrc_billtype,hdr.fsrc_billid,hdr.forgid,hdr.fbooktypeid,hdr.fsrceventid,als.faccountid,als.fassgrpid,als.fmaincf_itemid,")
                .append("als.fmaincf_assgrpid,als.fsourceentry,als.fsrc_billentryid from ")
                .append("t_fah_ae_headers hdr inner join t_fah_ae_lines als on als.fid = hdr.fid where exists( select 1 from ")
                .append("t_fah_task_batch_en en inner join t_fah_task_batch batch on batch.fid = en.fid and batch.frequestId = ?", requestId)
                .append("where en.fsrcbillid = hdr.fsrc_billid and batch.fbilltype = hdr.fsrc_billtype)");
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                // Each DTO is built from header and line columns alone; period and book fields
                // stay unset.
                ReverseDTO reverseDTO = new ReverseDTO();
                reverseDTO.setBillType(row.getString("fsrc_billtype"));
                reverseDTO.setBillId(row.getLong("fsrc_billid"));
                reverseDTO.setOrgId(row.getLong("forgid"));
                reverseDTO.setBookTypeId(row.getLong("fbooktypeid"));
                reverseDTO.setAccountId(row.getLong("faccountid"));
                reverseDTO.setAsstGrpId(row.getLong("fassgrpid"));
                reverseDTO.setMainCfItemId(row.getLong("fmaincf_itemid"));
                reverseDTO.setMainCfItemAsstGrpId(row.getLong("fmaincf_assgrpid"));
                reverseDTO.setEntityNumber(row.getString("fsourceentry"));
                reverseDTO.setEntityId(row.getLong("fsrc_billentryid"));
                baseDataList.add(reverseDTO);
            }
        }
        return baseDataList;
    }

    /**
     * 获取科目主数据id
     * @param accountIdSet  科目id集合
     * @return              科目主数据id集合
     */
    public Map<Long, Long> getAccountMasterIdMap(Set<Long> accountIdSet) {
        Map<Long, Long> accountMasterIdMap = new HashMap<>(accountIdSet.size());
        SqlBuilder sql = new SqlBuilder();
        // Account ids with no matching row are absent from the result, so callers must expect a
        // missing key rather than a null value.
        sql.append("select fid, fmasterid from t_bd_account where ")
            .appendIn("fid", accountIdSet.toArray());
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                accountMasterIdMap.put(row.getLong("fid"), row.getLong("fmasterid"));
            }
        }
        return accountMasterIdMap;
    }

    /**
     * 获取源辅助核算组合
     * @param asstGrpIdSet  辅助组id集合
     * @return              源辅助核算组合
     */
    public Map<Long, String> getOldAssistMap(Set<Long> asstGrpIdSet) {
        Map<Long, String> oldAssistMap = new HashMap<>(asstGrpIdSet.size());
        SqlBuilder sql = new SqlBuilder();
        // Maps each assist group id to its stored fvalue text; unknown ids are absent.
        sql.append("select fid, fvalue from t_gl_assist where ")
            .appendIn("fid", asstGrpIdSet.toArray());
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                oldAssistMap.put(row.getLong("fid"), row.getString("fvalue"));
            }
        }
        return oldAssistMap;
    }

    /**
     * 获取其他归集规则的目标字段与辅助核算类型组合
     * @param fid               归集规则id
     * @param billType          单据类型
     * @param entryEntity       子单据体标志
     * @param usage             用途
     * @param tagParamSet       目标字段集合
     * @param asstParamSet      辅助核算id集合
     * @return                  辅助核算分组集合
     */
    public List<PairTuple<String, Long>> getAsstPairList(long fid, String billType, String entryEntity, String usage, Set<String> tagParamSet, Set<Long> asstParamSet) {
        List<PairTuple<String, Long>> asstPairList = new LinkedList<>();
        SqlBuilder sql = new SqlBuilder();
        // Looks at other rules of the same bill type, entry and usage whose outputs hit any of the
        // given target fields and assist types.
        sql.append("select a.foutputtargetfield,a.fasstacttypeid from t_fah_mulconditions t inner join t_fah_mulcondition_out a on t.fid = a.fid where")
            .append("t.fsrcbilltype = ?", billType)
            .append("and t.fsrcbillentry = ?", entryEntity)
            .append("and t.fusage = ?", usage)
            // 排除当前归集规则
            .append("and t.fid != ?", fid)
            .appendIn("and a.foutputtargetfield", tagParamSet.toArray())
            .appendIn("and a.fasstacttypeid", asstParamSet.toArray());
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                asstPairList.add(new PairTuple<>(row.getString("foutputtargetfield"), row.getLong("fasstacttypeid")));
            }
        }
        return asstPairList;
    }

    /**
     * 获取辅助核算类型数据
     * @param mainAsstIdSet 辅助核算类型id集合
     * @return              辅助核算类型数据
     */
    public Map<String, DynamicObject> getAsstFlexIdMap(Set<Long> mainAsstIdSet) {
        Map<String, DynamicObject> asstMap = new HashMap<>(mainAsstIdSet.size());
        // 主数据id、属性flexfield、值类型、数据来源、辅助办法简称
        DynamicObjectCollection query = QueryServiceHelper.query("bd_asstacttype",
                "id,flexfield,valuetype,valuesource,assistanttype", new QFilter("id","in",mainAsstIdSet).toArray());
        for (DynamicObject dynamic : query) {
            // Keyed by flexfield rather than id; if two types share a flexfield, the later row
            // replaces the earlier.
            asstMap.put(dynamic.getString("flexfield"), dynamic);
        }
        return asstMap;
    }

    /**
     * 获取本次请求临时分录头的单据类型、单据id、是否需人工处理及编号
     */
    public List<FourValueTuple<String, Long, String, String>> getReverseXlaInfo(Long requestId) {
        List<FourValueTuple<String, Long, String, String>> xlaInfo = new ArrayList<>();
        SqlBuilder sql = new SqlBuilder();
        // Reads every temporary header of the request; fneedmanualprocess is read as a string, not
        // a boolean.
        sql.append("select fsrc_billtype,fsrc_billid,fneedmanualprocess,fnumber from t_fah_ae_headers_tmp t where ")
                .append("frequestid = ?", requestId);
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                xlaInfo.add(new FourValueTuple<>(row.getString("fsrc_billtype"),
                        row.getLong("fsrc_billid"),row.getString("fneedmanualprocess"),row.getString("fnumber")));
            }
        }
        return xlaInfo;
    }

    /**
     * 获取与给定分录头同源单据、但不在给定分录头中的单据编号
     * @param keyValues 分录头id
     * @param requestId 请求id
     */
    public Set<String> getGroupBillIdByReqIdXlaId(Object[] keyValues, Long requestId) {
        Set<String> billNoSet = new LinkedHashSet<>();
        SqlBuilder sql = new SqlBuilder();
        // The subquery finds the source bill ids of the given headers without a request filter,
        // and the outer query then keeps only this request's headers of those bills.
        sql.append("select fsrc_billid,fsrc_billno,fid from t_fah_ae_headers_tmp t where")
                .append("frequestid = ?", requestId)
                .append("and fsrc_billid in (select fsrc_billid from t_fah_ae_headers_tmp where")
                .appendIn("fid", keyValues)
                .append(")");
        // Keys are converted to Long so that contains() matches the values row.getLong returns. A
        // key of another boxed type would never match.
        Set<Long> xlaSet = new HashSet<>(keyValues.length);
        for (Object value : keyValues) {
            xlaSet.add(ObjectConverterFactory.getLong(value));
        }
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                // Example: headers 5 and 6 both belong to bill 900 numbered "X". Keys {5} give
                // {"X"} through header 6, while keys {5, 6} give an empty set.
                if (!xlaSet.contains(row.getLong("fid"))) {
                    billNoSet.add(row.getString("fsrc_billno"));
                }
            }
        }
        return billNoSet;
    }

    /**
     * 获取 requestId 下所有组织id
     * @param requestId 请求id
     */
    public Set<Long> getGroupOrgIdByXlaId(Long requestId) {
        SqlBuilder sql = new SqlBuilder();
        // DISTINCT plus the set leave each org id once, whatever the number of temporary headers.
        sql.append("select distinct forgid from t_fah_ae_headers_tmp t where")
                .append("frequestid = ?", requestId);
        Set<Long> xlaSet = new HashSet<>(8);
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                xlaSet.add(row.getLong("forgid"));
            }
        }
        return xlaSet;
    }

    /**
     * 源数据核算项目值获取主数据id
     * @param masterCache   本请求上下文 缓存
     * @param acctItemPK    核算项目值
     * @param entityKey     基础资料实体标识
     * @param orgId         业务组织id
     * @param groupId       核算维度组id（辅助资料明细时使用）
     * @return              主数据id
     */
    public static Object loadAcctItemMasterIDV6016(Map<String, Long> masterCache, Object acctItemPK, String entityKey, long orgId, Long groupId) {
        // A null or empty entity key, a null PK or a blank string PK returns null at once, without
        // touching the cache.
        if (entityKey == null || entityKey.isEmpty() || acctItemPK == null || (acctItemPK instanceof String && StringUtils.isBlank((String) acctItemPK))) {
            return null;
        }
        // Long.parseLong runs before the try block, so a non-numeric PK throws
        // NumberFormatException to the caller instead of being logged.
        DapMasterIdCacheKey cacheKey = new DapMasterIdCacheKey().setEntityKey(entityKey).setId(Long.parseLong(acctItemPK.toString())).setOrgId(orgId);
        // The group id becomes part of the key only for assistant data details, matching the extra
        // group filter added to the query below.
        if ("bos_assistantdata_detail".equals(entityKey) && null != groupId) {
            cacheKey.setGroupId(groupId);
        }
        String key = cacheKey.toString();
        if (masterCache.containsKey(key)) {
            // A cached null comes back as 0L. So only the first, uncached miss for a key returns
            // null, and later calls with the same key return 0.
            return masterCache.get(key) == null ? Long.valueOf(0L) : masterCache.get(key);
        }
        try {
            // A Long zero returns 0 without being cached; a String "0" goes on to the queries.
            if ((acctItemPK instanceof Long) && (long) acctItemPK == 0L) {
                return 0L;
            }
            // Bank and cash account entities skip master-id resolution. Their own PK is cached and
            // returned when the record exists, and 0 is cached and returned when it does not.
            if ("bd_accountbanks".equalsIgnoreCase(entityKey) || "cas_accountcash".equalsIgnoreCase(entityKey)
                    || "am_accountbank".equalsIgnoreCase(entityKey)) {
                if (QueryServiceHelper.exists(entityKey, acctItemPK.toString())) {
                    masterCache.put(key, Long.parseLong(acctItemPK.toString()));
                    // Returns the original PK object, which may be a String, while the cache holds
                    // the parsed Long.
                    return acctItemPK;
                } else {
                    masterCache.put(key, 0L);
                    return 0L;
                }
            }
            QFilter filter = new QFilter("id", "=", Long.parseLong(acctItemPK.toString()));
            if ("bos_assistantdata_detail".equals(entityKey) && null != groupId) {
                filter.and(new QFilter("group", "=", groupId));
            }
            // The first lookup only turns the given id into its master id.
            DynamicObject baseData = BusinessDataServiceHelper.loadSingleFromCache(entityKey, "id,masterid", filter.toArray());
            if (baseData != null) {
                List<QFilter> qfilters = new ArrayList<>(3);
                // The second lookup looks for any record sharing that master id that the org may
                // use. The org filter is built once per thread for each entity and org pair.
                qfilters.add(new QFilter("masterid", "=", baseData.getLong("masterid")));
                // 当前组织可用的基础资料过滤
                QFilter qFilter = (QFilter) ThreadCache.get("BaseDataFilter" + entityKey + orgId, () -> BaseDataServiceHelper.getBaseDataFilter(entityKey, orgId));
                // With org 0 or no filter, any record of the master id is accepted.
                if (qFilter != null && orgId != 0L) {
                    qfilters.add(qFilter);
                }
                baseData = BusinessDataServiceHelper.loadSingleFromCache(entityKey, "id,masterid", qfilters.toArray(new QFilter[0]));
                if (baseData == null) {
                    // The master exists but no record is usable for this org, so null is cached
                    // and returned.
                    masterCache.put(key, null);
                    return null;
                }
                masterCache.put(key, baseData.getLong("masterid"));
                // Returns the raw "masterid" property while the cache stores its long value.
                return baseData.get("masterid");
            }
            // An id that is not found caches null and falls through to return null.
            masterCache.put(key, null);
        } catch (Exception e) {
            // Any failure caches null for the key, so the same input is not queried again during
            // this cache's life.
            masterCache.put(key, null);
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    public Map<Long, Boolean> getOldAccountNoticeMap(Set<Long> accountIdSet) {
        // Maps each account id to its acnotice flag from the account view; ids not found are
        // absent.
        Map<Long, Boolean> noticeMap = new HashMap<>(accountIdSet.size());
        DynamicObjectCollection query = QueryServiceHelper.query("bd_accountview",
                "id,acnotice", new QFilter("id","in",accountIdSet).toArray());
        for (DynamicObject dynamic : query) {
            noticeMap.put(dynamic.getLong("id"), dynamic.getBoolean("acnotice"));
        }
        return noticeMap;
    }

    public Map<Long, Boolean> getOldAccountIsqtyMap(Set<Long> accountIdSet) {
        // Same shape as getOldAccountNoticeMap, reading the isqty flag instead.
        Map<Long, Boolean> isqtyMap = new HashMap<>(accountIdSet.size());
        DynamicObjectCollection query = QueryServiceHelper.query("bd_accountview",
                "id,isqty", new QFilter("id","in",accountIdSet).toArray());
        for (DynamicObject dynamic : query) {
            isqtyMap.put(dynamic.getLong("id"), dynamic.getBoolean("isqty"));
        }
        return isqtyMap;
    }

    public Map<String, String> getAsstFlexNameMap(Set<Long> asstIdSet) {
        // Keyed by flexfield; when two assist types share a flexfield, the name read last wins.
        Map<String, String> asstMap = new HashMap<>(asstIdSet.size());
        // 属性flexField 名称name
        DynamicObjectCollection query = QueryServiceHelper.query("bd_asstacttype",
                "flexfield,name", new QFilter("id","in",asstIdSet).toArray());
        for (DynamicObject dynamic : query) {
            asstMap.put(dynamic.getString("flexfield"), dynamic.getString("name"));
        }
        return asstMap;
    }

    /**
     * 获取 反冲方式
     * @param requestId 请求id
     */
    public String getReverseWay(Long requestId) {
        SqlBuilder sql = new SqlBuilder();
        // Reads the reverse type from the line links of the request.
        sql.append("select freversetype from t_fah_ae_lines_lnk t where")
                .append("frequestid = ?", requestId);
        String reverseType = null;
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            // Only the first link row is read and there is no ORDER BY, so mixed values on
            // different rows give an arbitrary one. With no rows the result is null.
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                reverseType = row.getString("freversetype");
            }
        }
        return reverseType;
    }

    /**
     * 获取 原分录id与新分录id的映射
     * @param requestId 请求id
     * @param oldXlaIdSet   原分录id集合
     * @return  映射集（临时数据映射正式数据）
     */
    public Map<Long, Long> getAeLinesLnkMap(Long requestId, Set<Long> oldXlaIdSet) {
        SqlBuilder sql = new SqlBuilder();
        // Keys are link row fids and values are their target line ids; only links aimed at the
        // given original lines are kept.
        sql.append("select fid,flinktargetlineid from t_fah_ae_lines_lnk t where")
                .append("frequestid = ?", requestId)
                .appendIn(" and flinktargetlineid ", oldXlaIdSet.toArray());
        Map<Long, Long> aeLinesLnkMap = new HashMap<>(oldXlaIdSet.size());
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                // Several link rows that target the same original line each become their own key,
                // so the map can be larger than oldXlaIdSet.
                aeLinesLnkMap.put(row.getLong("fid"), row.getLong("flinktargetlineid"));
            }
        }
        return aeLinesLnkMap;
    }

    public Set<Long> getNewVoucherIdSet(Long requestId, Set<Long> newVoucherEntryIdSet) {
        SqlBuilder sql = new SqlBuilder();
        // Returns each interface voucher header of the request that has at least one entry among
        // the given entry ids; the set removes headers matched through several entries.
        sql.append("select h.fid fid from t_fah_voucher_if h join t_fah_voucherentry_if e on h.fid = e.fid where ")
                .append("frequestid = ? ", requestId)
                .appendIn("and e.fentryid", newVoucherEntryIdSet.toArray());
        Set<Long> newVoucherIdSet = new HashSet<>(newVoucherEntryIdSet.size());
        try (DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                newVoucherIdSet.add(row.getLong("fid"));
            }
        }
        return newVoucherIdSet;
    }

    /**
     * 获取当前反冲场景的历史最新批次
     * @param requestId 请求id
     */
    public Integer getMaxSaveBatchNo(long requestId) {
        // Gives the highest save batch number of the request's interface vouchers, leaving out
        // status '9', the status updateVoucherHeadIf writes.
        return FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, "select max(fsavebatchno) from t_fah_voucher_if tfvi where frequestId = ? and fStatus <> '9'", new Object[]{requestId}
                , row -> row.getInteger(0));
    }

    public ThreeValueTuple<String, Set<Long>, Set<Long>> checkAllXlaEntryIsPushToGl(long requestId) {
        SqlBuilder sql = new SqlBuilder();
        // Follows this request's status '4' interface vouchers to their temporary tracker headers,
        // then to tracker entry lines. From there it follows type '1' line links to the original
        // tracker entries that have no GL line (fgl_line_id 0).
        sql.append("select fsrc_billtype, fsrc_billid, res3.new_vch_id from t_fah_evt_tracker_en trackeren ")
                .append("inner join (select fLinkTargetLineId, res2.fxla_header_id,res2.fxla_line_id,res2.new_vch_id from t_fah_ae_lines_lnk lnk ")
                .append("inner join (select trackertmpen.fxla_line_id,trackertmpen.fxla_header_id,res.new_Vch_id from t_fah_evt_tracker_en_tmp trackertmpen ")
                .append("inner join (select tracker.fxla_header_id, vch.fid new_Vch_id from t_fah_evt_tracker_tmp tracker ")
                .append("inner join t_fah_voucher_if vch on vch.fid = tracker.fgl_header_id where vch.fstatus = '4' and vch.frequestid = ? ", requestId)
                .append(") res on trackertmpen.fxla_header_id = res.fxla_header_id ) res2 on lnk.fid = res2.fxla_line_id and lnk.flinktype = '1'")
                .append(") res3 on trackeren.fgl_line_id = 0 and trackeren.fxla_line_id = res3.fLinkTargetLineId");
        Set<Long> billIdSet = new LinkedHashSet<>();
        Set<Long> newVoucherIdSet = new LinkedHashSet<>();
        String billType = null;
        try (DataSet dataSet = FahDB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                // Bill type is overwritten on every row, so the result holds the last row's type,
                // or null when nothing matches.
                billType = row.getString("fsrc_billtype");
                billIdSet.add(row.getLong("fsrc_billid"));
                newVoucherIdSet.add(row.getLong("new_vch_id"));
            }
        }
        return new ThreeValueTuple<>(billType, billIdSet, newVoucherIdSet);
    }

    public Set<Long> getAllVchIds(long requestId, Set<Long> billIdSet) {
        SqlBuilder sql = new SqlBuilder();
        // Collects the GL voucher header ids of temporary tracker rows for the given bills in this
        // request.
        sql.append("select fgl_header_id from t_fah_evt_tracker_tmp where ")
                .append("frequestId = ?", requestId)
                .appendIn(" and fsrc_billid", billIdSet.toArray());
        Set<Long> needToSkippedVoucherIdSet = new LinkedHashSet<>();
        try (DataSet dataSet = FahDB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                needToSkippedVoucherIdSet.add(row.getLong("fgl_header_id"));
            }
        }
        return needToSkippedVoucherIdSet;
    }

    public void updateVoucherHeadIf(Set<Long> newVoucherIdSet) {
        // Builds one parameter row per voucher id for a single batch update that sets status '9'.
        List<Object[]> listArray = new ArrayList<>(newVoucherIdSet.size());
        newVoucherIdSet.forEach(newVoucherId -> listArray.add(new Object[]{newVoucherId}));
        DB.executeBatch(FAHCommonConstant.AI, "update t_fah_voucher_if set fstatus = '9' where fid = ?", listArray);
    }

    public Pair<Set<Long>, Map<Long, Long>> getVchIdAndOldVchIdMap(long requestId) {
        SqlBuilder sql = new SqlBuilder();
        // Uses the same chain as checkAllXlaEntryIsPushToGl without the fgl_line_id filter,
        // pairing each new status '4' voucher with the original voucher of the linked lines.
        sql.append("select distinct trackeren.fgl_header_id Old_Vch_Id, res3.New_Vch_Id from t_fah_evt_tracker_en trackeren ")
                .append("inner join (")
                .append("select lnk.fLinkTargetLineId old_xla_line_id, res2.New_Vch_Id from t_fah_ae_lines_lnk lnk")
                .append("inner join (select res.new_xla_header_id, trackeren.fxla_line_id, res.New_Vch_Id from t_fah_evt_tracker_en_tmp trackeren")
                .append("inner join(")
                .append("select fxla_header_id new_xla_header_id, vch.fid as New_Vch_Id from t_fah_evt_tracker_tmp tracker")
                .append("inner join t_fah_voucher_if vch on vch.fid = tracker.fgl_header_id")
                .append("where vch.fstatus = '4' and vch.frequestid = ?", requestId)
                .append(")res on res.new_xla_header_id = trackeren.fXLA_Header_Id")
                .append(")res2 on res2.fxla_line_id = lnk.fid and lnk.flinktype = '1'")
                .append(")res3 on res3.old_xla_line_id = trackeren.fxla_line_id");
        Set<Long> errorBillIdSet = new LinkedHashSet<>();
        Map<Long, Long> newVchIdAndOldVchIdMap = new LinkedHashMap<>();
        try (DataSet dataSet = FahDB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                // 同一新凭证对应多个原凭证时记为异常
                if (newVchIdAndOldVchIdMap.containsKey(row.getLong("New_Vch_Id"))) {
                    errorBillIdSet.add(row.getLong("New_Vch_Id"));
                    continue;
                }
                newVchIdAndOldVchIdMap.put(row.getLong("New_Vch_Id"), row.getLong("Old_Vch_Id"));
            }
        }
        // The map still contains entries whose ids are in the error set, so callers must check the
        // error set before trusting a pair.
        return new Pair<>(errorBillIdSet,newVchIdAndOldVchIdMap);
    }

    public Pair<String, Set<Long>> getTrackerInfoMap(Set<Long> vchIdSet) {
        SqlBuilder sql = new SqlBuilder();
        // Collects source bills of the temporary trackers for the given vouchers; bill type ends
        // up as the last row's value, or null when no rows match.
        sql.append("select fsrc_billtype,fsrc_billid from t_fah_evt_tracker_tmp where ")
                .appendIn("fgl_header_id ", vchIdSet.toArray());
        Set<Long> billIdSet = new HashSet<>(vchIdSet.size());
        String billType = null;
        try (DataSet dataSet = FahDB.queryDataSet(FahReverseDao.class.getName(), FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                billType = row.getString("fsrc_billtype");
                billIdSet.add(row.getLong("fsrc_billid"));
            }
        }
        return new Pair<>(billType, billIdSet);
    }
}
