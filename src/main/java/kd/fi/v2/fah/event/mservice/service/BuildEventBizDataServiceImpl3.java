/*
 * Builds business dimension data for the pending events of one partition group of a request: takes
 * each dimension's value from the source bill entry, registers the value combination in
 * t_fah_dimgrp_values and writes its id and a status back to the event lines. Each bill type and
 * rule runs in its own transaction; a failed line marks its line and event as failed and records its
 * bill in the request's failed bills, and only an error of a whole group is thrown.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.cache.threadcache.EvtRuleThreadCache;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.dao.FahAcctRuleUniversalDao;
import kd.fi.v2.fah.datasource.QueryDataSourceFactory;
import kd.fi.v2.fah.datasource.WriteMemorySpaceHelper;
import kd.fi.v2.fah.dto.acctruleuniversal.FahEvtLineBizDim;
import kd.fi.v2.fah.event.mservice.util.BuildXLADataUtil;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.complexmultivalue.MultiRuleGetValueHandle;
import kd.fi.v2.fah.models.bizdims.EventRuleLineCfgGroup;
import kd.fi.v2.fah.models.event.eventrule.BizDimGetValueCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.models.event.eventrule.EvtLineDimGrpGetValueCfgCollection;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.xla.AutoSetValueHandle;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 为一个请求中一个分区组的事件生成业务维度数据: 按事件规则行的业务维度取值配置, 从源单分录取出各维度的值,
 * 登记为业务维度组合值(t_fah_dimgrp_values, 每个维度一列, 列名为维度的弹性字段), 并回写事件行的维度组合ID
 * 和业务状态, 最后把事件头的业务数据状态置为已生成. 源单分录不存在或必录维度没有值的事件行生成失败, 其事件头
 * 置为生成失败, 其单据连同失败信息记入请求的失败单据(t_fah_task_fail_bills); 只有整组出错时汇总错误信息抛出.
 * <p>
 * 维度值按类型登记: 文本、日期、金额分别存入 t_fah_reg_dimval_txt / _dt / _amt 后以其ID保存, 基础资料保存其ID.
 */
public class BuildEventBizDataServiceImpl3 {

    private static final Log logger = LogFactory.getLog(BuildEventBizDataServiceImpl3.class);

    /**
     * 业务数据状态: 已生成
     */
    private static final String BIZ_DATA_DONE = "1";

    /**
     * 业务数据状态: 生成失败
     */
    private static final String BIZ_DATA_FAILED = "2";

    /**
     * May be null; the summary is only written when it is given.
     */
    private final OperationResult operationResult;

    /**
     * 维度组合类型ID -> 维度内码 -> 维度
     */
    private final Map<Long, Map<Long, FahEvtLineBizDim>> dimGrpTypeDims = new HashMap<>(4);

