/*
 * Loads and writes the data used to turn submitted accounting events into subledger entries, all
 * through static methods with no instance state. splitEventData groups event headers by source
 * bill type and rule. getEventLineData and getEventLineDataV2 reshape event lines that
 * getEventLineDataIn streams from either the preview or the formal line table. Period and
 * account-book lookups supply header values, and period lookups are cached per thread in
 * ThreadCache. Other steps allocate entry numbers from t_fah_acct_seq, copy a request's preview
 * entries into the formal tables, screen events before general-ledger vouchers are built, and mark
 * events finished.
 */
package kd.fi.v2.fah.dao;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.constant.enums.event.FahXlaExtEventLineField;
import kd.fi.v2.fah.dao.engine.rules.FahGroupMergeDataDao;
import kd.fi.v2.fah.models.common.ThreeValueTuple;
import kd.fi.v2.fah.models.xla.PeriodsKey;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.models.xla.XLANumberSrcModel;
import kd.fi.v2.fah.models.xla.XLAPeriod;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.services.dto.SingleGenXLADataSource;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 分录组装会计分录相关数据库操作
 */
public class FahGenerateXLADataDao {

    /**
     * logger
     */
    private static final Log logger = LogFactory.getLog(FahGenerateXLADataDao.class);

    /**
     * 拆分数据，根据业务单加规则进行分组
     *
     * @param billIds 需要转换的事件ID
     * @return 按业务单类型加规则分组的数据源
     */
    public static List<SingleGenXLADataSource> splitEventData(Collection<Long> billIds) {
        // The result starts as an empty mutable list, so null or empty input returns it without
        // touching the database.
        List<SingleGenXLADataSource> result = new ArrayList<>();
        if (billIds == null || billIds.isEmpty()) {
            return result;
        }
        Map<String, SingleGenXLADataSource> resultMap = new HashMap<>();
        // Builds one placeholder per id so that every id is bound as a parameter. The whole
        // collection goes into a single IN list; unlike generateGLVoucherpreCheck, nothing here
        // splits it into chunks.
        String ids_str = QFilterBuilder.buildSQLParamHolder(billIds.size());
        // Only headers with fstatus '4' are read. Requested ids with any other status are simply
        // absent from every group and are not reported as errors.
        String sql = "select fid, fsrc_systype, fsrc_sysid, fsrc_billtype, fsrc_billid, fruleid, fruleversion, fcreatestatus," +
                "fcreatestage, forgid, fbizdate, fbookeddate, fsourceentry, fsourceentryid from t_fah_event_header where " +
                "fstatus = '4' and fid in " + ids_str;
        try (
                // 查询所有数据
                DataSet queryDataSet = DB.queryDataSet(
                        FahGenerateXLADataDao.class.getName(),
                        FAHCommonConstant.FI,
                        sql,
                        billIds.toArray()
                )
        ) {
            Iterator<Row> iterator = queryDataSet.iterator();
            for (; iterator.hasNext(); ) {
                Row row = iterator.next();
                String billEntity = row.getString("fsrc_billtype");
                Long ruleId = row.getLong("fruleid");

                // The group key is the bill type, a '-', and the rule id, e.g. "ar_bill-123". Rule
                // version, system id and system type come from the first row seen for that key;
                // later rows in the same group never overwrite them.
                SingleGenXLADataSource currSource = resultMap.computeIfAbsent(billEntity + '-' + ruleId, v -> {
                    SingleGenXLADataSource singleGenXLADataSource = new SingleGenXLADataSource(billEntity, ruleId);
                    singleGenXLADataSource.setRuleVersion(row.getInteger("fruleversion"));
                    singleGenXLADataSource.setSysId(row.getLong("fsrc_sysid"));
                    singleGenXLADataSource.setSysType(row.getLong("fsrc_systype"));
                    return singleGenXLADataSource;
                });


                String status = row.getString("fcreatestatus");
                String stage = row.getString("fcreatestage");
                // Only events that are temporarily stored and still at the event-line creation
                // stage are collected for processing. Every other row in the group goes to the
                // error-event list, so a group can hold error events only.
                if (FahEventHeadStatusEnum.TEMPORARY_STORAGE.getStatus().equals(status)
                        && FahEventStageEnum.CREATING_EVENT_LINE.getStage().equals(stage)) {
                    Long eventId = row.getLong("fid");
                    // 源单id
                    Object srcId = row.get("fsrc_billid");
                    // Event ids and source bill ids are added in row order. supData is keyed by
                    // event id, so each event keeps exactly one supplementary array.
                    currSource.addEventId(eventId);
                    currSource.addSrcId(srcId);

                    Long sourceEntryId = row.getLong("fsourceentryid");
                    // 源单id, 组织, 业务日期, 记账日期, 来源分录id, 来源分录
                    Object[] supData = {
                            srcId,
                            row.getLong("forgid"),
                            row.get("fbizdate"),
                            row.get("fbookeddate"),
                            sourceEntryId,
                            row.getString("fsourceentry")
                    };
                    // The head flag is true when the source entry id equals the source bill id. It
                    // is set again for each qualifying row, so the last qualifying event read in a
                    // group decides its value.
                    currSource.setCurrEventRuleOrgIsHead(srcId.equals(sourceEntryId));
                    currSource.putSupData(eventId, supData);
                } else {
                    currSource.addHasErrorEventIds(row.getLong("fid"));
                }
            }
            // The groups come from a HashMap, so their order in the returned list is not defined.
            result = new ArrayList<>(resultMap.values());
        }
        logger.info("--splitEventData--result.size:{}", result.size());
        return result;
    }


