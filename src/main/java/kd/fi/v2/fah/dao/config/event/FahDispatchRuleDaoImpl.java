/*
 * Static data-access helpers for event dispatch schemes: their rule lines, rule groups, condition
 * value settings and the scheme header. Rule lines are edited in t_fah_evt_disp_rule_tmp, keyed by
 * dispatch id and batch id and tagged with a change type of A, U or D. insertDisSchemaData later
 * moves one batch into t_fah_evt_disp_rule and clears it from the temp table, so temp rows must be
 * written first. For runtime matching, getEventDispatchScheme combines getDispatchScheme,
 * getEventGenRuleGrpMap and getEvtRuleDataMap into per-zone lookup maps. Other methods run checks,
 * status updates, deletes and union queries over the two tables.
 */
package kd.fi.v2.fah.dao.config.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.ai.DapBuildVoucherCommonUtil;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.bd.util.QFBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.DataChangeTypeEnum;
import kd.fi.v2.fah.constant.event.FahEventConstant;
import kd.fi.v2.fah.dao.event.FahRegBillDao;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.event.DispatchFieldInfo;
import kd.fi.v2.fah.event.DispatchZoneFieldSettingInfo;
import kd.fi.v2.fah.event.DispatchZoneInfo;
import kd.fi.v2.fah.models.MappingValueTypeOrg;
import kd.fi.v2.fah.models.event.dispatch.ConditionField;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchRuleData;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchScheme;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchSchemeCollection;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;
import kd.fi.v2.fah.models.event.dispatch.ValueZone;
import kd.fi.v2.fah.models.event.dispatch.ZoneLevel;
import kd.fi.v2.fah.util.EventDispatchSchemeUtils;
import kd.fi.v2.fah.util.EvtRuleSourceEntryFilter;
import kd.fi.v2.fah.utils.FahDispatchSchemeUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * Holds no instance state; every member is static, and the only shared fields are the logger and
 * the query key.
 */
@SuppressWarnings("unchecked")
public class FahDispatchRuleDaoImpl {
    private static final Log logger = LogFactory.getLog(FahDispatchRuleDaoImpl.class);
    /**
     * Used as the algo key for the DataSet opened in queryExistBySrcBill.
     */
    private static final String algoKey = FahDispatchRuleDaoImpl.class.getName();