    public BuildEventBizDataServiceImpl3(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    /**
     * @return 处理的事件数
     */
    public int buildEventBizDimDataByGrp(Long requestId, Long partitionGrpCode) {
        Map<String, EvtGroup> evtGroups = loadEvents(requestId, partitionGrpCode);
        int evtCnt = 0;
        List<String> errors = new ArrayList<>(4);
        for (EvtGroup evtGroup : evtGroups.values()) {
            // Counts every header of the group, including those of groups that fail.
            evtCnt += evtGroup.evtHeads.size();
            // Each group runs in its own new transaction, so a failing group rolls back only its
            // own work and leaves groups already committed untouched.
            try (TXHandle h = TX.requiresNew("buildEventBizDimDataByGrp")) {
                try {
                    buildGroup(evtGroup);
                    // Failed bills are saved inside the group's transaction, so they are dropped
                    // as well when the group rolls back.
                    for (Map.Entry<List<Object>, Set<Long>> en : evtGroup.failedBills.entrySet()) {
                        BuildEvtDataUtil.saveFailBills(requestId, evtGroup.billType, (Long) en.getKey().get(0),
                                (Integer) en.getKey().get(1), en.getValue(), (String) en.getKey().get(2),
                                BillDataProcessErrorCategoryEnum.EVT_HAS_FAILED);
                    }
                } catch (Exception e) {
                    // Marks the rollback, then rethrows so the outer catch records the group's
                    // error.
                    h.markRollback();
                    throw e;
                }
            } catch (Exception e) {
                logger.error("buildEventBizDimDataByGrp err, requestId: {}, billType: {}, ruleId: {}",
                        requestId, evtGroup.billType, evtGroup.ruleId, e);
                errors.add(String.format("billType: %s, ruleId: %s, err: %s", evtGroup.billType, evtGroup.ruleId, e.getMessage()));
                // Runs after the group's transaction has ended, so the failed status remains and
                // loadEvents no longer selects these headers.
                updateEvtHeadStatus(evtGroup.evtHeads.keySet(), BIZ_DATA_FAILED);
            }
        }
        if (operationResult != null) {
            operationResult.setSuccess(errors.isEmpty());
            operationResult.setBillCount(evtCnt);
            if (!errors.isEmpty()) {
                operationResult.setMessage(String.join("\n", errors));
            }
        }
        // Thrown only after every group has been tried, so one bad group does not stop the others.
        if (!errors.isEmpty()) {
            throw new KDBizException(String.join("\n", errors));
        }
        return evtCnt;
    }

    /**
     * 分区组内待生成业务数据的事件头(分录或凭证阶段、有效、业务数据未生成), 按单据类型和事件规则分组
     */
    private Map<String, EvtGroup> loadEvents(Long requestId, Long partitionGrpCode) {
        // Groups keep the order in which their first header is read.
        Map<String, EvtGroup> groups = new LinkedHashMap<>(4);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid, fsrc_billtype, fruleid, forgid, fbizdate, fbookeddate, fsrc_billid, fdispatchid,"
                + " fdispatchversion from t_fah_event_header where ");
        sqlBuilder.append("frequestid = ?", requestId);
        sqlBuilder.append(" and fpartitiongrpcode = ?", partitionGrpCode);
        sqlBuilder.append(" and fstatus = ?", "4");
        sqlBuilder.appendIn(" and fcreatestage", new Object[]{FahEventStageEnum.CREATING_SL.getStage(),
                FahEventStageEnum.CREATING_GL.getStage()});
        // Only headers still at "0" are picked, so headers already set to BIZ_DATA_DONE or
        // BIZ_DATA_FAILED are not processed again.
        sqlBuilder.append(" and fbizdatastatus = ?", "0");
        try (DataSet dataSet = DB.queryDataSet("BuildEventBizDataServiceImpl3.loadEvents", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String billType = row.getString("fsrc_billtype");
                Long ruleId = row.getLong("fruleid");
                Date bookedDate = row.getDate("fbookeddate");
                // The key joins bill type and rule id, for example "A|7", so each pair forms one
                // group.
                EvtGroup group = groups.computeIfAbsent(billType + "|" + ruleId, k -> new EvtGroup(billType, ruleId));
                // Positions 0 and 1 feed buildSupplementaryField; positions 2 to 4 feed
                // lineFailed. The booked date falls back to the business date when it is null.
                group.evtHeads.put(row.getLong("fid"), new Object[]{row.getLong("forgid"),
                        bookedDate != null ? bookedDate : row.getDate("fbizdate"), row.getLong("fsrc_billid"),
                        row.getLong("fdispatchid"), row.getInteger("fdispatchversion")});
            }
        }
        return groups;
    }