    /**
     * 通过会计期间FormDate获取期间信息
     *
     * @param date        会计期间日期
     * @param periodType  期间类型ID
     * @param curPeriodId 实体内当前期间ID（一个实体内期间要相同），当传入的时间范围内查出多个期间时，优先使用该期间
     * @return 会计期间信息
     */
    public static XLAPeriod getPeriod(Date date, long periodType, Long curPeriodId) {
        XLAPeriod result = null;
        // Returns every period of the given type whose date range covers the date. The result
        // comes from the per-thread cache when the same date and type were queried before.
        DynamicObjectCollection periods = queryPeriodsFromThreadCache(date, periodType);

        if (periods == null || periods.isEmpty()) {
            return result;
        }
        DynamicObject period = null;
        // curPeriodId is consulted only when more than one period covers the date, such as a
        // regular period and an adjustment period with overlapping dates. A null curPeriodId, or
        // one that matches none of them, leaves period null.
        if (periods.size() > 1) {
            List<DynamicObject> pcol = periods.stream().filter(fv -> fv.get("id").equals(curPeriodId)).collect(Collectors.toList());
            if (!pcol.isEmpty()) {
                period = pcol.get(0);
            }
        }
        // 当期间ID没匹配到任何期间时，使用第一个
        if (period == null) {
            period = periods.get(0);
        }
        // The period type stored in the result is the argument passed in, not a value read from
        // the period record.
        result = new XLAPeriod(
                period.getLong("id"),
                period.getDate("begindate"),
                period.getDate("enddate"),
                period.getBoolean("isadjustperiod"),
                periodType
        );
        return result;
    }

    /**
     * 尝试从线程缓存中查询期间信息
     */
    private static DynamicObjectCollection queryPeriodsFromThreadCache(Date date, long periodType) {
        // The map lives in ThreadCache under a fixed key and is created on first use. Every call
        // on the same thread shares it for as long as the thread cache keeps it.
        Map<PeriodsKey, DynamicObjectCollection> xLAPeriodInCache = (Map<PeriodsKey, DynamicObjectCollection>) ThreadCache.get(
                "FahGenerateXLADataDao.queryPeriodsFromThreadCache",
                HashMap::new
        );

        // computeIfAbsent keeps whatever the query returned, an empty collection included. A date
        // with no period is therefore not queried again on this thread.
        return xLAPeriodInCache.computeIfAbsent(
                PeriodsKey.of(date, periodType),
                k -> {
                    // Both bounds are inclusive: a date equal to a period's begin date or end date
                    // matches that period.
                    QFilter f = new QFilter("beginDate", "<=", date);
                    QFilter g = new QFilter("enddate", ">=", date);
                    QFilter t = new QFilter("periodtype", "=", periodType);

                    DynamicObjectCollection periods = QueryServiceHelper.query(
                            "bd_period",
                            "id,begindate,enddate,isadjustperiod",
                            new QFilter[]{f, g, t});
                    return periods;

                }
        );
    }

    /**
     * 尝试从线程缓存Get会计期间
     */
    public static XLAPeriod getPeriodFromThreadCache(long periodId) {
        // This cache uses a different key from the date-based cache, so the two never share
        // entries. HashMap.computeIfAbsent stores nothing when the function returns null, so an id
        // with no period is queried again on every call.
        Map<Long, XLAPeriod> xLAPeriodInCache = (Map<Long, XLAPeriod>) ThreadCache.get(
                "FahGenerateXLADataDao.getPeriodFromThreadCache2",
                HashMap::new
        );

        return xLAPeriodInCache.computeIfAbsent(
                periodId,
                k -> getPeriod(periodId)
        );
    }

    /**
     * 通过periodId获取会计期间对象
     */
    public static XLAPeriod getPeriod(long periodId) {
        // Unlike the date-based overload, the period type here is read from the period record
        // itself.
        DynamicObject period = QueryServiceHelper.queryOne(
                "bd_period",
                "id,begindate,enddate,isadjustperiod,periodtype",
                new QFilter[]{new QFilter("id", "=", periodId)}
        );
        if (period == null) {
            return null;
        }
        return new XLAPeriod(
                period.getLong("id"),
                period.getDate("begindate"),
                period.getDate("enddate"),
                period.getBoolean("isadjustperiod"),
                period.getLong("periodtype")
        );
    }


    /**
     * 根据账簿ID查询账簿信息
     */
    public static XLAAccountBook getAcctBook(Long bookId) {
        // Stays null when no book matches.
        XLAAccountBook result = null;
        try (
                DataSet queryDataSet = QueryServiceHelper.queryDataSet("kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl",
                        "gl_accountbook",
                        "org.id,id,bookstype.id,accountingsys.id,basecurrency.id,accounttable.id,periodtype.id,exratetable.id,curperiod.id",
                        new QFilter[]{new QFilter("id", "in", bookId)},
                        null);
        ) {
            // The loop keeps the last row read, although filtering on a single id should yield at
            // most one row. The constructor takes id, org, base currency, book type, account
            // table, period type, exchange-rate table and current period, in an order that differs
            // from the selected field list.
            for (Row row : queryDataSet) {
                result = new XLAAccountBook(
                        row.getLong("id"),
                        row.getLong("org.id"),
                        row.getLong("basecurrency.id"),
                        row.getLong("bookstype.id"),
                        row.getLong("accounttable.id"),
                        row.getLong("periodtype.id"),
                        row.getLong("exratetable.id"),
                        row.getLong("curperiod.id")
                );
            }
        }
        return result;
    }