    /**
     * Writes one batch of edited rule lines into the temp table. Entries under any change type
     * other than ADD first have their existing temp row deleted by fid, and then every entry is
     * inserted again. An update or delete therefore replaces the row already staged, while an add
     * only inserts.
     */
    public static void insertTempData(List<DispatchFieldInfo> cfg, Map<DataChangeTypeEnum, List<EventDispatchRuleData>> tempData) {
        if (tempData.isEmpty()) {
            return;
        }
        // One insert statement serves every entry, shaped from cfg and the first record of the
        // first non-empty list. At least one list must hold a record when the map itself is not
        // empty.
        String insertSql = FahDispatchSchemeUtils.buildFahEventDispatchSchemeSql(cfg,
                tempData.values().stream().filter(f -> !f.isEmpty()).iterator().next().get(0));

        String deleteSql = "delete from t_fah_evt_disp_rule_tmp where fid = ?";
        List<Object[]> insertParams = new ArrayList<>(16);
        List<Object[]> deleteParams = new ArrayList<>(16);
        for (Map.Entry<DataChangeTypeEnum, List<EventDispatchRuleData>> entry : tempData.entrySet()) {
            DataChangeTypeEnum key = entry.getKey();
            List<EventDispatchRuleData> value = entry.getValue();
            if (DataChangeTypeEnum.ADD != key) {
                for (EventDispatchRuleData data : value) {
                    deleteParams.add(new Object[]{data.getId()});
                }
            }
            for (EventDispatchRuleData data : value) {
                // Parameters are bound by position. Base properties come first, in the map's
                // iteration order, then the in-param key values, and any slots left over are
                // padded with empty strings. For example, 5 base props, a cfg of 3 and a key of 2
                // values fill indexes 0-4 and 5-6, and index 7 is padded.
                int cfgSize = cfg == null ? 0 : cfg.size();
                int maxSize = data.getBaseTemProps().size() + cfgSize;
                Object[] param = new Object[maxSize];
                int index = 0;
                Iterator<Map.Entry<String, Object[]>> iterator = data.getBaseTemProps().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object[]> row = iterator.next();
                    param[index] = data.getValue(row.getKey());
                    index++;
                }
                if (data.getInParamKey() != null) {
                    for (Object v : data.getInParamKey()) {
                        param[index] = v;
                        index++;
                    }
                }
                while (maxSize > index) {
                    param[index] = "";
                    index++;
                }
                insertParams.add(param);
            }
        }
        // The deletes run before the inserts, in one transaction and in chunks of 2000. A replaced
        // row is therefore gone before its new version lands. Any failure marks the transaction
        // for rollback and rethrows as KDBizException carrying the stack trace.
        try (TXHandle h = TX.required()) {
            try {
                if (!deleteParams.isEmpty()) {
                    List<List<Object[]>> splitbatch = DapBuildVoucherCommonUtil.splitbatch(deleteParams, 2000);
                    for (List<Object[]> pms : splitbatch) {
                        executeBatchSql(FAHCommonConstant.FI, deleteSql, pms);
                    }
                }
                if (!insertParams.isEmpty()) {
                    List<List<Object[]>> splitbatch = DapBuildVoucherCommonUtil.splitbatch(insertParams, 2000);
                    for (List<Object[]> pms : splitbatch) {
                        executeBatchSql(FAHCommonConstant.FI, insertSql, pms);
                    }
                }
            } catch (Exception e) {
                h.markRollback();
                String err = ExceptionUtils.getExceptionStackTraceMessage(e);
                logger.error("--FAH--insertMappingData: {}", err);
                throw new KDBizException("--FAH--insertMappingData: " + err);
            }
        }
    }

    private static void executeBatchSql(DBRoute dbRoute, String sql, List<Object[]> paramsList) {
        FahDB.executeBatch(dbRoute, sql, paramsList);
    }


    /**
     * 将本批次临时表数据按变更类型保存到正式表，并清理临时表
     * 同时重新保存挂接了规则的规则组
     */
    public static void insertDisSchemaData(Long dispatchId, String batchId, Collection<EventGenRuleGrp> genRuleGrp) {
        // Copies one temp row into the formal table by fid. The column list leaves out fbatchid
        // and fchangetype, which exist only in the temp table.
        String insertSql = "INSERT INTO t_fah_evt_disp_rule (fid,forgid,fvaluezone,fdispgrp,fhashcode,fenable,fneedgenevt,feffectdate,fexpiredate,fserialnumber,fstatus,ftxtattr1,ftxtattr2,ftxtattr3,ftxtattr4,ftxtattr5,ftxtattr6,ftxtattr7,ftxtattr8,ftxtattr9,ftxtattr10,fdispatchid,frulenote) select fid,forgid,fvaluezone,fdispgrp,fhashcode,fenable,fneedgenevt,feffectdate,fexpiredate,fserialnumber,fstatus,ftxtattr1,ftxtattr2,ftxtattr3,ftxtattr4,ftxtattr5,ftxtattr6,ftxtattr7,ftxtattr8,ftxtattr9,ftxtattr10,fdispatchid,frulenote from t_fah_evt_disp_rule_tmp where fid = ?";
        String deleteSql = "delete from t_fah_evt_disp_rule where fid = ?";

        List<Object[]> insertParams = new ArrayList<>(16);
        List<Object[]> deleteParams = new ArrayList<>(16);
        List<Object[]> deleteTemParams = new ArrayList<>(16);

        String querySql = "select fid,fchangetype from t_fah_evt_disp_rule_tmp where fdispatchid = ? and fbatchid = ?";
        String del_tem = "delete from t_fah_evt_disp_rule_tmp where fid = ?";

        // Sorts this batch's temp rows by change type. A adds the fid to the inserts, U to both
        // the deletes and the inserts, and D only to the deletes. Every row read is queued for
        // removal from the temp table. For example, rows (1,A), (2,U) and (3,D) give inserts
        // {1,2}, deletes {2,3} and temp cleanup {1,2,3}.
        try (DataSet queryDataSet = FahDB.queryDataSet("kd.fi.v2.fah.dao.event.FahEvenDispatchSchemeDao", FAHCommonConstant.FI, querySql,
                new Object[]{dispatchId, batchId})) {
            Iterator<Row> iterator = queryDataSet.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Object ct = row.get("fchangetype");
                Long id = row.getLong("fid");
                deleteTemParams.add(new Object[]{id});
                if ("A".equals(ct)) {
                    insertParams.add(new Object[]{id});
                }
                if ("U".equals(ct)) {
                    insertParams.add(new Object[]{id});
                    deleteParams.add(new Object[]{id});
                }
                if ("D".equals(ct)) {
                    deleteParams.add(new Object[]{id});
                }
            }
        }

        // 收集需要重新保存的规则组
        List<Long> ruleGrpIdList = new ArrayList<>(genRuleGrp.size());
        List<DynamicObject> ruleGrg = new ArrayList<>(genRuleGrp.size());
        // Only groups that carry at least one target rule are re-saved. A group without rules
        // keeps its stored record.
        for (EventGenRuleGrp eventGenRuleGrp : genRuleGrp) {
            if (eventGenRuleGrp.getTargetEvtGenRules() == null || eventGenRuleGrp.getTargetEvtGenRules().isEmpty()) {
                //没有挂接规则则排除
                continue;
            }
            ruleGrpIdList.add(eventGenRuleGrp.getId());
            ruleGrg.add(eventGenRuleGrp.toDynamicObject());
        }

        // 保存配置
        try (TXHandle h = TX.required()) {
            try {
                if (!deleteParams.isEmpty()) {
                    List<List<Object[]>> splitbatch = DapBuildVoucherCommonUtil.splitbatch(deleteParams, 2000);
                    for (List<Object[]> pms : splitbatch) {
                        executeBatchSql(FAHCommonConstant.FI, deleteSql, pms);
                    }
                }
                if (!insertParams.isEmpty()) {
                    List<List<Object[]>> splitbatch = DapBuildVoucherCommonUtil.splitbatch(insertParams, 2000);
                    for (List<Object[]> pms : splitbatch) {
                        executeBatchSql(FAHCommonConstant.FI, insertSql, pms);
                    }
                }

                if (!deleteTemParams.isEmpty()) {
                    List<List<Object[]>> splitbatch = DapBuildVoucherCommonUtil.splitbatch(deleteTemParams, 2000);
                    for (List<Object[]> pms : splitbatch) {
                        executeBatchSql(FAHCommonConstant.FI, del_tem, pms);
                    }
                }
                if (!ruleGrpIdList.isEmpty()) {
                    // Rule groups are replaced rather than updated: the stored records are deleted
                    // by id, then the objects built by toDynamicObject are saved.
                    DeleteServiceHelper.delete("fah_evt_disp_en", new QFilter[]{new QFilter("id", "in", ruleGrpIdList.toArray())});
                    SaveServiceHelper.save(ruleGrg.toArray(new DynamicObject[0]));
                }
            } catch (Exception e) {
                h.markRollback();
                String err = ExceptionUtils.getExceptionStackTraceMessage(e);
                logger.error("--FAH--insertMappingData: {}", err);
                throw new KDBizException("--FAH--insertMappingData: " + err);
            }
        }
    }

    /**
     * 投放方案：查询一个方案的所有有效的单据金额分区
     * 1、临时表中本批次新增、修改的数据
     * 2、正式表中的数据
     *
     * @param disGrpIds 启用了事件生成的规则组；为空时仅查询不生成事件的数据
     * @return 该方案所有有效的单据金额分区集合
     */
    public static Set<String> queryValuedBillArea(Long dispatchId, String batchId, Collection<Long> disGrpIds) {

        // When disGrpIds is not empty, the query keeps zones of rows that do not need an event,
        // plus rows that need one and whose group is in disGrpIds. Otherwise it keeps only
        // fneedgenevt = 0. The temp query looks only at this batch's A and U rows.
        SqlBuilder sql;
        if (!disGrpIds.isEmpty()) {
            sql = new SqlBuilder();
            sql.append("select distinct fvaluezone from t_fah_evt_disp_rule_tmp where ");
            sql.append("fdispatchid = ?", new Object[]{dispatchId});
            sql.append("and fbatchid = ?", new Object[]{batchId});
            sql.appendIn("and fchangetype", new String[]{"A", "U"});
            sql.append("and  (( ");
            sql.append("fneedgenevt = ?", new Object[]{"1"});
            sql.appendIn("and fdispgrp", disGrpIds.toArray());
            sql.append(" ) or ( ");
            sql.append("fneedgenevt = ?", new Object[]{"0"});
            sql.append(" )) ");
        } else {
            sql = new SqlBuilder();
            sql.append("select distinct fvaluezone from t_fah_evt_disp_rule_tmp where ");
            sql.append("fdispatchid = ?", new Object[]{dispatchId});
            sql.append("and fbatchid = ?", new Object[]{batchId});
            sql.appendIn("and fchangetype", new String[]{"A", "U"});
            sql.append("and fneedgenevt = ?", new Object[]{"0"});
        }
        // One set merges both queries, so a zone found in the temp and the formal table counts
        // once.
        Set<String> valuedBillArea = new HashSet<>(10);
        try (DataSet rows = FahDB.queryDataSet("", FAHCommonConstant.FI, sql)) {
            for (Row row : rows) {
                valuedBillArea.add(row.getString("fvaluezone"));
            }
        }

        // The formal table is read across the whole scheme, with no batch filter, under the same
        // group rule as the temp query.
        if (!disGrpIds.isEmpty()) {
            sql = new SqlBuilder();
            sql.append("select distinct fvaluezone from t_fah_evt_disp_rule where ");
            sql.append("fdispatchid = ?", new Object[]{dispatchId});
            sql.append("and  (( ");
            sql.append("fneedgenevt = ?", new Object[]{"1"});
            sql.appendIn("and fdispgrp", disGrpIds.toArray());
            sql.append(" ) or ( ");
            sql.append("fneedgenevt = ?", new Object[]{"0"});
            sql.append(" )) ");
        } else {
            sql = new SqlBuilder();
            sql.append("select distinct fvaluezone from t_fah_evt_disp_rule where ");
            sql.append("fdispatchid = ?", new Object[]{dispatchId});
            sql.append(" and fneedgenevt = ?", new Object[]{"0"});
        }
        try (DataSet rows = FahDB.queryDataSet("", FAHCommonConstant.FI, sql)) {
            for (Row row : rows) {
                valuedBillArea.add(row.getString("fvaluezone"));
            }
        }
        return valuedBillArea;
    }

    /**
     * 投放方案-保存时 删除临时表（本批次）和正式表中不属于给定金额分区的数据
     * 分区集合为空时删除全部
     *
     * @param pkId           方案ID
     * @param batchId        批次ID
     * @param valuedBillArea 需要保留的金额分区
     */
    public static void deleteDispatchRuleLine(Long pkId, String batchId, Set<String> valuedBillArea) {
        // Runs two separate deletes without opening a transaction here: first this batch's temp
        // rows, then the scheme's formal rows. A null or empty set removes every row in both
        // scopes.
        SqlBuilder sql = new SqlBuilder();
        sql.append("delete from t_fah_evt_disp_rule_tmp where ");
        sql.append("fdispatchid = ?", new Object[]{pkId});
        sql.append("and fbatchid = ?", new Object[]{batchId});
        if (valuedBillArea != null && !valuedBillArea.isEmpty()) {
            // Placeholders are generated so that the zone values are bound as parameters. For
            // example, three zones give "not in (?,?,?)".
            sql.append("and fvaluezone not in ", new Object[0]);
            sql.append(inPlaceholders(valuedBillArea.size()), valuedBillArea.toArray());
        }
        DB.execute(FAHCommonConstant.FI, sql);

        sql = new SqlBuilder();
        sql.append("delete from t_fah_evt_disp_rule where ");
        sql.append("fdispatchid = ?", new Object[]{pkId});
        if (valuedBillArea != null && !valuedBillArea.isEmpty()) {
            sql.append("and fvaluezone not in ", new Object[0]);
            sql.append(inPlaceholders(valuedBillArea.size()), valuedBillArea.toArray());
        }
        DB.execute(FAHCommonConstant.FI, sql);
    }

    /**
     * Builds a parenthesised list of count question marks, such as "(?,?)" for 2.
     */
    private static String inPlaceholders(int count) {
        return "(" + String.join(",", Collections.nCopies(count, "?")) + ")";
    }


    /**
     * 复制一份方案关联的规则数据到临时表，明细数据标记为新增
     */
    public static void copyFromDisSchemeData(IPageCache pageCache, Long cpDispatchId, Long dispatchId, String batchId) {
        // A null or zero target id returns at once, before any group copy or id allocation.
        if (dispatchId == null || dispatchId == 0) {
            return;
        }
        Map<Long, Long> id2CpId = new HashMap<>(10);
        // id2CpId is passed in to be filled and is read below to map a source rule group id to the
        // group copied for the new scheme.
        EventDispatchSchemeUtils.cacheAllSchemeEntryData(pageCache, cpDispatchId, dispatchId, true, id2CpId);
        SequenceReader sReader = new SequenceReader(new DBRoute("ai"));
        // Ids are fetched in blocks sized to the number of mapped groups, or 10 when there are
        // none, and refetched when a block runs out. For example, with 3 groups and 7 rule rows,
        // ids come from three blocks of 3, and rows 0-2, 3-5 and 6 use them in turn.
        int size = !id2CpId.isEmpty() ? id2CpId.size() : 10;
        Long[] ruleIds = (Long[]) sReader.getSequences(new Long[size], "fah_evt_disp_en", size);
        int i = 0;
        String insertSql = "INSERT INTO t_fah_evt_disp_rule_tmp (fid,forgid,fvaluezone,fdispgrp,fhashcode,fenable,fneedgenevt,feffectdate,fexpiredate,fserialnumber,fstatus,ftxtattr1,ftxtattr2,ftxtattr3,ftxtattr4,ftxtattr5,ftxtattr6,ftxtattr7,ftxtattr8,ftxtattr9,ftxtattr10,fdispatchid,fbatchid,fchangetype,frulenote) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        List<Object[]> params = new ArrayList<>(10);
        try (DataSet rows = FahDB.queryDataSet("FahDispatchRuleDaoImpl#copyFromDisSchemeData", FAHCommonConstant.FI,
                "select fid,forgid,fvaluezone,fdispgrp,fhashcode,fenable,fneedgenevt,feffectdate,fexpiredate,fserialnumber,fstatus,ftxtattr1,ftxtattr2,ftxtattr3,ftxtattr4,ftxtattr5,ftxtattr6,ftxtattr7,ftxtattr8,ftxtattr9,ftxtattr10,fdispatchid,frulenote from t_fah_evt_disp_rule where fdispatchid = ?",
                new Object[]{cpDispatchId})) {
            for (Row row : rows) {
                // The 25 slots follow the insert's column order. The source row's own fid and
                // fdispatchid are replaced by a fresh id and the target scheme, and fbatchid and
                // fchangetype 'A' are added, so every copy stages as a new line.
                Object[] param = new Object[25];
                if (i >= ruleIds.length) {
                    ruleIds = (Long[]) sReader.getSequences(new Long[size], "fah_evt_disp_en", size);
                    i = 0;
                }
                param[0] = ruleIds[i];
                param[1] = row.getLong("forgid");
                param[2] = row.get("fvaluezone");
                // 映射到复制后的规则组id，找不到时使用默认值
                Long dispGrpId = id2CpId.get(row.getLong("fdispgrp"));
                param[3] = dispGrpId == null ? FahEventConstant.DEFAULT_LONG_ZERO : dispGrpId;
                param[4] = row.get("fhashcode");
                param[5] = row.get("fenable");
                param[6] = row.get("fneedgenevt");
                param[7] = row.getDate("feffectdate");
                param[8] = row.getDate("fexpiredate");
                param[9] = row.get("fserialnumber");
                param[10] = row.get("fstatus");
                for (int j = 1; j <= 10; j++) {
                    param[10 + j] = row.get("ftxtattr" + j);
                }
                param[21] = dispatchId;
                param[22] = batchId;
                param[23] = 'A';
                param[24] = row.get("frulenote");
                params.add(param);
                i++;
            }
        }
        if (!params.isEmpty()) {
            // All copied rows go in one batch inside a required transaction; nothing is written
            // when the source scheme has no rule rows.
            try (TXHandle h = TX.required()) {
                executeBatchSql(FAHCommonConstant.FI, insertSql, params);
            }
        }

    }

    /**
     * @param orgList  组织ID
     * @param billNo   单据类型
     * @param masterId 当前映射维护标识
     * @return 同一单据类型下其他启用方案中与给定组织重复的记录
     */
    public static DynamicObjectCollection queryDuplicateRecord(List<MappingValueTypeOrg> orgList, String billNo, Long masterId) {
        // Enabled schemes in the given group are gathered, leaving out any whose masterid equals
        // masterId. Their org assignments are then matched against the given orgs, so each result
        // row is an org already claimed by another scheme.
        DynamicObjectCollection schemes = QueryServiceHelper.query("fah_evt_dispatch_scheme", "id,masterid",
                new QFilter[]{new QFilter("group", "=", billNo), new QFilter("enable", "=", "1")});
        List<Long> schemeIds = schemes.stream().filter(o -> masterId != o.getLong("masterid")).map(o -> o.getLong("id")).collect(Collectors.toList());
        List<Long> orgids = orgList.stream().map(o -> o.getId()).collect(Collectors.toList());
        return QueryServiceHelper.query("fah_valmap_type_org", "maptype, ownorg.name, ownorg.number",
                new QFilter[]{new QFilter("maptype", "in", schemeIds), new QFilter("ownorg", "in", orgids)});
    }

    public static EventDispatchSchemeCollection getEventDispatchSchemeCollection(String billType) {
        // The bill's org value source becomes the collection's org field; without it the method
        // returns null.
        String billOrgValueSource = FahRegBillDao.querySrcOrg(billType);
        SqlBuilder sb = new SqlBuilder();
        sb.append("select t.fid,t.fnumber,a.fownorgid,a.fiscustom from " +
                "t_fah_evt_disp_scheme t  " +
                "join t_fah_valmap_type_org a " +
                "on t.fid = a.fmaptypeid " +
                "and t.fsourcebill = ? and t.fenable = '1'", new Object[]{billType});
        // The map goes from owning org to scheme id. If one org appears under several enabled
        // schemes for the bill type, the last row read wins.
        Map<Long, Long> disSchmeMap = new HashMap<>(8);
        try (DataSet dataset = DB.queryDataSet(FahDispatchRuleDaoImpl.class.getName(), FAHCommonConstant.AI, sb)) {
            while (dataset.hasNext()) {
                Row row = dataset.next();
                disSchmeMap.put(row.getLong("fownorgid"), row.getLong("fid"));
            }
        }
        if (null != billOrgValueSource && !disSchmeMap.isEmpty()) {
            EventDispatchSchemeCollection schemeCollection = new EventDispatchSchemeCollection();
            schemeCollection.setBillOrgValueSource(billOrgValueSource);
            schemeCollection.setSrcBillType(billType);

            EntityType entityType = FahQueryEntitySrcType.getMainEntityType(billType);
            schemeCollection.setPrimaryKey(entityType.getPrimaryKey().getName());
            schemeCollection.setOrgToDispatchScheme(disSchmeMap);
            return schemeCollection;

        }
        return null;
    }


    /**
     * 根据方案ID加载对应的匹配规则方案
     *
     * @param dispatchId 方案id
     * @return 方案对象
     */
    public static EventDispatchScheme getEventDispatchScheme(Long dispatchId) {
        // Assembles a runtime scheme. The header and condition settings come first. Bill pk and
        // bill number fields are then read from metadata, which is cast to BillEntityType. Rule
        // groups and enabled confirmed rule lines are loaded next, and the rule lines are grouped
        // into one ValueZone per configured zone.
        EventDispatchScheme scheme = getDispatchScheme(dispatchId);
        MainEntityType entityType = FahQueryEntitySrcType.getMainEntityType(scheme.getSrcBillType());
        scheme.setBillPkField(entityType.getPrimaryKey().getName());
        BillEntityType bnt = (BillEntityType) entityType;
        scheme.setBillNoField(bnt.getBillNo());

        Map<Long, EventGenRuleGrp> evtGenRuleMap = getEventGenRuleGrpMap(dispatchId);
        Map<Long, String> evtRuleSourceEntryMap = EvtRuleSourceEntryFilter.querySourceEntryMapFromGrp(evtGenRuleMap);
        Map<String, List<EventDispatchRuleData>> evtRuleDataMap = getEvtRuleDataMap(dispatchId, scheme.getZoneFieldSettingInfo(), evtGenRuleMap, evtRuleSourceEntryMap);

        List<ValueZone> definedValueZones = new LinkedList<>();
        // With no field setting info the scheme gets an empty zone list.
        if (scheme.getZoneFieldSettingInfo() != null) {
            for (DispatchZoneInfo zoneInfo : scheme.getZoneFieldSettingInfo()) {
                // Zones of type "2" get no ValueZone and so take no part in lookup.
                if ("2".equals(zoneInfo.getType())) {
                    // 类型为2的分区跳过
                    continue;
                }
                String definedZone = zoneInfo.getZone();
                ValueZone valueZone = new ValueZone();
                valueZone.setEntityName(definedZone);
                valueZone.setZoneLevel(getZoneLevel(scheme.getSrcBillType(), definedZone, entityType));

                Map<String, String> fieldAliasMap = new LinkedHashMap<>(4);
                List<ConditionField> orgConditionFieldList = getConditionFieldMap(entityType, zoneInfo, definedZone, fieldAliasMap);
                valueZone.setOrgConditionFieldList(orgConditionFieldList);

                // The selector aliases the bill key as fid, the org as forgid and, per zone level,
                // the entry key as fentryid or the sub-entry key as fdetaild. Condition fields
                // follow under their f-aliases. For example, an entry zone "entryentity" gives "id
                // fid,billno billno,org forgid,entryentity.id fentryid,..." ordered by
                // "id,entryentity.id".
                StringBuilder selectBuilder = new StringBuilder();
                StringBuilder orderBuilder = new StringBuilder();
                selectBuilder.append(scheme.getBillPkField()).append(" ").append("fid");
                selectBuilder.append(",").append(scheme.getBillNoField()).append(" ").append(scheme.getBillNoField());
                selectBuilder.append(",").append(scheme.getBillOrgValueSource()).append(" ").append("forgid");
                orderBuilder.append(scheme.getBillPkField());
                // 仅支持表头分录和表头分录子分录
                if (valueZone.getZoneLevel() == ZoneLevel.ENTRY) {
                    orderBuilder.append(",").append(definedZone).append(".id");
                    selectBuilder.append(",").append(definedZone).append(".id ").append("fentryid");
                } else if (valueZone.getZoneLevel() == ZoneLevel.SUB_ENTRY) {
                    // A sub-entry is reached through its parent entry, so both its select path and
                    // its ordering are prefixed with the parent entry's name.
                    String entryName = ((EntityType) entityType.getAllEntities().get(definedZone)).getParent().getName();
                    orderBuilder.append(",").append(entryName).append(".id");
                    orderBuilder.append(",").append(entryName).append(".").append(definedZone).append(".id ");
                    selectBuilder.append(",").append(entryName).append(".").append(definedZone).append(".id ").append("fdetaild");
                }
                for (Map.Entry<String, String> entry : fieldAliasMap.entrySet()) {
                    selectBuilder.append(",").append(entry.getKey()).append(" ").append(entry.getValue());
                }
                valueZone.setSelector(selectBuilder.toString());
                valueZone.setOrderBy(orderBuilder.toString());

                // Maps org id to the ordered list of condition values, and that list to its rule.
                // The list keys compare element by element. If two rules in one org share the same
                // values, the later one replaces the earlier.
                Map<Long, Map<List<Object>, EventDispatchRuleData>> lookupRuleMap = new LinkedHashMap<>();
                List<EventDispatchRuleData> eventDisRuleDataList = evtRuleDataMap.get(definedZone);
                if (null != eventDisRuleDataList) {
                    for (EventDispatchRuleData dispatchRuleData : eventDisRuleDataList) {
                        lookupRuleMap.computeIfAbsent(dispatchRuleData.getOrgId(), k -> new HashMap<>(8)).put(dispatchRuleData.getInParamKey(), dispatchRuleData);
                    }
                }
                valueZone.setLookupRuleMap(lookupRuleMap);

                definedValueZones.add(valueZone);
            }
        }
        scheme.setDefinedValueZones(definedValueZones);

        return scheme;
    }

    /**
     * Turns each field setting of an enabled zone into a ConditionField. The first path segment of
     * the field source is looked up on the entity to find its owner, and the name is then
     * qualified with the entry, or with the entry and sub-entry. A disabled zone returns an empty
     * list and leaves the alias map untouched.
     */
    public static List<ConditionField> getConditionFieldMap(MainEntityType entityType,
                                                            DispatchZoneInfo zoneInfo, String definedZone, Map<String, String> fieldAliasMap) {
        List<ConditionField> orgConditionField = new LinkedList<>();
        AtomicInteger index = new AtomicInteger(1);
        int seq = 1;
        if (zoneInfo.getEnable()) {
            for (DispatchFieldInfo fieldInfo : zoneInfo.getFieldSettings()) {
                String valueSource = fieldInfo.getFieldsource();
                String findSource = valueSource.split("\\.")[0];
                IDataEntityProperty property = entityType.findProperty(findSource);
                String fieldFullName = "";
                if (property.getParent() instanceof SubEntryType) {
                    fieldFullName = property.getParent().getParent().getName() + "." + property.getParent().getName() + "." + valueSource;
                } else if (property.getParent() instanceof EntryType) {
                    fieldFullName = property.getParent().getName() + "." + valueSource;
                } else if (property.getParent() instanceof MainEntityType) {
                    fieldFullName = valueSource;
                }
                // Aliases are handed out per distinct full name as f1, f2 and so on. A repeated
                // source reuses its alias, while seq still counts every field. For example,
                // "material.number" under entry "entryentity" becomes
                // "entryentity.material.number" with alias f1.
                String alias = fieldAliasMap.computeIfAbsent(fieldFullName, k -> "f" + index.getAndIncrement());
                ConditionField conditionField = new ConditionField(seq++, fieldInfo.getFieldname(), valueSource, alias);
                orgConditionField.add(conditionField);
            }
        }
        return orgConditionField;
    }

    /**
     * Returns BILL_HEAD when the zone is the main entity itself and SUB_ENTRY for a SubEntryType.
     * Any other lookup result, including none, gives ENTRY.
     */
    public static ZoneLevel getZoneLevel(String srcBillType, String definedZone, MainEntityType entityType) {
        if (entityType.getName().equals(definedZone)) {
            return ZoneLevel.BILL_HEAD;
        }
        EntityType type = (EntityType) entityType.getAllEntities().get(definedZone);
        if (type instanceof SubEntryType) {
            return ZoneLevel.SUB_ENTRY;
        }
        return ZoneLevel.ENTRY;
    }


    /**
     * Only an enabled header row fills the scheme. When none matches, the object keeps its default
     * fields, but the condition settings are still loaded.
     */
    public static EventDispatchScheme getDispatchScheme(Long dispatchId) {
        //方案头表
        EventDispatchScheme scheme = new EventDispatchScheme();
        SqlBuilder sb = new SqlBuilder();
        sb.append("select t.fid,t.fnumber,t.fsourcebill,t.fcreateorg,t.ffieldsetting from t_fah_evt_disp_scheme t where t.fid = ? and t.fenable = '1'", new Object[]{dispatchId});
        try (DataSet dataset = DB.queryDataSet(FahDispatchRuleDaoImpl.class.getName(), FAHCommonConstant.AI, sb)) {
            while (dataset.hasNext()) {
                Row row = dataset.next();
                String billType = row.getString("fsourcebill");
                String billOrgValueSource = FahRegBillDao.querySrcOrg(billType);
                scheme.setSrcBillType(billType);
                scheme.setBillOrgValueSource(billOrgValueSource);
                scheme.setDefaultOrg(row.getLong("fcreateorg"));
                scheme.setId(row.getLong("fid"));
                scheme.setNumber(row.getString("fnumber"));
                String fieldsetting = row.getString("ffieldsetting");
                if (StringUtils.isNotEmpty(fieldsetting)) {
                    // The stored JSON field setting becomes the zone field settings. An empty
                    // value leaves them unset.
                    scheme.setZoneFieldSettingInfo(FahSerializeHelper.fromJsonString(fieldsetting, DispatchZoneFieldSettingInfo.class));
                }
            }
        }
        //取值设置
        Map<String, Map<Long, Long>> valueSettings = new HashMap<>(8);
        SqlBuilder sb2 = new SqlBuilder();
        sb2.append("select fid,fdispatchid,forgid,fvaluezone,fvaluesettingid from t_fah_evt_disp_rule_cond where fdispatchid = ?", new Object[]{dispatchId});
        try (DataSet dataset = DB.queryDataSet(FahDispatchRuleDaoImpl.class.getName() + ".queryDispRuleCond", FAHCommonConstant.AI, sb2)) {
            for (Row row : dataset) {
                valueSettings.computeIfAbsent(row.getString("fvaluezone"), k -> new HashMap<>()).put(row.getLong("forgid"), row.getLong("fvaluesettingid"));
            }
        }
        scheme.setValueSettings(valueSettings);

        return scheme;
    }

    /**
     * Reads only enabled rule lines in status C. The in-param key is built from the zone's field
     * settings in the same order that getConditionFieldMap walks them, so key positions match
     * ConditionField seq.
     */
    public static Map<String, List<EventDispatchRuleData>> getEvtRuleDataMap(Long dispatchId, DispatchZoneFieldSettingInfo zoneFieldSettingInfo,
                                                                             Map<Long, EventGenRuleGrp> evtGenRuleMap, Map<Long, String> evtRuleSourceEntryMap) {
        Map<String, List<EventDispatchRuleData>> evtRuleDataMap = new LinkedHashMap<>();
        SqlBuilder evtDispCfgSb = new SqlBuilder();
        evtDispCfgSb.append("select fid,fdispatchid,forgid,fvaluezone,fdispgrp,fhashcode,fenable,fneedgenevt,feffectdate,fexpiredate,fserialnumber,fstatus,ftxtattr1,ftxtattr2,ftxtattr3,ftxtattr4,ftxtattr5,ftxtattr6,ftxtattr7,ftxtattr8,ftxtattr9,ftxtattr10 from t_fah_evt_disp_rule where fdispatchid = ? and fenable = '1' and fstatus = 'C'", new Object[]{dispatchId});
        List<Long> dirtyDataList = new ArrayList<>(8);
        try (DataSet dataset = DB.queryDataSet(FahDispatchRuleDaoImpl.class.getName(), FAHCommonConstant.AI, evtDispCfgSb)) {
            while (dataset.hasNext()) {
                EventDispatchRuleData eventRuleData = new EventDispatchRuleData();
                Row row = dataset.next();
                String valueZone = row.getString("fvaluezone");
                eventRuleData.setDispatchId(row.getLong("fdispatchid"));
                eventRuleData.setDispGrp(row.getLong("fdispgrp"));
                eventRuleData.setEffectDate(row.getDate("feffectdate"));
                eventRuleData.setExpireDate(row.getDate("fexpiredate"));
                eventRuleData.setOrgId(row.getLong("forgid"));
                eventRuleData.setNeedGenEvt(row.getString("fneedgenevt"));
                eventRuleData.setEnable(row.getString("fenable"));
                eventRuleData.setStatus(row.getString("fstatus"));
                DispatchZoneInfo zoneInfo = EventDispatchSchemeUtils.findZoneInfoByZone(valueZone, zoneFieldSettingInfo);
                // A row whose zone is absent from the settings is skipped and its fid collected
                // for the info log below.
                if (null == zoneInfo) {
                    dirtyDataList.add(row.getLong("fid"));
                    continue;
                }
                List<Object> fieldList = new LinkedList<>();
                if (zoneInfo.getFieldSettings() != null) {
                    for (DispatchFieldInfo fieldInfo : zoneInfo.getFieldSettings()) {
                        fieldList.add(row.getString(fieldInfo.getDbfield()));
                    }
                }
                eventRuleData.setInParamKey(fieldList);
                // The group is narrowed to rules valid for this zone. A row left with no target
                // rule is dropped quietly and is not counted as dirty.
                EventGenRuleGrp originalGrp = evtGenRuleMap.get(row.getLong("fdispgrp"));
                EventGenRuleGrp filteredGrp = EvtRuleSourceEntryFilter.filterGrp(originalGrp, valueZone, evtRuleSourceEntryMap);
                if (filteredGrp == null || filteredGrp.getTargetEvtGenRules() == null || filteredGrp.getTargetEvtGenRules().isEmpty()) {
                    continue;
                }
                eventRuleData.setEventGenRuleGrp(filteredGrp);
                evtRuleDataMap.computeIfAbsent(valueZone, k -> new LinkedList<>()).add(eventRuleData);
            }
        }
        if (!dirtyDataList.isEmpty()) {
            logger.info("getEvtRuleDataMap has dirty data,[t_fah_evt_disp_rule] dispatchId: {}, dirtyDataList: {}", dispatchId, dirtyDataList);
        }
        return evtRuleDataMap;
    }

    /**
     * Each joined row adds one target rule id to its group, in entry and seq order. Groups with no
     * sub-entry rows fail the inner join and never appear. The header setters repeat per row with
     * the same values.
     */
    public static Map<Long, EventGenRuleGrp> getEventGenRuleGrpMap(Long dispatchId) {
        Map<Long, EventGenRuleGrp> evtGenRuleMap = new LinkedHashMap<>();
        SqlBuilder evtDispEnCfgSb = new SqlBuilder();
        evtDispEnCfgSb.append("select t.fid,t.fnumber,a.fevtgenruleid,a.fseq from t_fah_evt_disp_en t join t_fah_evt_disp_suben a on a.fid = t.fid and t.fdispatchid =? order by a.fentryid,a.fseq", new Object[]{dispatchId});
        try (DataSet dataset = DB.queryDataSet(FahDispatchRuleDaoImpl.class.getName(), FAHCommonConstant.AI, evtDispEnCfgSb)) {
            while (dataset.hasNext()) {
                Row row = dataset.next();
                EventGenRuleGrp ruleGrp = evtGenRuleMap.computeIfAbsent(row.getLong("fid"), k -> new EventGenRuleGrp());
                ruleGrp.setId(row.getLong("fid"));
                ruleGrp.setNumber(row.getString("fnumber"));
                ruleGrp.setDispatchId(dispatchId);
                List<Long> targeEvtRules = ruleGrp.getTargetEvtGenRules() == null ? new ArrayList<>() : ruleGrp.getTargetEvtGenRules();
                targeEvtRules.add(row.getLong("fevtgenruleid"));
                ruleGrp.setTargetEvtGenRules(targeEvtRules);
            }
        }
        return evtGenRuleMap;
    }

    /**
     * 根据方案ID和哈希值查询重复的数据
     * 条件：1. 哈希值存在于状态为A的数据中 2. 同一个组织 3. 同一个金额分区 4. 出现次数大于1
     *
     * @param pkId 方案ID
     * @return 返回方案下哈希值重复的数据
     */
    public static DataSet queryRepeatedRecordsByHashCode(Long pkId) {
        // Finds (hash, org, zone) groups with more than one row in the scheme whose hash also
        // appears on at least one status-A row, then returns every row of those groups. For
        // example, hash h in org 1 zone Z on rows 10 (A) and 11 (C) returns both. The caller must
        // close the DataSet.
        SqlBuilder sql = new SqlBuilder();
        sql.append("select t2.fid, t2.fOrgId, t2.fValueZone, t2.fhashcode, t2.fserialnumber, t2.feffectdate, t2.fexpiredate, ");
        sql.append("t2.ftxtattr1,t2.ftxtattr2,t2.ftxtattr3,t2.ftxtattr4,t2.ftxtattr5,t2.ftxtattr6,t2.ftxtattr7,t2.ftxtattr8,t2.ftxtattr9,t2.ftxtattr10 ");
        sql.append("from t_fah_evt_disp_rule t2 inner join ");
        sql.append("   (select t1.fhashcode, t1.fOrgId, t1.fValueZone ");
        sql.append("       from t_fah_evt_disp_rule t1 ");
        sql.append("       where t1.fdispatchid = ? ", new Object[]{pkId});
        sql.append("and t1.fhashcode in (select th.fhashcode from t_fah_evt_disp_rule th where th.fstatus = 'A' and th.fdispatchid = ?) ", new Object[]{pkId});
        sql.append("group by t1.fhashcode, t1.fOrgId, t1.fValueZone having count(1) > 1 ) tp ");
        sql.append("on t2.fOrgId = tp.fOrgId and t2.fhashcode = tp.fhashcode and t2.fValueZone = tp.fValueZone ");
        sql.append("where t2.fdispatchid = ? ", new Object[]{pkId});
        sql.append("order by t2.fOrgId, t2.fValueZone, t2.fhashcode");
        return DB.queryDataSet("FahEvenDispatchSchemeDao.queryRepeatedRecordsByHashCode", FAHCommonConstant.AI, sql);
    }

    /**
     * 更新分录的状态
     *
     * @param pkId          方案ID
     * @param status        需要更新的目标状态
     * @param orgSet        需要更新的组织范围，如果为null则更新所有组织
     * @param valueZone     需要更新的取值区域，如果为null则更新所有取值区域
     * @param serialNumbers 需要更新的序列号集合，如果为null则更新所有序列号
     */
    public static void updateEntryCheckStatus(Long pkId, String status, Set<Long> orgSet, String valueZone, Set<Integer> serialNumbers) {
        // Rows already at the target status are skipped. Each null filter widens the update to
        // every org, zone or serial number.
        SqlBuilder sql = new SqlBuilder();
        sql.append("UPDATE t_fah_evt_disp_rule SET fstatus = ? ", new Object[]{status});
        sql.append("WHERE fdispatchid = ? ", new Object[]{pkId});
        sql.append("AND fstatus != ? ", new Object[]{status});
        if (orgSet != null) {
            sql.appendIn("AND forgid", orgSet.toArray());
        }
        if (valueZone != null) {
            sql.append("AND fvaluezone = ? ", new Object[]{valueZone});
        }
        if (serialNumbers != null) {
            sql.appendIn("AND fserialnumber", serialNumbers.toArray());
        }
        DB.execute(FAHCommonConstant.AI, sql);
    }

    /**
     * 更新校验状态
     */
    public static void updateCheckStatus(Long pkId, String checkStatus) {
        SqlBuilder sql = new SqlBuilder();
        // Also stamps flastchecktime with the current time.
        sql.append("UPDATE t_fah_evt_disp_scheme SET fcheckstatus = ? ", new Object[]{checkStatus});
        sql.append(", flastchecktime = ? ", new Object[]{new Date()});
        sql.append("WHERE fid = ?", new Object[]{pkId});
        DB.execute(FAHCommonConstant.AI, sql);
    }


    /**
     * 查询可以批量启用或者停用的数据
     * @param enable 1=启用
     */
    public static List<Object> getUpdateablePKs(List<Object> ids, String enable) {
        // Returns those ids whose enable flag already equals the given value.
        DynamicObjectCollection query = QueryServiceHelper.query("fah_evt_dispatch_scheme", "id",
                new QFilter[]{new QFilter("enable", "=", enable), new QFilter("id", "in", ids)});
        return query.stream().map(o -> o.get("id")).collect(Collectors.toList());
    }

    /**
     * 切换启用状态
     */
    public static void switchEnable(List<Object> ids, String enable) {
        SqlBuilder sb = new SqlBuilder();
        // Writes the flag unconditionally for every given id.
        sb.append("update t_fah_evt_disp_scheme set fenable = ? ", new Object[]{enable});
        sb.appendIn("where fid ", ids);
        DB.execute(FAHCommonConstant.AI, sb);
    }

    public static List<String> getModelNumberById(List<Object> ids) {
        DynamicObjectCollection query = QueryServiceHelper.query("fah_evt_dispatch_scheme", "number",
            new QFilter[]{new QFilter("id", "in", ids)});
        return query.stream().map(o -> o.getString("number")).collect(Collectors.toList());
    }

    /**
     * 根据 ID 集合删除规则主表与对应规则
     * @param ids 删除 ID 集合
     */
    public static void deleteRuleByIds(List<Object> ids) {
        // The scheme records go through the delete service first, then their entries, rule lines
        // and condition settings are removed by dispatchid.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("fah_evt_dispatch_scheme"), ids.toArray());
        deleteEvtDispatchEntry(ids);
    }

    /**
     * 删除方案分录
     * @param ids 方案头Id
     */
    public static void deleteEvtDispatchEntry(List<Object> ids) {
        // A null or empty list returns at once, so no unfiltered delete is issued.
        if (null == ids || ids.isEmpty()) {
            return;
        }
        DeleteServiceHelper.delete("fah_evt_disp_en", new QFilter("dispatchid", "in", ids).toArray());
        // 删除规则表
        DeleteServiceHelper.delete("fah_evt_disp_rule", new QFilter("dispatchid", "in", ids).toArray());
        // 删除默认取值集合
        DeleteServiceHelper.delete("fah_evt_disp_rule_cond", new QFilter("dispatchid", "in", ids).toArray());
    } // deleteEvtDispatchEntry

    /**
     * 查询组织可用的投放方案
     */
    public static Set<Long> querySchemeByUseableOrg(List<Object> orgIds) {
        QFBuilder qb = new QFBuilder();
        qb.add(new QFilter("ownorg", "in", orgIds));
        qb.add(new QFilter("targetbaseprop", "=", "fah_evt_dispatch_scheme"));

        // Maps each org assignment of type fah_evt_dispatch_scheme to its scheme id; the set drops
        // duplicates shared by several orgs.
        DynamicObjectCollection collection = QueryServiceHelper.query("fah_valmap_type_org", "maptype", qb.toArray());
        return collection.stream().map(o -> o.getLong("maptype")).collect(Collectors.toSet());
    }

    public static boolean isNumberExist(String number, Long masterId) {
        QFBuilder qb = new QFBuilder();
        qb.add(new QFilter("number", "=", number));
        // True when another scheme, one whose masterid differs, already uses the number.
        qb.add(new QFilter("masterid", "!=", masterId));
        return QueryServiceHelper.exists("fah_evt_dispatch_scheme", qb.toArray());
    }

    /**
     * 判断正式表或本批次临时表中是否存在数据
     */
    public static boolean isExistData(Long pkId, Long orgId, String valueZone, String batchId) {

        // The formal table is checked across all batches, the temp table only for this batch,
        // including rows marked D. The first positive count returns true without running the
        // second query.
        SqlBuilder sql = new SqlBuilder();
        sql.append("select count(1) as cnt from t_fah_evt_disp_rule where fDispatchId = ?", new Object[]{pkId});
        if (orgId != null) {
            sql.append(" and forgid = ?", new Object[]{orgId});
        }
        if (valueZone != null) {
            sql.append(" and fvaluezone = ?", new Object[]{valueZone});
        }

        try (DataSet dataSet = DB.queryDataSet("FahEvenDispatchSchemeDao.isExistDataByOrgId", FAHCommonConstant.FI, sql)) {
            if (dataSet.hasNext()) {
                int count = dataSet.next().getInteger("cnt");
                if (count > 0) {
                    return true;
                }
            }
        }

        SqlBuilder sql2 = new SqlBuilder();
        sql2.append("select count(1) as cnt from t_fah_evt_disp_rule_tmp where fDispatchId = ?", new Object[]{pkId});
        if (orgId != null) {
            sql2.append(" and forgid = ?", new Object[]{orgId});
        }
        if (valueZone != null) {
            sql2.append(" and fvaluezone = ?", new Object[]{valueZone});
        }
        sql2.append(" and fBatchId = ?", new Object[]{batchId});

        try (DataSet dataSet2 = DB.queryDataSet("FahEvenDispatchSchemeDao.isExistDataByOrgId", FAHCommonConstant.FI, sql2)) {
            if (dataSet2.hasNext()) {
                int count = dataSet2.next().getInteger("cnt");
                if (count > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 【用于检查】 查询时间不合法(生效日期 > 失效日期)的临时数据
     *
     * @param pkId    方案ID
     * @param batchId 批次ID
     * @return 返回按照组织、金额区间分组的序列号集合
     */
    public static Map<String, Set<Integer>> queryTimeIllegalTempData(Long pkId, String batchId) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fOrgId, fValueZone, fserialnumber from t_fah_evt_disp_rule_tmp where fDispatchId = ? ", new Object[]{pkId});
        sql.append("and fchangetype != 'D' ");
        sql.append("and feffectdate is not null and fexpiredate is not null ");
        sql.append("and feffectdate > fexpiredate and fBatchId = ?", new Object[]{batchId});
        sql.append(" order by fOrgId");

        Map<String, Set<Integer>> result = new HashMap<>();
        try (DataSet dataSet = DB.queryDataSet("FahEvenDispatchSchemeDao.queryTimeIllegalTempData", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.computeIfAbsent(row.getLong("fOrgId") + "" + "$" + row.getString("fValueZone"), k -> new HashSet<>()).add(row.getInteger("fserialnumber"));
            }
        }

        return result;
    }

    /**
     * 清空规则配置表和临时表中指定分区的字段
     *
     * @param pkId          方案id
     * @param zone          金额分区
     * @param delDbFieldSet 需要清空的字段
     */
    public static void deleteDataByDbFields(Long pkId, String zone, Set<String> delDbFieldSet) {
        // Blanks each given column to a single space in both tables for one zone. In the formal
        // table the status is also reset to A. Its fstatus clause follows the loop, so the last ",
        // " is used up there.
        StringBuilder sqlHead = new StringBuilder();
        sqlHead.append("UPDATE t_fah_evt_disp_rule SET ");
        for (String dbField : delDbFieldSet) {
            sqlHead.append(dbField).append(" = ' ', ");
        }

        SqlBuilder sql = new SqlBuilder();
        sql.append(sqlHead.toString());
        sql.append("fstatus = ? ", new Object[]{"A"});
        sql.append("WHERE fDispatchId = ? ", new Object[]{pkId});
        sql.append("AND fValueZone = ?", new Object[]{zone});

        StringBuilder sqlHead2 = new StringBuilder();
        sqlHead2.append("UPDATE t_fah_evt_disp_rule_tmp SET ");
        // The temp statement has no trailing clause, so the last comma is cut. For {ftxtattr1,
        // ftxtattr2} it reads "SET ftxtattr1 = ' ', ftxtattr2 = ' ' WHERE". The set must hold at
        // least one column for that comma to exist.
        for (String dbField : delDbFieldSet) {
            sqlHead2.append(dbField).append(" = ' ', ");
        }
        sqlHead2.deleteCharAt(sqlHead2.lastIndexOf(","));

        SqlBuilder sql2 = new SqlBuilder();
        sql2.append(sqlHead2.toString());
        // The temp update covers every batch of the scheme, not only one.
        sql2.append("WHERE fDispatchId = ? ", new Object[]{pkId});
        sql2.append("AND fValueZone = ?", new Object[]{zone});

        // Both updates run separately, formal first, without opening a transaction here.
        DB.execute(FAHCommonConstant.AI, sql);
        DB.execute(FAHCommonConstant.AI, sql2);
    }

    /**
     * 清理未被规则数据引用的方案分录（规则组）
     *
     * @param pkId 方案id
     */
    public static void clearUnreferredSchemeEntryRec(Long pkId) {
        // Keeps only the groups referenced by some formal rule line and deletes the scheme's other
        // group entries. When no line references any group, nothing is deleted.
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select distinct fdispgrp from t_fah_evt_disp_rule where fdispatchid = ?", new Object[]{pkId});
        List<Long> schemeEntryPkList = new LinkedList<>();
        try (DataSet dataSet = DB.queryDataSet("clearUnreferredSchemeEntryRec_query", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                schemeEntryPkList.add(dataSet.next().getLong("fdispgrp"));
            }
        }
        if (!schemeEntryPkList.isEmpty()) {
            QFBuilder qfBuilder = new QFBuilder("id", "not in", schemeEntryPkList);
            qfBuilder.add("dispatchid", "=", pkId);
            DeleteServiceHelper.delete("fah_evt_disp_en", qfBuilder.toArray());
        }
    }

    /**
     * @param srcBillTypes 来源单据列表
     * @return 有投放方案的来源单据
     */
    public static Set<String> queryExistBySrcBill(Collection<String> srcBillTypes) {
        Set<String> hasSchemeSet = new HashSet<>();
        QFilter qFilter = new QFilter("group", "in", srcBillTypes);
        try (DataSet rows = QueryServiceHelper.queryDataSet(algoKey, "fah_evt_dispatch_scheme", "group", qFilter.toArray(), null)) {
            // Distinct rows keep each source bill once in the result.
            rows.distinct().forEach(row -> hasSchemeSet.add(row.getString("group")));
        }
        return hasSchemeSet;
    }

    /**
     * 删除配置表和临时表的冗余数据
     *
     * @param pkId            方案id
     * @param deletedZoneSet  被删除的分区
     * @param deletedDBfield  被删除的字段
     * @param batchId         批次ID
     */
    public static void deleteDataByZoneAndDbFields(Long pkId, Set<String> deletedZoneSet, Map<String, Set<String>> deletedDBfield, String batchId) {

        // Removed zones go through generateDeleteData with no org. Then each zone's dropped
        // columns are blanked through deleteDataByDbFields.
        for (String zone : deletedZoneSet) {
            EventDispatchSchemeUtils.generateDeleteData(pkId, batchId, null, zone);
        }
        for (Map.Entry<String, Set<String>> entry : deletedDBfield.entrySet()) {
            deleteDataByDbFields(pkId, entry.getKey(), entry.getValue());
        }
    }

    /**
     * 合表查询方案数据
     * 正式表中未出现在本批次临时表的数据 + 本批次临时表中非删除的数据
     *
     * @param pkId         方案id
     * @param batchId      批次ID
     * @param orgId        组织
     * @param valueZone    金额范围
     * @param serialNumSet 需要查询的序列号
     * @param info         配置字段
     * @return 匹配数据集合
     */
    public static DataSet queryDataSet(Long pkId, String batchId, Long orgId, String valueZone, Set<Integer> serialNumSet, DispatchZoneInfo info) {
        // Gives the current view of a scheme. Formal rows are included unless this batch's temp
        // table holds the same fid, so staged updates and deletes hide the stored version. Then
        // this batch's temp rows other than D are added. Both halves use identical aliases, which
        // UNION and the final order by need. The caller must close the DataSet.
        SqlBuilder sql = new SqlBuilder();
        //1、查询正式表数据，排除本批次临时表中已有的数据
        sql.append("SELECT t1.fId id, t1.fDispatchId dispatchid, t1.fOrgId orgid, t1.fValueZone valuezone, "
                + "t1.fDispGrp dispgrp, t1.fHashCode hashcode, t1.fEnable enable_en, t1.fneedgenevt need_gen_evt, "
                + "t1.fEffectDate effectdate, t1.fExpireDate expiredate, t1.fSerialNumber serialnumber, "
                + "t1.fstatus status, t1.frulenote rulenote");

        if (info != null && info.getFieldSettings() != null && !info.getFieldSettings().isEmpty()) {
            for (DispatchFieldInfo cfg : info.getFieldSettings()) {
                // Each configured column is selected under its own name, in setting order, in both
                // halves so the union's columns line up.
                sql.append(", ").append(cfg.getDbfield()).append(" ").append(cfg.getDbfield());
            }
        }

        sql.append(" FROM t_fah_evt_disp_rule t1");
        sql.append(" where t1.fDispatchId = ?", new Object[]{pkId});
        if (StringUtils.isNotEmpty(valueZone)) {
            sql.append(" AND t1.fValueZone = ?", new Object[]{valueZone});
        }
        if (orgId != null) {
            sql.append(" AND t1.fOrgId = ?", new Object[]{orgId});
        }
        if (serialNumSet != null && !serialNumSet.isEmpty()) {
            sql.appendIn(" AND t1.fSerialNumber", serialNumSet.toArray());
        }
        // Any staged fid of this batch, whatever its change type, hides the formal row with that
        // id.
        sql.append("AND t1.fId not in ");
        sql.append("(SELECT tmp.fId FROM t_fah_evt_disp_rule_tmp tmp WHERE tmp.fDispatchId = ?", new Object[]{pkId});
        if (StringUtils.isNotEmpty(valueZone)) {
            sql.append(" AND tmp.fValueZone = ?", new Object[]{valueZone});
        }
        sql.append(" AND tmp.fBatchId = ?", new Object[]{batchId});
        if (orgId != null) {
            sql.append(" AND tmp.fOrgId = ?", new Object[]{orgId});
        }
        sql.append(")");
        sql.append(" UNION ");
        //2、查询本批次临时表数据，排除删除态的数据
        sql.append("SELECT t2.fId id, t2.fDispatchId dispatchid, t2.fOrgId orgid, t2.fValueZone valuezone, "
                + "t2.fDispGrp dispgrp, t2.fHashCode hashcode, t2.fEnable enable_en, t2.fneedgenevt need_gen_evt, "
                + "t2.fEffectDate effectdate, t2.fExpireDate expiredate, t2.fSerialNumber serialnumber, "
                + "t2.fstatus status, t2.frulenote rulenote");

        if (info != null && info.getFieldSettings() != null && !info.getFieldSettings().isEmpty()) {
            for (DispatchFieldInfo cfg : info.getFieldSettings()) {
                sql.append(", ").append(cfg.getDbfield()).append(" ").append(cfg.getDbfield());
            }
        }

        sql.append(" FROM t_fah_evt_disp_rule_tmp t2 ");
        sql.append("where t2.fDispatchId = ?", new Object[]{pkId});
        sql.append(" AND t2.fBatchId = ?", new Object[]{batchId});
        sql.append(" AND t2.fChangeType != ?", new Object[]{'D'});
        if (StringUtils.isNotEmpty(valueZone)) {
            sql.append(" AND t2.fValueZone = ?", new Object[]{valueZone});
        }
        if (orgId != null) {
            sql.append(" AND t2.fOrgId = ?", new Object[]{orgId});
        }
        if (serialNumSet != null && !serialNumSet.isEmpty()) {
            sql.appendIn(" AND t2.fSerialNumber", serialNumSet.toArray());
        }
        sql.append(" order by orgid, valuezone, serialnumber");

        return DB.queryDataSet("FahEvenDispatchSchemeDao.queryDataSet", FAHCommonConstant.AI, sql);
    }

    /**
     * 根据方案id查询fieldsetting
     *
     * @param pkId 方案id
     * @return DispatchZoneFieldSettingInfo
     */
    public static DispatchZoneFieldSettingInfo queryDispatchZoneFieldSettingInfo(Long pkId) {

        // Returns null when the scheme does not exist or has no stored field setting.
        DynamicObject obj = QueryServiceHelper.queryOne("fah_evt_dispatch_scheme", "fieldsetting", new QFilter[]{new QFilter("id", "=", pkId)});

        if (obj == null) {
            return null;
        }

        String fieldSetting = obj.getString("fieldsetting");

        if (StringUtils.isNotEmpty(fieldSetting)) {
            return FahSerializeHelper.fromJsonString(fieldSetting, DispatchZoneFieldSettingInfo.class);
        }
        return null;
    }

    /**
     * 获取系统初始化的数据
     *
     * @param isSystem 1
     */
    public static List<Object> getSystemPKs(List<Object> ids, String isSystem) {
        // Returns those ids whose issystem flag equals the given value.
        DynamicObjectCollection query = QueryServiceHelper.query("fah_evt_dispatch_scheme", "id",
            new QFilter[]{new QFilter("issystem", "=", isSystem), new QFilter("id", "in", ids)});
        return query.stream().map(o -> o.get("id")).collect(Collectors.toList());
    }

    public static DynamicObject queryDispatchScheme(Long pkId) {
        // A null or zero id returns null without querying.
        if (pkId == null || pkId == 0) {
            return null;
        }
        return QueryServiceHelper.queryOne(
                "fah_evt_dispatch_scheme",
                "id,enable,issystem",
                new QFilter[]{new QFilter("id", "=", pkId)});
    }

    /**
     * 查询方案的来源单据
     */
    public static String queryDispatchSchemeBill(Long pkId) {
        // A null or zero id, or a missing scheme, gives the empty string rather than null.
        if (pkId == null || pkId == 0) {
            return "";
        }
        DynamicObject dyo = QueryServiceHelper.queryOne(
                "fah_evt_dispatch_scheme",
                "id,group",
                new QFilter[]{new QFilter("id", "=", pkId)});
        return dyo == null ? "" : dyo.getString("group");
    }


    /**
     * 保存条件取值_数据
     *
     * @param conditionData 组织 -> (金额分区 -> 取值设置id)
     * @param pkId          方案id
     */
    public static void saveConditionEntry(Map<Long, Map<String, Long>> conditionData, Long pkId) {
        // 保存分录前先删除数据
        DeleteServiceHelper.delete("fah_evt_disp_rule_cond", new QFilter("dispatchid", "=", pkId).toArray());

        // The delete runs first, so a null or empty map simply clears the scheme's settings.
        if (null == conditionData || conditionData.isEmpty()) {
            return;
        }

        // 预先计算需要的id数量
        int count = conditionData.values().stream().mapToInt(Map::size).sum();
        SequenceReader sReader = new SequenceReader(FAHCommonConstant.AI);
        Long[] ids = (Long[]) sReader.getSequences(new Long[count], "t_fah_evt_disp_rule_cond", count);

        // 使用List收集所有参数，用于批量插入
        List<Object[]> params = new LinkedList<>();
        int index = 0;

        for (Map.Entry<Long, Map<String, Long>> mapEntry : conditionData.entrySet()) {
            //先判断组织是否为空，再判断金额分区是否为空
            if (null == mapEntry.getKey() || 0 == mapEntry.getKey()) {
                continue;
            }
            for (Map.Entry<String, Long> entry : mapEntry.getValue().entrySet()) {
                if (StringUtils.isEmpty(entry.getKey()) || null == entry.getValue() || 0 == entry.getValue()) {
                    continue;
                }
                params.add(new Object[]{ids[index++], pkId, mapEntry.getKey(), entry.getKey(), entry.getValue()});
            }
        }

        // 仅当有数据需要插入时才执行数据库操作
        if (!params.isEmpty()) {
            String insertSql = "insert into t_fah_evt_disp_rule_cond (fid, fdispatchid, forgid, fvaluezone, fvaluesettingid) values (?,?,?,?,?)";
            DB.executeBatch(FAHCommonConstant.AI, insertSql, params);
        }
    }

    /**
     * Same group loading as the scheme-wide overload, limited to the given group ids. The dispatch
     * id is taken from the argument rather than the table. A null or empty set returns the
     * immutable empty map.
     */
    public static Map<Long, EventGenRuleGrp> getEventGenRuleGrpMap(Set<Long> ids, Long dispatchId) {
        if (null == ids || ids.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, EventGenRuleGrp> evtGenRuleMap = new LinkedHashMap<>();
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select t.fid,t.fnumber,a.fevtgenruleid,a.fseq from t_fah_evt_disp_en t join t_fah_evt_disp_suben a on a.fid = t.fid and ");
        sqlBuilder.appendIn(" t.fid", ids.toArray());
        sqlBuilder.append(" order by a.fentryid,a.fseq");
        try (DataSet dataset = DB.queryDataSet(FahDispatchRuleDaoImpl.class.getName(), FAHCommonConstant.AI, sqlBuilder)) {
            while (dataset.hasNext()) {
                Row row = dataset.next();
                EventGenRuleGrp ruleGrp = evtGenRuleMap.computeIfAbsent(row.getLong("fid"), k -> new EventGenRuleGrp());
                ruleGrp.setId(row.getLong("fid"));
                ruleGrp.setNumber(row.getString("fnumber"));
                ruleGrp.setDispatchId(dispatchId);
                List<Long> targeEvtRules = ruleGrp.getTargetEvtGenRules() == null ? new ArrayList<>() : ruleGrp.getTargetEvtGenRules();
                targeEvtRules.add(row.getLong("fevtgenruleid"));
                ruleGrp.setTargetEvtGenRules(targeEvtRules);
            }
        }
        return evtGenRuleMap;
    }


}