    private void buildGroup(EvtGroup evtGroup) {
        // With no rule configuration, no line is processed and every header of the group is set to
        // done.
        EventRuleModelCfg ruleModelCfg = EvtRuleThreadCache.getEventRuleModelCfgCached(evtGroup.ruleId);
        Set<Long> evtIds = evtGroup.evtHeads.keySet();
        if (ruleModelCfg != null) {
            // 有业务维度取值配置的规则行, 按金额所在单据体分组
            Map<String, EventRuleLineCfgGroup> lineCfgGroups = new LinkedHashMap<>(2);
            for (EventRuleLineCfg lineCfg : ruleModelCfg.getCollections().toCollection()) {
                EvtLineDimGrpGetValueCfgCollection dimCfgs = lineCfg.getBizDimGrpGetValueCfgs();
                // Rule lines without dimension configs, or whose dimension group type is null or
                // 0, take no part.
                if (dimCfgs == null || dimCfgs.size() == 0 || dimCfgs.getDimGrpTypeId() == null || dimCfgs.getDimGrpTypeId() == 0L) {
                    continue;
                }
                String entry = lineCfg.fetchAmountFieldEntry();
                // A rule line with no amount entry is grouped under the bill type itself.
                lineCfgGroups.computeIfAbsent(StringUtils.isEmpty(entry) ? evtGroup.billType : entry,
                        e -> new EventRuleLineCfgGroup(evtGroup.billType, e)).addLineCfg(lineCfg);
            }
            if (!lineCfgGroups.isEmpty()) {
                // Lines are read once and shared by every rule line group of this event group.
                List<Object[]> lines = loadEventLines(evtIds);
                for (EventRuleLineCfgGroup lineCfgGroup : lineCfgGroups.values()) {
                    // Called on each group before buildLineCfgGroup, which reads that group's
                    // field alias infos.
                    lineCfgGroup.setFieldAliasInfoByAuto();
                    buildLineCfgGroup(evtGroup, lineCfgGroup, lines);
                }
            }
        }
        // Done and failed statuses are written inside the group's transaction, so a rollback
        // undoes both.
        Set<Long> doneEvtIds = new HashSet<>(evtIds);
        doneEvtIds.removeAll(evtGroup.failedEvtIds);
        updateEvtHeadStatus(doneEvtIds, BIZ_DATA_DONE);
        updateEvtHeadStatus(evtGroup.failedEvtIds, BIZ_DATA_FAILED);
    }

    /**
     * 事件行: {fentryid, fid, fsrclineruleid, fsrcbillentryid, flinetypeid}
     */
    private List<Object[]> loadEventLines(Collection<Long> evtIds) {
        List<Object[]> lines = new ArrayList<>(evtIds.size() * 2);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fentryid, fid, fsrclineruleid, fsrcbillentryid, flinetypeid from t_fah_event_line where ");
        // Every header id of the group goes into a single IN list.
        sqlBuilder.appendIn("fid", evtIds.toArray());
        try (DataSet dataSet = DB.queryDataSet("BuildEventBizDataServiceImpl3.loadEventLines", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                lines.add(new Object[]{row.getLong("fentryid"), row.getLong("fid"), row.getLong("fsrclineruleid"),
                        row.getLong("fsrcbillentryid"), row.getLong("flinetypeid")});
            }
        }
        return lines;
    }