    /**
     * 根据组织ID和账簿类型查询账簿信息
     */
    public static XLAAccountBook getAcctBook(Long orgId, Long bookTypeId) {
        XLAAccountBook result = null;
        try (
                DataSet queryDataSet = QueryServiceHelper.queryDataSet("kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl",
                        "gl_accountbook",
                        "org.id,id,bookstype.id,accountingsys.id,basecurrency.id,accounttable.id,periodtype.id,exratetable.id,curperiod.id",
                        new QFilter[]{new QFilter("org.id", "in", orgId), new QFilter("bookstype.id", "in", bookTypeId)},
                        null);
        ) {
            // If several books match the org and book type, the last row read wins, and rows come
            // back in no stated order.
            for (Row row : queryDataSet) {
                result = new XLAAccountBook(
                        row.getLong("id"),
                        row.getLong("org.id"),
                        row.getLong("basecurrency.id"),
                        row.getLong("bookstype.id"),
                        row.getLong("accounttable.id"),
                        row.getLong("periodtype.id"),
                        row.getLong("exratetable.id"),
                        row.getLong("curperiod.id")
                );
            }
        }
        return result;
    }

    /**
     * 根据组织ID和账簿类型批量查询账簿信息（会计主体+账簿类型唯一）
     *
     * @param orgAndBookTypes 组织ID与账簿类型ID组合
     * @return 组织ID与账簿类型ID组合对应的账簿信息
     */
    public static Map<PairTuple<Long, Long>, XLAAccountBook> batchGetAcctBooks(Collection<PairTuple<Long, Long>> orgAndBookTypes) {
        // The empty map returned here is immutable, unlike the HashMap returned when books are
        // found.
        if (orgAndBookTypes == null || orgAndBookTypes.isEmpty()) {
            return Collections.emptyMap();
        }

        QFilter rootFilter = null;
        QFilter filterBuf;
        // Builds an OR of AND pairs. For the input (1,10),(2,20) the filter is (org=1 and type=10)
        // or (org=2 and type=20).
        for (PairTuple<Long, Long> v : orgAndBookTypes) {
            filterBuf = new QFilter("org.id", "=", v.getKey());
            filterBuf.and(new QFilter("bookstype.id", "=", v.getValue()));
            if (rootFilter == null) {
                rootFilter = filterBuf;
                continue;
            }
            // Each later pair is ORed onto the first pair's filter object, which becomes the root
            // passed to the query.
            rootFilter.or(filterBuf);
        }
        if (rootFilter == null) {
            return Collections.emptyMap();
        }
        Map<PairTuple<Long, Long>, XLAAccountBook> result = new HashMap<>(orgAndBookTypes.size());
        try (
                DataSet queryDataSet = QueryServiceHelper.queryDataSet(
                        "kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl",
                        "gl_accountbook",
                        "org.id,id,bookstype.id,accountingsys.id,basecurrency.id,accounttable.id,periodtype.id,exratetable.id,curperiod.id",
                        rootFilter.toArray(), null);
        ) {
            for (Row row : queryDataSet) {
                XLAAccountBook accountBook = new XLAAccountBook(
                        row.getLong("id"),
                        row.getLong("org.id"),
                        row.getLong("basecurrency.id"),
                        row.getLong("bookstype.id"),
                        row.getLong("accounttable.id"),
                        row.getLong("periodtype.id"),
                        row.getLong("exratetable.id"),
                        row.getLong("curperiod.id"));
                // The key is rebuilt from the row's own org and book type. Pairs that have no book
                // are therefore missing from the map, and callers must look up with an equal
                // PairTuple.
                result.put(new PairTuple<>(row.getLong("org.id"), row.getLong("bookstype.id")),
                        accountBook);
            }
        }
        return result;
    }