    private void buildLineCfgGroup(EvtGroup evtGroup, EventRuleLineCfgGroup lineCfgGroup, List<Object[]> allLines) {
        Set<Long> lineCfgIds = lineCfgGroup.getEventRuleLineCfgIds();
        List<Object[]> lines = new ArrayList<>(allLines.size());
        Set<Long> entryIds = new HashSet<>(allLines.size());
        for (Object[] line : allLines) {
            // Lines whose rule line lies outside this group, or that have no source entry id, are
            // skipped here without being marked failed.
            if (lineCfgIds.contains((Long) line[2]) && line[3] != null) {
                lines.add(line);
                entryIds.add((Long) line[3]);
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        // 源单分录数据: 分录主键 -> 数据行
        BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos = lineCfgGroup.getFieldAliasInfos();
        // Read position of the entry primary key in each row that writeDataToSpace produces.
        int entryPkPos = fieldAliasInfos.get(lineCfgGroup.getEntryPkField()).getReadPos();
        Map<Long, Object[]> srcDataMap = new HashMap<>(entryIds.size());
        try (DataSet dataSet = QueryDataSourceFactory.getQueryDataSource(evtGroup.billType).queryDataFromSelector(
                new QFilter(lineCfgGroup.getEntryPkField(), "in", entryIds), lineCfgGroup.getSqlPrefix(), null, -1)) {
            while (dataSet.hasNext()) {
                Object[] data = WriteMemorySpaceHelper.writeDataToSpace(dataSet.next(), fieldAliasInfos);
                // Rows are keyed by entry primary key, so lines that share a source entry share
                // one row.
                srcDataMap.put((Long) data[entryPkPos], data);
            }
        }
        GetValueContext getValueContext = new GetValueContext();
        // The first pass calls beforeGetValue for every line, then finishCollectBaseDataIds runs
        // once, before any execute call in the second pass.
        if (BuildEvtDataUtil.checkGetValueHandle_bizDimData(lineCfgGroup)) {
            for (Object[] line : lines) {
                Object[] data = srcDataMap.get((Long) line[3]);
                Map<Long, AutoSetValueHandle> handles = lineCfgGroup.getFieldHandle().get((Long) line[2]);
                // Skipped quietly here; the second pass decides whether the line fails.
                if (data == null || handles == null) {
                    continue;
                }
                SupplementaryField supplementaryField = buildSupplementaryField(evtGroup, line);
                for (AutoSetValueHandle handle : handles.values()) {
                    handle.beforeGetValue(data, fieldAliasInfos, supplementaryField, getValueContext);
                }
            }
            BuildXLADataUtil.finishCollectBaseDataIds(getValueContext);
        }
        for (Object[] line : lines) {
            Long lineEntryId = (Long) line[0];
            EventRuleLineCfg lineCfg = lineCfgGroup.getEventRuleLineCfg((Long) line[2]);
            Object[] data = srcDataMap.get((Long) line[3]);
            Map<Long, AutoSetValueHandle> handles = lineCfgGroup.getFieldHandle().get((Long) line[2]);
            // A line with no source row or no rule line gets group id 0 and fails; the message
            // names the source entry in both cases.
            if (data == null || lineCfg == null) {
                updateEvtLine(lineEntryId, 0L, BIZ_DATA_FAILED);
                evtGroup.lineFailed(line, String.format(ResManager.loadKDString("源单分录“%1$d”不存在，请检查单据。",
                        "BuildEventBizDataServiceImpl3_01", "fi-ai-mservice", new Object[0]), line[3]));
                continue;
            }
            EvtLineDimGrpGetValueCfgCollection dimCfgs = lineCfg.getBizDimGrpGetValueCfgs();
            // One slot per dimension config; handles write by column index, and writes outside the
            // range are dropped by set.
            ArrayParamBuffer values = new ArrayParamBuffer(dimCfgs.size());
            // Without handles every slot stays null, so the line fails if a required dimension
            // exists, and otherwise gets group id 0.
            if (handles != null) {
                SupplementaryField supplementaryField = buildSupplementaryField(evtGroup, line);
                for (AutoSetValueHandle handle : handles.values()) {
                    handle.execute(data, fieldAliasInfos, values, supplementaryField, getValueContext);
                }
            }
            String emptyRequiredDim = findEmptyRequiredDim(dimCfgs, values.getCurrentRow());
            if (emptyRequiredDim != null) {
                updateEvtLine(lineEntryId, 0L, BIZ_DATA_FAILED);
                evtGroup.lineFailed(line, String.format(ResManager.loadKDString("必录业务维度“%1$s”没有取到值，请检查业务维度取值配置。",
                        "BuildEventBizDataServiceImpl3_02", "fi-ai-mservice", new Object[0]), emptyRequiredDim));
                continue;
            }
            long dimGrpValId = saveDimGrpValues(dimCfgs, values.getCurrentRow());
            updateEvtLine(lineEntryId, dimGrpValId, BIZ_DATA_DONE);
        }
    }

    /**
     * With no header found, organization and booked date stay unset and only the line type is
     * filled.
     */
    private SupplementaryField buildSupplementaryField(EvtGroup evtGroup, Object[] line) {
        Object[] head = evtGroup.evtHeads.get((Long) line[1]);
        SupplementaryField supplementaryField = new SupplementaryField();
        if (head != null) {
            supplementaryField.setOrgId((Long) head[0]);
            supplementaryField.setBookDate((Date) head[1]);
        }
        supplementaryField.setEvtLineTypeId((Long) line[4]);
        return supplementaryField;
    }

    /**
     * 必录却没有取到值(null、0 或空白文本)的第一个维度的名称, 没有时为null
     */
    private String findEmptyRequiredDim(EvtLineDimGrpGetValueCfgCollection dimCfgs, Object[] values) {
        Map<Long, FahEvtLineBizDim> dims = getDims(dimCfgs.getDimGrpTypeId());
        for (BizDimGetValueCfgDTO dimCfg : dimCfgs) {
            int idx = dimCfg.getIndex();
            // An index outside the buffer counts as an empty value.
            Object value = idx >= 0 && idx < values.length ? values[idx] : null;
            FahEvtLineBizDim dim = dims.get(dimCfg.getDimInnerId());
            boolean empty = MultiRuleGetValueHandle.isEmptyValue(value);
            // A dimension not found for the group type is treated as not required.
            if (empty && dim != null && Boolean.TRUE.equals(dim.getRequired())) {
                return dim.getBizDimName();
            }
        }
        return null;
    }

    private Map<Long, FahEvtLineBizDim> getDims(Long dimGrpTypeId) {
        // The dimensions of a group type are queried once and then reused for the life of this
        // service object.
        return dimGrpTypeDims.computeIfAbsent(dimGrpTypeId,
                k -> FahAcctRuleUniversalDao.queryBizDimFromDimGrpEn(java.util.Collections.singleton(k)));
    }

    /**
     * 登记一组维度值, 相同维度组合类型下值相同的组合共用一条记录; 返回组合ID, 没有任何维度值时为0
     */
    private long saveDimGrpValues(EvtLineDimGrpGetValueCfgCollection dimCfgs, Object[] values) {
        Long dimGrpTypeId = dimCfgs.getDimGrpTypeId();
        Map<Long, FahEvtLineBizDim> dims = getDims(dimGrpTypeId);
        // 弹性字段 -> 登记后的值, 按字段名排序
        TreeMap<String, Object> columnValues = new TreeMap<>();
        for (BizDimGetValueCfgDTO dimCfg : dimCfgs) {
            int idx = dimCfg.getIndex();
            Object value = idx >= 0 && idx < values.length ? values[idx] : null;
            FahEvtLineBizDim dim = dims.get(dimCfg.getDimInnerId());
            // Null values, unknown dimensions and dimensions without a flex field are left out of
            // the combination.
            if (value == null || dim == null || StringUtils.isEmpty(dim.getFlexFiled())) {
                continue;
            }
            Object registered = registerValue(value);
            if (registered != null) {
                // The trimmed, lower-cased flex field is the column name; if two dimensions share
                // a flex field, the later one overwrites the earlier.
                columnValues.put(dim.getFlexFiled().trim().toLowerCase(java.util.Locale.ROOT), registered);
            }
        }
        // With no registered value the line still gets status done, with group id 0.
        if (columnValues.isEmpty()) {
            return 0L;
        }
        StringBuilder key = new StringBuilder();
        for (Map.Entry<String, Object> en : columnValues.entrySet()) {
            key.append(en.getKey()).append('=').append(en.getValue()).append(';');
        }
        SqlBuilder selectSql = new SqlBuilder();
        selectSql.append("select fid from t_fah_dimgrp_values where fdimgrptypeid = ?", dimGrpTypeId);
        selectSql.append(" and fhashkey = ?", key.toString());
        // An existing row with the same type and key is reused, so equal combinations share one
        // id.
        try (DataSet dataSet = DB.queryDataSet("BuildEventBizDataServiceImpl3.saveDimGrpValues", FAHCommonConstant.AI, selectSql)) {
            if (dataSet.hasNext()) {
                return dataSet.next().getLong("fid");
            }
        }
        // Otherwise a new row is inserted with one column per registered dimension.
        long id = DB.genLongId("t_fah_dimgrp_values");
        List<Object> params = new ArrayList<>(columnValues.size() + 3);
        StringBuilder columns = new StringBuilder("fid, fdimgrptypeid, fhashkey");
        StringBuilder holders = new StringBuilder("?,?,?");
        params.add(id);
        params.add(dimGrpTypeId);
        params.add(key.toString());
        for (Map.Entry<String, Object> en : columnValues.entrySet()) {
            columns.append(", ").append(en.getKey());
            holders.append(",?");
            params.add(en.getValue());
        }
        DB.execute(FAHCommonConstant.AI, "insert into t_fah_dimgrp_values (" + columns + ") values (" + holders + ")",
                params.toArray());
        return id;
    }

    /**
     * 维度值的登记形式: 整数(基础资料ID等)原样保存; 文本、日期、小数分别登记到值表后保存其ID; 空文本为null
     */
    private Object registerValue(Object value) {
        if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            long id = ((Number) value).longValue();
            // An integer 0 counts as no value, so that dimension is left out.
            return id == 0L ? null : id;
        }
        if (value instanceof Date) {
            return findOrInsertDimValue("t_fah_reg_dimval_dt", new java.sql.Timestamp(((Date) value).getTime()));
        }
        // Any other number goes through its text form, so Double 2.5 is stored as BigDecimal 2.5.
        if (value instanceof BigDecimal || value instanceof Number) {
            return findOrInsertDimValue("t_fah_reg_dimval_amt", new BigDecimal(value.toString()));
        }
        // Any other type is stored as its trimmed text, and blank text counts as no value.
        String text = value.toString().trim();
        return text.isEmpty() ? null : findOrInsertDimValue("t_fah_reg_dimval_txt", text);
    }

    /**
     * Returns the id of a row holding an equal value, inserting a new row when none exists.
     */
    private long findOrInsertDimValue(String tableName, Object value) {
        try (DataSet dataSet = DB.queryDataSet("BuildEventBizDataServiceImpl3.findDimValue", FAHCommonConstant.AI,
                "select fid from " + tableName + " where fdimvalue = ?", new Object[]{value})) {
            if (dataSet.hasNext()) {
                return dataSet.next().getLong("fid");
            }
        }
        long id = DB.genLongId(tableName);
        DB.execute(FAHCommonConstant.AI, "insert into " + tableName + " (fid, fdimvalue) values (?,?)", new Object[]{id, value});
        return id;
    }

    private void updateEvtLine(Long lineEntryId, long dimGrpValId, String bizLineStatus) {
        DB.execute(FAHCommonConstant.AI, "update t_fah_event_line set fdimgrpvalid = ?, fbizlinestatus = ? where fentryid = ?",
                new Object[]{dimGrpValId, bizLineStatus, lineEntryId});
    }

    /**
     * An empty or null set of ids writes nothing.
     */
    private void updateEvtHeadStatus(Collection<Long> evtIds, String bizDataStatus) {
        if (CollectionUtils.isEmpty(evtIds)) {
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("update t_fah_event_header set fbizdatastatus = ?", bizDataStatus);
        sqlBuilder.appendIn(" where fid", evtIds.toArray());
        DB.execute(FAHCommonConstant.AI, sqlBuilder);
    }

    /**
     * 同一单据类型、同一事件规则的事件: 事件头ID -> {组织ID, 记账日期(无则业务日期), 源单ID, 分流规则ID, 分流规则版本};
     * 及其中生成失败的事件, 和失败单据: {分流规则ID, 分流规则版本, 失败信息} -> 源单ID
     */
    private static class EvtGroup {
        final String billType;
        final Long ruleId;
        final Map<Long, Object[]> evtHeads = new LinkedHashMap<>(16);
        final Set<Long> failedEvtIds = new HashSet<>(4);
        /**
         * The key holds dispatch id, dispatch version and reason, matching the argument order of
         * saveFailBills in buildEventBizDimDataByGrp.
         */
        final Map<List<Object>, Set<Long>> failedBills = new LinkedHashMap<>(4);

        EvtGroup(String billType, Long ruleId) {
            this.billType = billType;
            this.ruleId = ruleId;
        }

        /**
         * 事件行生成失败: 所属事件头记为失败, 其源单按失败信息记下
         */
        void lineFailed(Object[] line, String reason) {
            failedEvtIds.add((Long) line[1]);
            Object[] head = evtHeads.get((Long) line[1]);
            // The header is always found, because every line was loaded by this group's header
            // ids.
            failedBills.computeIfAbsent(Arrays.asList(head[3], head[4], reason), k -> new LinkedHashSet<>(4)).add((Long) head[2]);
        }
    }

    /**
     * 一行维度值的写入缓冲区
     */
    private static class ArrayParamBuffer implements ISqlParamBuffer {
        private final Object[] row;

        ArrayParamBuffer(int size) {
            this.row = new Object[size];
        }

        @Override
        public int moveToNextParamRow() {
            // Holds a single row, so moving to the next row never changes anything.
            return 0;
        }

        @Override
        public Object get(int columnIdx) {
            return row[columnIdx];
        }

        @Override
        public void set(int columnIdx, Object value) {
            if (columnIdx >= 0 && columnIdx < row.length) {
                row[columnIdx] = value;
            }
        }

        @Override
        public void directBatchSetValue(Object[] values) {
            // Copies no more than fits in the buffer; any extra values are dropped.
            System.arraycopy(values, 0, row, 0, Math.min(values.length, row.length));
        }

        @Override
        public Object[] getCurrentRow() {
            return row;
        }
    }
}