    /**
     * 获得事件行数据，按事件id分组
     *
     * @param isPreview 是否预览
     * @param eventIds      业务加事件id集合
     */
    public static Map<Long, List<Object[]>> getEventLineData(Boolean isPreview, Set<Long> eventIds) {
        // eventIds must not be null; an empty set returns an immutable empty map.
        if (eventIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // Starts with a capacity of 2000 to limit rehashing on large batches.
        Map<Long, List<Object[]>> eventLineData = new HashMap<>(2000);
        Consumer<Row> consumer = row -> {
            Long eventId = row.getLong("fid");
            // All lines of one event are kept together, in the order the query returns them.
            List<Object[]> lineData = eventLineData.computeIfAbsent(eventId, v -> {
                return new ArrayList<>();
            });
            // The array layout is fixed and readers index into it by position. 0 is the source
            // bill entry id, 1 the line rule id, 2 the amount, 3 the currency, 4 the entry id, 5
            // the line type and 6 the source entry. Positions 7 to 14 hold amount and currency
            // pairs 1 to 4. getEventLineDataV2 builds the same layout.
            Object[] value = new Object[]{
                    row.getLong(FahXlaExtEventLineField.FSRCBILLENTRYID.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FSRCLINERULEID.getItemKey()),
                    row.get(FahXlaExtEventLineField.FAMOUNT.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FENTRYID.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FLINETYPEID.getItemKey()),
                    row.get(FahXlaExtEventLineField.FSOURCEENTRY.getItemKey()),
                    row.get(FahXlaExtEventLineField.FAMOUNT1.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID1.getItemKey()),
                    row.get(FahXlaExtEventLineField.FAMOUNT2.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID2.getItemKey()),
                    row.get(FahXlaExtEventLineField.FAMOUNT3.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID3.getItemKey()),
                    row.get(FahXlaExtEventLineField.FAMOUNT4.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID4.getItemKey())
            };
            lineData.add(value);
        };


        // The consumer runs once per row, synchronously, before this method returns.
        getEventLineDataIn(isPreview, eventIds, consumer);
        return eventLineData;
    }

    /**
     * 查询事件行数据，逐行交给consumer处理
     *
     * @param isPreview 是否预览
     * @param eventIds      业务加事件id集合
     */
    public static void getEventLineDataIn(Boolean isPreview, Set<Long> eventIds, Consumer<Row> consumer) {
        // eventIds must not be null; an empty set returns without running a query.
        if (eventIds.isEmpty()) {
            return;
        }
        String tableName;
        // isPreview is unboxed here, so a null value throws NullPointerException. true reads the
        // temporary line table and false reads the formal one.
        if (isPreview) {
            tableName = "t_fah_event_line_tmp";
        } else {
            tableName = "t_fah_event_line";
        }
        String ids_str = QFilterBuilder.buildSQLParamHolder(eventIds.size());
        // The selected column names must match the item keys that the consumers read from each
        // Row.
        String sql = "select fid, fsrcbillentryid, fsrclineruleid, famount, " +
                "fcurrencyid,fentryid,flinetypeid,fsourceentry," +
                "famount1, fcurrencyid1, famount2, fcurrencyid2, " +
                "famount3, fcurrencyid3, famount4, fcurrencyid4 " +
                "from " + tableName + " where fid in " + ids_str;
        // The DataSet is closed when the loop ends, so a consumer has to finish with each Row
        // inside accept.
        try (
                DataSet queryDataSet = DB.queryDataSet(
                        FahGenerateXLADataDao.class.getName(),
                        FAHCommonConstant.FI,
                        sql,
                        eventIds.toArray());
        ) {
            for (Row row : queryDataSet) {
                consumer.accept(row);
            }
        }
    }

    /**
     * 根据映射规则类型组织信息获取取值规则信息
     *
     * @param mappingGroupId 维度映射规则组ID
     * @param orgId          使用维度映射的组织ID
     * @return 映射规则ID，未找到时为0
     */
    public static Long getMappingRuleByOrg(Long mappingGroupId, Long orgId) {
        // 0 is the not-found result, also returned when either argument is null or 0.
        Long result = 0L;
        if (mappingGroupId == null || mappingGroupId == 0L) {
            return result;
        }
        if (orgId == null || orgId == 0L) {
            return result;
        }
        // The WHERE condition on b discards rows where the join found no org record. Only mapping
        // types assigned to the given org can therefore match.
        String sql = "select a.fid as id from t_fah_valmap_type a " +
                "left join t_fah_valmap_type_org b " +
                "on a.fid  = b.fmaptypeid " +
                "where b.fownorgid = ? and a.fgroupid = ? ";
        Object[] param = new Object[]{orgId, mappingGroupId};
        try (DataSet queryDataSet = DB.queryDataSet("kd.fi.v2.fah.dao.FahGenerateXLADataDao", FAHCommonConstant.FI, sql, param)) {
            Iterator<Row> iterator = queryDataSet.iterator();
            // Only the first row is used, and without ORDER BY the choice among several matches is
            // left to the database.
            if (iterator.hasNext()) {
                Row row = iterator.next();
                result = row.getLong("id");
            }
        }
        return result;
    }

    /**
     * 根据组ID进行查询
     *
     * @param mappingGroupId 维度映射规则组ID
     * @return 映射规则ID，未找到时为0
     */
    public static Long getMappingRuleByGroupId(Long mappingGroupId) {

        // 0 means that no mapping type was found or that the group id was missing.
        Long result = 0L;
        if (mappingGroupId == null || mappingGroupId == 0L) {
            return result;
        }
        // Any mapping type in the group may be returned, because only the first row is read and
        // there is no ORDER BY.
        String sql = "select fid from t_fah_valmap_type where fgroupid = ? ";
        Object[] param = new Object[]{mappingGroupId};
        try (DataSet queryDataSet = DB.queryDataSet("kd.fi.v2.fah.dao.FahGenerateXLADataDao", FAHCommonConstant.FI, sql, param)) {
            Iterator<Row> iterator = queryDataSet.iterator();
            if (iterator.hasNext()) {
                Row row = iterator.next();
                result = row.getLong("fid");
            }
        }
        return result;
    }

    /**
     * 生成总账凭证前校验事件，返回可以生成凭证的事件ID
     */
    public static Set<Long> generateGLVoucherpreCheck(Set<Long> eventIds, OperationResult result) {

        Set<Long> ids = new HashSet<>();

        // An empty input returns before the OperationResult is touched, so the bill count is not
        // set.
        if (eventIds.isEmpty()) {

            return ids;

        }
        // The bill count covers every requested id, including ids that the status-4 filter later
        // leaves out.
        result.setBillCount(eventIds.size());
        Map<Object, String> billNoMap = new HashMap<>(eventIds.size());
        // Ids are queried in chunks of at most 2000 to keep each IN list bounded.
        List<Set<Long>> splitSet = DapBuildVoucherCommonUtil.splitSet(eventIds, 2000);
        for (Set<Long> billIds : splitSet) {

            String selector = "fid,fsubledgerstatus,fnumber";

            try (DataSet queryDataSet = getEventDataSet(billIds, selector)) {
                Iterator<Row> iterator = queryDataSet.iterator();
                for (; iterator.hasNext(); ) {
                    Row row = iterator.next();
                    Object status = row.get("fsubledgerstatus");
                    Long id = row.getLong("fid");

                    // Bill numbers are recorded for every event found, including rejected ones, so
                    // the GL pass below can name them in its messages.
                    String biilno = row.getString("fnumber");
                    billNoMap.put(id, biilno);

                    // Only subledger status "2" lets an event go on. Every other status adds a
                    // warning and marks the whole result unsuccessful. Ids with no status-4 header
                    // are neither passed nor reported.
                    if ("2".equals(status)) {
                        ids.add(id);
                        continue;
                    }
                    result.setSuccess(false);
                    OperateErrorInfo errorInfo = new OperateErrorInfo();
                    errorInfo.setLevel(ErrorLevel.Warning);
                    errorInfo.setMessage(String.format(ResManager.loadKDString("“%s”：当前事件尚未生成子分类账数据，不能生成总账凭证。", "FahGenerateXLADataDao_2", "fi-ai-business", new Object[0]), biilno));
                    errorInfo.setTitle(ResManager.loadKDString("创建总账凭证", "FahGenerateXLADataDao_3", "fi-ai-business", new Object[0]));
                    errorInfo.setPkValue(id);
                    result.addErrorInfo(errorInfo);
                    result.setShowMessage(true);
                }
            }
        }
        // The second pass runs only over events that passed the first, again in chunks of 2000.
        List<Set<Long>> splitSetTwo = DapBuildVoucherCommonUtil.splitSet(ids, 2000);
        for (Set<Long> billIds : splitSetTwo) {

            try (DataSet queryDataSet = getGLDataSet(billIds)) {
                Iterator<Row> iterator = queryDataSet.iterator();
                for (; iterator.hasNext(); ) {
                    Row row = iterator.next();
                    Long id = row.getLong("id");
                    // Any event that already has a voucher is reported and removed from ids. An
                    // input of five passing events with two vouchered returns three ids.
                    result.setSuccess(false);
                    OperateErrorInfo errorInfo = new OperateErrorInfo();
                    errorInfo.setLevel(ErrorLevel.Warning);
                    errorInfo.setMessage(String.format(ResManager.loadKDString("“%s”：当前事件已生成总账凭证，不能重复生成。", "FahGenerateXLADataDao_4", "fi-ai-business", new Object[0]), billNoMap.get(id)));
                    errorInfo.setTitle(ResManager.loadKDString("创建总账凭证", "FahGenerateXLADataDao_3", "fi-ai-business", new Object[0]));
                    errorInfo.setPkValue(id);
                    result.addErrorInfo(errorInfo);
                    result.setShowMessage(true);
                    ids.remove(id);
                }
            }
        }
        result.setBillNos(billNoMap);
        return ids;

    }

    /**
     * The selector is spliced straight into the SQL, so it must be a fixed column list. The caller
     * owns the returned DataSet and must close it.
     */
    private static DataSet getEventDataSet(Set<Long> eventIds, String selector) {
        String ids_str = QFilterBuilder.buildSQLParamHolder(eventIds.size());
        String sql = "select " + selector +
                " from t_fah_event_header where fstatus = '4' and fid in " + ids_str;
        DataSet queryDataSet = DB.queryDataSet(
                FahGenerateXLADataDao.class.getName(),
                FAHCommonConstant.FI,
                sql,
                eventIds.toArray()
        );

        return queryDataSet;

    }

    private static DataSet getGLDataSet(Set<Long> eventIds) {
        String ids_str = QFilterBuilder.buildSQLParamHolder(eventIds.size());
        // The condition on b in the WHERE clause makes the left join behave as an inner join.
        // DISTINCT makes an event with several vouchers appear, and be warned about, only once.
        String sql = "select distinct b.fsrceventid as id from t_gl_voucher a left join t_fah_ae_headers b on a.fid = b.fid where b.fsrceventid in " + ids_str + " and b.fstatus = '4'";
        DataSet queryDataSet = DB.queryDataSet(
                FahGenerateXLADataDao.class.getName(),
                FAHCommonConstant.FI,
                sql,
                eventIds.toArray()
        );

        return queryDataSet;
    }

    /**
     * 根据事件ids获取ai分录ids
     *
     * @param eventIds 事件id集合
     * @param isFormal 是否查询正式分录
     * @return 分录id集合
     */
    public static Set<Long> getXlaIdsByEventIds(List<Object> eventIds, boolean isFormal) {
        // Picks the formal or the temporary entry header table by isFormal. Every event id is
        // bound as a parameter.
        String idsStr = QFilterBuilder.buildSQLParamHolder(eventIds.size());
        String tableName = isFormal ? "t_fah_ae_headers" : "t_fah_ae_headers_tmp";
        String sql = String.format("select fid from %s where fSrcEventId in %s", tableName, idsStr);
        // This query goes through FAHCommonConstant.AI, while most other queries here use FI.
        // Without ORDER BY, the insertion order is whatever the database returns.
        return DB.query(FAHCommonConstant.AI, sql, eventIds.toArray(), r -> {
            // 使用linkedHashSet保持顺序
            Set<Long> ids = new LinkedHashSet<>(eventIds.size());
            while (r.next()) {
                ids.add(r.getLong("fid"));
            }
            return ids;
        });
    }

    /**
     * 将当前请求的预览分录数据写入正式分录表
     *
     * @param requestId 请求id
     * @param xlaPks    业务加事件对应的预览数据的分录id集合
     * @return 当前请求的分录id集合
     */
    public static List<Long> fullCoverageFormal(Long requestId, Set<Long> xlaPks) {
        // Returns the preview entry ids for this request among xlaPks. These ids are returned
        // whether or not any rows get copied below.
        List<Long> currRequestXLAData = FahGroupMergeDataDao.getCurrRequestXLAData(requestId, xlaPks, true, EventReverseStatusEnum.DEFAULT);
        if (!currRequestXLAData.isEmpty()) {
            // Each entry id becomes a one-element parameter array, so each batch runs its
            // insert-select once per entry.
            List<Object[]> params = currRequestXLAData.stream().map(m -> new Object[]{m}).collect(Collectors.toList());
            // When direct line writing is enabled, the whole copy is skipped, headers included.
            // Otherwise lines are copied before headers, and the insert and select column lists
            // must stay aligned one to one.
            if (!FahOptimizeControlPanel.directWriteXLALine()) {
                // 写入分录行
                DB.executeBatch(FAHCommonConstant.FI, "insert into t_fah_ae_lines" +
                                "(fid,fentryid,fseq,faccountid,fcurrencyid,fmeasureunitid,fassgrpid,fori_debit,fori_credit,flocal_debit," +
                                "flocal_credit,flocal_exchangerate,fquantity,fprice,fdescription,fmaincf_itemid,fmaincf_amount,fsupcf_itemid," +
                                "fsupcf_amount,fexpire_date,fbusinessnum,fsrc_eventlineid,fsourceentry,fsrc_billentryid,fmaincf_assgrpid,flinetypeid," +
                                "fentrydc,fneedmerge,fdimgrpvalid,famountreverse,fcomassist1id,fcomassist2id,fextfields,fautosetcashflow,frequestid,febizdate ) select " +
                                "fid,fentryid,fseq,faccountid,fcurrencyid,fmeasureunitid,fassgrpid,fori_debit,fori_credit,flocal_debit,flocal_credit,flocal_exchangerate" +
                                ",fquantity,fprice,fdescription,fmaincf_itemid,fmaincf_amount,fsupcf_itemid,fsupcf_amount,fexpire_date,fbusinessnum,fsrc_eventlineid," +
                                "fsourceentry,fsrc_billentryid,fmaincf_assgrpid,flinetypeid,fentrydc,fneedmerge,fdimgrpvalid,famountreverse,fcomassist1id,fcomassist2id," +
                                "fextfields,fautosetcashflow,frequestid,febizdate " +
                                " from t_fah_ae_lines_tmp where fid = ?", params);
                // 写入分录表头
                DB.executeBatch(FAHCommonConstant.FI, "insert into t_fah_ae_headers" +
                                "(fid,fbooktypeid,fbookid,forgid,fperiodid,ftypeid,fdescription,fbizdate,fbookeddate," +
                                "fsrc_systype,fsrc_sysid,fsrc_billtype,fsrc_billid,fsrc_billno,fattachments,floc_debitamt," +
                                "floc_creditamt,floc_currencyid,fsrceventid,facctruleid,facctruleversion,facctpurposeid," +
                                "facctpurposeversion,fcreatorid,fcreatetime,frequestid,fmergegrpkey,frelateid,freversestatus," +
                                "fmergeruleid,fnumber,fextfields) select fid,fbooktypeid,fbookid,forgid,fperiodid,ftypeid," +
                                "fdescription,fbizdate,fbookeddate,fsrc_systype,fsrc_sysid,fsrc_billtype,fsrc_billid," +
                                "fsrc_billno,fattachments,floc_debitamt,floc_creditamt,floc_currencyid,fsrceventid,facctruleid," +
                                "facctruleversion,facctpurposeid,facctpurposeversion,fcreatorid,fcreatetime,frequestid," +
                                "fmergegrpkey,frelateid,freversestatus,fmergeruleid,fnumber,fextfields " +
                                "from t_fah_ae_headers_tmp where fid = ?", params);
            }
        }
        return currRequestXLAData;
    }

    /**
     * The table name, table id and target id are concatenated into the SQL, so tableName must be a
     * known table. The caller closes the returned DataSet.
     */
    public static DataSet queryBillSourceData(String tableName, Long tableId, Long id) {
        String sql = "select fid,ftbillid,fttableid,ftid,fsbillid,fstableid,fsid from " + tableName + " " +
                "where fttableid = " + tableId + " and ftid = " + id;
        DataSet queryDataSet = DB.queryDataSet(
                FahGenerateXLADataDao.class.getName(),
                FAHCommonConstant.FI,
                sql
        );

        return queryDataSet;

    }

    /**
     * Fills the map in place: the keys are base-data ids and each found id's value is replaced by
     * its number. An empty map or a blank entity name does nothing.
     */
    public static void loadBaseDataNumebr(Map<Long, String> idAndNumberCache, String baseDataName) {
        if (idAndNumberCache.isEmpty() || StringUtils.isBlank(baseDataName)) {
            return;
        }
        // Reads the name of the number field from the entity's metadata. Without such a field the
        // map is left unchanged.
        String number = DapBuildVoucherCommonUtil.getBaseDataProp(baseDataName).get("number");
        if (StringUtils.isBlank(number)) {
            return;
        }
        DynamicObjectCollection datas = QueryServiceHelper.query(baseDataName, number + ",id",
                new QFilter[]{new QFilter("id", "in", idAndNumberCache.keySet())}
        );
        // Ids that the query does not return keep whatever value they already had in the map.
        for (DynamicObject data : datas) {
            long id = data.getLong("id");
            String num = data.getString(number);
            idAndNumberCache.put(id, num);
        }

    }

    /**
     * 批量生成分录编码
     *
     * @param model 对象参数
     * @param size  批量size
     * @return 返回生成的编码
     */
    public static List<String> generateXLANumber(XLANumberSrcModel model, int size) {
        // SIMPLE mode returns generated long ids as strings, with no per-period sequence or lock.
        // Every other mode uses the locked sequence in generateXLANumber1.
        switch (FahOptimizeControlPanel.getXlaNumGenMode()) {
            case SIMPLE:
                return Arrays.stream(DB.genLongIds("t_fah_acct_seq", size))
                        .mapToObj(Long::toString)
                        .collect(Collectors.toList());
            default:
                return generateXLANumber1(model, size);
        }
    }

    /**
     * 加分布式锁批量生成分录编码，获取锁失败时使用生成的长整型ID作为编码
     *
     * @param model 对象参数
     * @param size  批量size
     * @return 返回生成的编码
     */
    public static synchronized List<String> generateXLANumber1(XLANumberSrcModel model, int size) {
        // synchronized serializes callers within one JVM, and the distributed lock below
        // serializes them across nodes.
        List<String> result = new ArrayList<>(size);

        try (
                DLock dLock = DLock.create("buildxla_generatexlanumber_dlock").fastMode();
            ) {
                // tryLock waits up to 2000 for the lock. On failure the numbers come from
                // generated ids instead, in the else branch.
                if (dLock.tryLock(2000)) {
                    int startSeq = 0;
                    Long currId = 0L;
                    Boolean isUpdate = false;
                    // One counter row exists per org number, purpose number and period number.
                    // model.getParam() must supply those three values in that order.
                    String sql = "select fseq,fid from t_fah_acct_seq where forgnum = ? and facctpurpnum = ? and fperiodnum = ?";
                    try (
                            DataSet queryDataSet = DB.queryDataSet(
                                    FahGenerateXLADataDao.class.getName(),
                                    FAHCommonConstant.FI,
                                    sql,
                                    model.getParam()
                            );
                    ) {
                        Iterator<Row> iterator = queryDataSet.iterator();
                        if (iterator.hasNext()) {
                            Row row = iterator.next();
                            currId = row.getLong("fid");
                            // fseq holds the last sequence number already handed out. Without a
                            // row the sequence starts from 0 and a row is inserted below.
                            startSeq = row.getInteger("fseq");
                            isUpdate = true;
                        }
                    }

                    String numberStart = model.genNumberStart();

                    // Numbers are the prefix plus startSeq + i, padded to at least eight digits.
                    // For example, startSeq 41 and size 3 give prefix00000042, prefix00000043 and
                    // prefix00000044. Longer values are not cut to eight digits.
                    for (int i = 1; i <= size; i++) {
                        // 按组织+核算目的+期间确定流水号，如果流水号不够8位，进行补0
                        NumberFormat nf = NumberFormat.getInstance();
                        // Grouping is turned off so that large sequence values get no separators.
                        nf.setGroupingUsed(false);
                        nf.setMinimumIntegerDigits(8);
                        String format = nf.format(startSeq + i);
                        result.add(numberStart + format);
                    }

                    String excSql;
                    Object[] param;
                    // Stores startSeq + size as the new last value, 44 in the example above, so
                    // the next call carries on from it.
                    if (isUpdate) {
                        excSql = "update t_fah_acct_seq set fseq = ?,fmodifytime = ? where fid = ?";
                        param = new Object[]{startSeq + size, new Date(), currId};
                    } else {
                        excSql = "insert into t_fah_acct_seq(fid,fseq,forgnum,facctpurpnum,fperiodnum,fmodifytime) values (?,?,?,?,?,?)";
                        long newId = DB.genLongId("t_fah_acct_seq");
                        param = new Object[]{newId, startSeq + size, model.getOrgnum(), model.getAcctpurpnum(), model.getPeriodnum(), new Date()};
                    }

                    // requiresNew writes the counter in its own transaction, apart from any caller
                    // transaction. It runs while the lock is still held, and the lock is released
                    // only when the outer try block closes.
                    try (TXHandle h = TX.requiresNew()) {

                        try {
                            DB.execute(FAHCommonConstant.FI, excSql, param);

                        } catch (Exception e) {

                            // On failure the new transaction is marked for rollback and the
                            // exception is rethrown. The numbers already built are then never
                            // returned.
                            h.markRollback();

                            throw e;
                        }
                    }
                } else {
                    // Without the lock, the numbers are plain generated ids, the same as in SIMPLE
                    // mode, so they do not follow the per-period sequence.
                    result = Arrays.stream(DB.genLongIds("t_fah_acct_seq", size))
                            .mapToObj(Long::toString)
                            .collect(Collectors.toList());
                }
            }

        catch (Exception e) {

                throw e;

            }
        return result;
    }

    /**
     * 根据账簿、来源分录、来源单据分录和行类型，查询已生成分录上的指定字段，多行取值不一致时返回null
     *
     * @param params      bookId, srcEntryId, lineTypeId
     * @param fieldNameKey 需要查询的分录行字段
     * @param entityIds    来源单据分录id集合
     * @return 字段值
     */
    public static Object[] queryTrackerAccountDataFromSrcXLA(Object[] params, List<String> fieldNameKey, List<Object> entityIds) {
        // Returns null for null params or no requested fields. params must hold the book id,
        // source entry and line type, in the order of the placeholders.
        if (params == null || fieldNameKey.isEmpty()) {
            return null;
        }
        StringBuilder sbd = new StringBuilder();
        // Builds "b.f1 as f1,b.f2 as f2," and the trailing comma is cut off when the SQL is
        // assembled.
        for (String fk : fieldNameKey) {
            sbd.append("b.");
            sbd.append(fk);
            sbd.append(" as ");
            sbd.append(fk);
            sbd.append(",");
        }
        String queryFieldName = sbd.toString();
        // The source bill entry ids are joined into the SQL as literal text instead of being bound
        // as parameters.
        String join = StringUtils.join(entityIds.toArray(), ",");
        // 查询条件：账簿、来源分录、来源单据分录、行类型
        final String QUERY_TRACKER_ACCT_SQL = "select " + queryFieldName.substring(0, queryFieldName.length() - 1) + " from t_fah_ae_headers a " +
                "left join t_fah_ae_lines b " +
                "on a.fid = b.fid " +
                "where a.fstatus = '4' and a.fbookid = ? and b.fsourceentry = ? and b.fsrc_billentryid in (" + join + ") and b.flinetypeid = ?";
        // The first row fills the result. Every later row must equal it field by field, and two
        // nulls count as equal. Rows (A,1),(A,1) give [A,1], while (A,1),(A,2) give null at the
        // second row.
        Object[] result = new Object[fieldNameKey.size()];
        boolean notData = true;
        boolean firstValue = true;
        try (
                DataSet queryDataSet = DB.queryDataSet(
                        FahGenerateXLADataDao.class.getName(),
                        FAHCommonConstant.FI,
                        QUERY_TRACKER_ACCT_SQL,
                        params);

        ) {
            Iterator<Row> iterator = queryDataSet.iterator();
            for (; iterator.hasNext(); ) {
                Row row = iterator.next();
                notData = false;
                if (firstValue) {
                    for (int i = 0; i < fieldNameKey.size(); i++) {
                        result[i] = row.get(fieldNameKey.get(i));
                    }
                    firstValue = false;
                } else {
                    for (int i = 0; i < fieldNameKey.size(); i++) {
                        Object data = row.get(fieldNameKey.get(i));
                        Object resultData = result[i];
                        if (data == null) {
                            if (resultData != null) {
                                return null;
                            }
                        } else {
                            if (!data.equals(resultData)) {
                                return null;
                            }
                        }
                    }
                }
            }
        }
        // null therefore means either that no rows were found or that rows disagreed; callers
        // cannot tell which.
        if (notData) {
            return null;
        }
        return result;
    }

    /**
     * 获得事件行数据V2，按事件id+来源单据分录id+行规则id组织
     *
     * @param isPreview 是否预览
     * @param eventIds      业务加事件id集合
     */
    public static Map<ThreeValueTuple<Long, Long, Long>, Object[]> getEventLineDataV2(Boolean isPreview, Set<Long> eventIds) {
        if (eventIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<ThreeValueTuple<Long, Long, Long>, Object[]> eventLineDataV2 = new HashMap<>(2000);
        // Each line is keyed by event id, source bill entry id and line rule id. If two lines
        // share that triple, the later row overwrites the earlier one.
        Consumer<Row> consumer = row -> {
            Long eventId = row.getLong("fid");
            Long srcBillEntryId = row.getLong(FahXlaExtEventLineField.FSRCBILLENTRYID.getItemKey());
            Long lineRuleId = row.getLong(FahXlaExtEventLineField.FSRCLINERULEID.getItemKey());
            // Uses the same positional layout as getEventLineData, so code that reads either map
            // can use the same indexes.
            Object[] lineData = new Object[]{
                    srcBillEntryId,
                    lineRuleId,
                    row.get(FahXlaExtEventLineField.FAMOUNT.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FENTRYID.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FLINETYPEID.getItemKey()),
                    row.get(FahXlaExtEventLineField.FSOURCEENTRY.getItemKey()),
                    row.get(FahXlaExtEventLineField.FAMOUNT1.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID1.getItemKey()),
                    row.get(FahXlaExtEventLineField.FAMOUNT2.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID2.getItemKey()),
                    row.get(FahXlaExtEventLineField.FAMOUNT3.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID3.getItemKey()),
                    row.get(FahXlaExtEventLineField.FAMOUNT4.getItemKey()),
                    row.getLong(FahXlaExtEventLineField.FCURRENCYID4.getItemKey())
            };

            eventLineDataV2.put(new ThreeValueTuple<>(eventId, srcBillEntryId, lineRuleId), lineData);
        };


        getEventLineDataIn(isPreview, eventIds, consumer);
        return eventLineDataV2;
    }

    /**
     * 更新事件为完成
     *
     * @param xlaIds 分录id集合
     */
    public static void updateEventHeaderStatus(List<Long> xlaIds) {
        // Moves every event header that has an entry header among xlaIds to the subledger creation
        // stage with success status. appendIn expands xlaIds into the IN list as parameters.
        SqlBuilder sql = new SqlBuilder();
        sql.append("update t_fah_event_header a set fcreatestage = ?, fcreatestatus = ? where ",
                        new Object[]{FahEventStageEnum.CREATING_SL.getStage(), FahEventHeadStatusEnum.SUCCESS.getStatus()})
                .appendIn(" exists (select 1 from t_fah_ae_headers b where a.fid = b.fsrceventid  and b.fid ",
                        xlaIds.toArray()).append(" )", new Object[0]);

        // The update runs through FAHCommonConstant.AI and within whatever transaction the caller
        // has open.
        DB.execute(FAHCommonConstant.AI, sql);
    }

}
