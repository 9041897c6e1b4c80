/*
 * Data access for voucher group-and-merge rules. It loads single rule DTOs (merge rule, entry
 * rewrite rule, custom header merge fields) by ID, and builds SQL over accounting event headers
 * (alias A) left-joined to t_fah_xla_merge_rule (alias B). It then sorts the valid headers into
 * batches keyed by merge rule ID. The split methods are the entry points: each calls a query
 * method, which calls a filter builder, and returns a DataMergeRuleBatchGrp. That group holds each
 * rule ID under its summary type's action order index, plus the rule-to-headers map. The V2 path
 * filters only by header keys and status, not by request or failed bills.
 */
package kd.fi.v2.fah.dao.engine.vch.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.dtos.xlarule.FahXlaMergeCustfldsDTOs;
import kd.fi.v2.fah.autogen.dtos.xlarule.FahXlaMergeRuleDTOs;
import kd.fi.v2.fah.autogen.dtos.xlarule.FahXlaVchRewrtruleDTOs;
import kd.fi.v2.fah.autogen.enums.task.FahTaskFailBillsEnum;
import kd.fi.v2.fah.autogen.enums.xla.FahAeHeadersEnum;
import kd.fi.v2.fah.autogen.enums.xlarule.FahXlaMergeCustfldsEnum;
import kd.fi.v2.fah.autogen.enums.xlarule.FahXlaMergeRuleEnum;
import kd.fi.v2.fah.autogen.enums.xlarule.FahXlaVchRewrtruleEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.event.VchSummaryTypeEnum;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.models.groupmerge.DataMergeRuleBatchGrp;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.util.FahGroupMergeModelUtil;

/**
 * <h1>
 * 组合合并规则Dao
 * </h1>
 */
public class FahGrpMergeRuleDaoImpl extends FahBaseDaoImpl {

    /**
     * Used only to report when the V2 lookup falls back to the default merge rule.
     */
    private static final Log log = LogbackFactory.getLog(FahGrpMergeRuleDaoImpl.class);

    /**
     * Stateless shared instance; all callers go through getInstance().
     */
    private static final FahGrpMergeRuleDaoImpl instance = new FahGrpMergeRuleDaoImpl();

    public static FahGrpMergeRuleDaoImpl getInstance() {
        return instance;
    }


    /**
     * 加载ID对应的合并规则
     */
    public FahXlaMergeRuleDTOs load_valid_merge_rule(Long ruleId) {
        // The DTO is filled in place by loadDTODataBySqlBuilder and returned only when at least
        // one row was loaded.
        FahXlaMergeRuleDTOs mergeRuleDTO = new FahXlaMergeRuleDTOs();
        DTOQueryFilterBuilder sqlBuilder = mergeRuleDTO.buildLoadByPKSqlBuilder(Collections.singleton(ruleId));
        // Adds an Enable = "1" condition to the primary-key lookup, so a rule that exists but is
        // disabled also yields null.
        sqlBuilder.andIn(FahXlaMergeRuleEnum.Enable, "1");
        if (loadDTODataBySqlBuilder(mergeRuleDTO, sqlBuilder) <= 0) {
            return null;
        }
        return mergeRuleDTO;
    }

    /**
     * 加载分录汇总规则
     */
    public FahXlaVchRewrtruleDTOs load_valid_vch_rewrite_rule(Long ruleId) {
        FahXlaVchRewrtruleDTOs rewrtruleDTO = new FahXlaVchRewrtruleDTOs();
        // The where clause is appended by hand after the generated select-from SQL. It matches the
        // row ID and requires SrcFieldEnable = "1"; no match returns null.
        DTOQueryFilterBuilder sqlBuilder = rewrtruleDTO.buildSelectFromSql(true, null);
        sqlBuilder.append("where").appendIn(FahXlaVchRewrtruleEnum.id, ruleId)
                .andIn(FahXlaVchRewrtruleEnum.SrcFieldEnable, "1");
        if (loadDTODataBySqlBuilder(rewrtruleDTO, sqlBuilder) <= 0) {
            return null;
        }
        return rewrtruleDTO;
    }

    /**
     * 加载自定义凭证合并规则
     */
    public FahXlaMergeCustfldsDTOs load_Custom_Header_Merge_Fields(Long ruleId) {
        FahXlaMergeCustfldsDTOs custfldsDTO = new FahXlaMergeCustfldsDTOs();
        DTOQueryFilterBuilder sqlBuilder = custfldsDTO.buildSelectFromSql(true, null);
        // Unlike the two loaders above, this one has no enable flag condition; any row with the
        // given Id is loaded.
        sqlBuilder.append("where").appendIn(FahXlaMergeCustfldsEnum.Id, ruleId);
        if (loadDTODataBySqlBuilder(custfldsDTO, sqlBuilder) <= 0) {
            return null;
        }
        return custfldsDTO;
    }

    /**
     * 有效的请求状态: PROCESSING, NEW, SUSPENSED, COMPLETED.
     */
    final static String[] ValidRequestStatusCodes = new String[]{TaskStatusEnum.PROCESSING.getCodeStringValue(),
            TaskStatusEnum.NEW.getCodeStringValue(), TaskStatusEnum.SUSPENSED.getCodeStringValue(),
            TaskStatusEnum.COMPLETED.getCodeStringValue(),};

    /**
     * 创建带一个关联表的表达式, 关联源单ID.
     * 目标表, 限定 有效的XLA状态, 限定单据Id.
     * 是否使用临时表.(预览时使用临时表)
     * 可设置单据Id.
     * 可设置XLA Ids.
     */
    public void buildValidXLAHeaderFilter(DTOQueryFilterBuilder outputSqlBuilder, Collection<Long> requestIds, boolean isFromTempTable,
                                          EventReverseStatusEnum reverseStatus, Collection<Long> xlaPks, DTOQueryFilterBuilder innerJoinTables) {
        // requestIds must be non-null; the same parameter array is used for both the subquery and
        // the header condition.
        Object[] requestIdParams = requestIds.toArray();
        // Reverse events take their excluded source bills from the skip-bills table, and all other
        // cases from the fail-bills table. Either way, only rows of the given requests are read.
        String targetTabName = EventReverseStatusEnum.REVERSE_EVENT == reverseStatus ? "t_fah_task_skip_bills" : "t_fah_task_fail_bills";
        // Subquery selecting the source bill IDs recorded for these requests; every header whose
        // Src_BillId appears here is left out.
        DTOQueryFilterBuilder subSql = new DTOQueryFilterBuilder().select(new IFahDBFieldEnum[]{FahTaskFailBillsEnum.SrcBillId}).fromTable(targetTabName)
                .where(FahTaskFailBillsEnum.RequestId, "in", requestIdParams);
        // The variable is reused: from here it names the header table. The temporary header table
        // is used in preview, the permanent one otherwise.
        targetTabName = isFromTempTable ? "t_fah_ae_headers_tmp" : "t_fah_ae_headers";
        // The join fragment must be appended right after "from ... A" and before the where clause,
        // since it is raw SQL text. Its columns refer to alias A.
        outputSqlBuilder.fromTable(targetTabName, "A").append(innerJoinTables).where("A", FahAeHeadersEnum.Status, "in", ValidRequestStatusCodes)
                .andIn("A", FahAeHeadersEnum.RequestId, requestIdParams).andNotIn("A", FahAeHeadersEnum.Src_BillId, subSql);
        // 叠加锁定XLA.
        if (xlaPks != null && !xlaPks.isEmpty()) {
            // Narrows the result to the given header keys; a null or empty collection adds no key
            // condition.
            outputSqlBuilder.andIn("A", FahAeHeadersEnum.Id, xlaPks);
        }
    }


    /**
     * 读取有效的不重复的合并规则ID, 以及对应的汇总类型(无合并规则时为'0').
     * 尽量减少内存中单据DTO的使用，使用SQL来区分请求.
     */
    public List<PairTuple<Long, VchSummaryTypeEnum>> getValidDistinctMergeRuleIds(Collection<Long> requestIds, boolean isFromTempTable, EventReverseStatusEnum reverseStatus) {
        if (requestIds == null || requestIds.isEmpty()) {
            // Returns early because an empty IN list cannot be built. Callers get an immutable
            // empty list.
            return Collections.emptyList();
        }
        DTOQueryFilterBuilder sqlBuilder = new DTOQueryFilterBuilder();
        // The left join keeps headers whose merge rule ID has no matching rule row; for them
        // B.fsummarytype is null and the CASE yields '0'. DISTINCT collapses repeated (rule ID,
        // summary type) pairs across headers.
        sqlBuilder.select("distinct A.fmergeruleid , case when B.fsummarytype is null then '0' else B.fsummarytype end fsummarytype ");

        DTOQueryFilterBuilder leftJoin = new DTOQueryFilterBuilder();
        leftJoin.leftJoinTable("t_fah_xla_merge_rule", "B").joinField("B", FahXlaMergeRuleEnum.Id, "A", FahAeHeadersEnum.MergeRuleId);

        buildValidXLAHeaderFilter(sqlBuilder, requestIds, isFromTempTable, reverseStatus, null, leftJoin);

        List<PairTuple<Long, VchSummaryTypeEnum>> result = new LinkedList<>();
        try (DataSet queryDataSet = DB.queryDataSet("getValidDistinctMergeRuleIds", FAHCommonConstant.FAH, sqlBuilder.getSqlBuilder())) {
            while (queryDataSet.hasNext()) {
                Row row = queryDataSet.next();
                // Column 0 is the rule ID and column 1 is the summary type code mapped through
                // VchSummaryTypeEnum.getEnum.
                result.add(new PairTuple<>(row.getLong(0), VchSummaryTypeEnum.getEnum(row.getString(1))));
            }
        }
        return result;
    }

    /**
     * 按指定的XLA主键读取合并规则ID, 及其汇总类型和对应的XLA主键.
     * 合并规则ID为空的XLA不返回.
     */
    public Map<Long, PairTuple<VchSummaryTypeEnum, List<Long>>> getValidXLAMergeRuleIdByPK(Collection<Long> requestIds, boolean isFromTempTable, EventReverseStatusEnum reverseStatus, Collection<Long> xlaPks) {
        // This guard checks only the header keys; requestIds is still passed to the filter builder
        // and must not be null.
        if (xlaPks == null || xlaPks.isEmpty()) {
            //没有提供XLAPks
            return Collections.emptyMap();
        }
        DTOQueryFilterBuilder sqlBuilder = new DTOQueryFilterBuilder();
        // Without DISTINCT: one row per header, and column 2 carries the header ID.
        sqlBuilder.select("A.fmergeruleid , case when B.fsummarytype is null then '0' else B.fsummarytype end fsummarytype ", "A." + FahAeHeadersEnum.Id + "");

        DTOQueryFilterBuilder leftJoin = new DTOQueryFilterBuilder();
        leftJoin.leftJoinTable("t_fah_xla_merge_rule", "B").joinField("B", FahXlaMergeRuleEnum.Id, "A", FahAeHeadersEnum.MergeRuleId);

        buildValidXLAHeaderFilter(sqlBuilder, requestIds, isFromTempTable, reverseStatus, xlaPks, leftJoin);

        Map<Long, PairTuple<VchSummaryTypeEnum, List<Long>>> result = new HashMap<>(4);
        try (DataSet queryDataSet = FahDB.queryDataSet("kd.fi.v2.fah.dao.engine.vch.impl.FahGrpMergeRuleDaoImpl.getValidXLAMergeRuleIdByPK", FAHCommonConstant.FAH, sqlBuilder.getSqlBuilder())) {
            while (queryDataSet.hasNext()) {
                Row row = queryDataSet.next();
                Long mergeRuleId;
                // Headers whose merge rule ID is null are skipped and appear in no group.
                if ((mergeRuleId = row.getLong(0)) != null) {
                    PairTuple<VchSummaryTypeEnum, List<Long>> buf;
                    if ((buf = result.get(mergeRuleId)) == null) {
                        // The summary type is taken from the first row seen for a rule ID. For
                        // example, rows (10,'1',100), (10,'1',101), (20,'0',200) give {10: (type
                        // '1', [100, 101]), 20: (type '0', [200])}.
                        result.put(mergeRuleId, buf = new PairTuple<>(VchSummaryTypeEnum.getEnum(row.getString(1)), new LinkedList<>()));
                    }
                    buf.getValue().add(row.getLong(2));
                }
            }
        }
        return result;
    }


    /**
     * 找到有效的单据ID, 和对应使用的合并规则. 组合在一起.直接用于后续的处理
     *
     * @param previewMode             是否预览模式, 预览时从临时表读取.
     */
    public DataMergeRuleBatchGrp splitMergeGrpDataWithPK(Collection<Long> needMergeRequestTaskIds, boolean previewMode, EventReverseStatusEnum reverseStatus, Collection<Long> xlaPkIds) {
        DataMergeRuleBatchGrp result = new DataMergeRuleBatchGrp();
        Map<Long, PairTuple<VchSummaryTypeEnum, List<Long>>> mergeRuleGrps;

        //预览模式也不需要特殊处理
        if (xlaPkIds == null || xlaPkIds.isEmpty()) {
            // Without header keys, only distinct rules are read, so the header lists in the map
            // stay empty. The headers are then identified later by request rather than by key.
            List<PairTuple<Long, VchSummaryTypeEnum>> validMergeRuleIds = getValidDistinctMergeRuleIds(needMergeRequestTaskIds, previewMode, reverseStatus);
            if (!validMergeRuleIds.isEmpty()) {
                // LinkedHashMap keeps the query's row order for the rule IDs.
                mergeRuleGrps = new LinkedHashMap<>(validMergeRuleIds.size());
                for (PairTuple<Long, VchSummaryTypeEnum> mergeRule : validMergeRuleIds) {
                    // Collections.emptyList() is immutable, so callers must not add header keys to
                    // these lists.
                    mergeRuleGrps.put(mergeRule.getKey(), new PairTuple<>(mergeRule.getValue(), Collections.emptyList()));
                    // Each rule ID is filed under its summary type's action order index, which
                    // decides the order in which rule groups are processed.
                    result.add(mergeRule.getValue().getActionOrderIndex(), mergeRule.getKey());
                }
            } else {
                mergeRuleGrps = Collections.emptyMap();
            }
        } else {
            //维护指定的XLA_Pks.
            mergeRuleGrps = getValidXLAMergeRuleIdByPK(needMergeRequestTaskIds, previewMode, reverseStatus, xlaPkIds);
            if (!mergeRuleGrps.isEmpty()) {
                mergeRuleGrps.entrySet().forEach(
                        en ->
                                result.add(en.getValue().getKey().getActionOrderIndex(), en.getKey().longValue()));
            }

        }
        // Set in every branch, so the returned group never has a null map.
        result.setMergeRuleGrps(mergeRuleGrps);
        return result;
    }


    /**
     * 创建带一个关联表的表达式.
     * 目标表, 限定 有效的XLA状态, 限定XLA Ids.
     * 未提供XLA Ids时不做任何处理.
     */
    public void buildValidXLAHeaderFilterV2(DTOQueryFilterBuilder outputSqlBuilder, Collection<Long> xlaPks, DTOQueryFilterBuilder innerJoinTables) {
        // With no keys the builder is left untouched, not even given a from clause. The only
        // caller in this class checks for keys before calling.
        if (xlaPks == null || xlaPks.isEmpty()) {
            return;
        }

        // V2 always reads the permanent header table. It has no request or failed/skipped-bill
        // conditions, only the status and key filters.
        String targetTabName = "t_fah_ae_headers";
        outputSqlBuilder.fromTable(targetTabName, "A").append(innerJoinTables).where("A", FahAeHeadersEnum.Status, "in", ValidRequestStatusCodes)
                .andIn("A", FahAeHeadersEnum.Id, xlaPks);
    }


    /**
     * 按指定的XLA主键读取合并规则ID, 及其汇总类型和对应的XLA主键.
     * 未找到合并规则时, 使用默认合并规则(ID为0)包含全部XLA主键.
     */
    public Map<Long, PairTuple<VchSummaryTypeEnum, List<Long>>> getValidXLAMergeRuleIdByPKV2(Collection<Long> xlaPks) {

        // Returns early, so the fallback below never runs for empty input.
        if (xlaPks == null || xlaPks.isEmpty()) {
            //没有提供XLAPks
            return Collections.emptyMap();
        }
        DTOQueryFilterBuilder sqlBuilder = new DTOQueryFilterBuilder();

        sqlBuilder.select("A.fmergeruleid , case when B.fsummarytype is null then '0' else B.fsummarytype end fsummarytype ", "A." + FahAeHeadersEnum.Id + "");

        DTOQueryFilterBuilder leftJoin = new DTOQueryFilterBuilder();
        leftJoin.leftJoinTable("t_fah_xla_merge_rule", "B").joinField("B", FahXlaMergeRuleEnum.Id, "A", FahAeHeadersEnum.MergeRuleId);

        buildValidXLAHeaderFilterV2(sqlBuilder, xlaPks, leftJoin);

        Map<Long, PairTuple<VchSummaryTypeEnum, List<Long>>> result = new HashMap<>(4);
        try (DataSet queryDataSet = FahDB.queryDataSet("kd.fi.v2.fah.dao.engine.vch.impl.FahGrpMergeRuleDaoImpl.getValidXLAMergeRuleIdByPK", FAHCommonConstant.FAH, sqlBuilder.getSqlBuilder())) {
            while (queryDataSet.hasNext()) {
                Row row = queryDataSet.next();
                Long mergeRuleId;
                // As in the V1 grouping, rows with a null merge rule ID are dropped, and the first
                // row of each rule decides its summary type.
                if ((mergeRuleId = row.getLong(0)) != null) {
                    PairTuple<VchSummaryTypeEnum, List<Long>> buf;
                    if ((buf = result.get(mergeRuleId)) == null) {
                        result.put(mergeRuleId, buf = new PairTuple<>(VchSummaryTypeEnum.getEnum(row.getString(1)), new LinkedList<>()));
                    }
                    buf.getValue().add(row.getLong(2));
                }
            }
        }

        // Empty when no key matched a valid-status header or all matched headers had a null rule
        // ID.
        if (result.isEmpty()) {
            log.info("buildValidXLAHeaderFilterV2, not merger rule was found. use default merge rule.");
            GroupAndMergeRuleModel groupMergeRuleModel = FahGroupMergeModelUtil.getNullGroupAndMergeRuleModel();
            // The fallback group uses rule ID 0 and the null model's merge type. It holds a
            // mutable copy of every key passed in, including keys that matched no row.
            result.put(0L, new PairTuple<>(groupMergeRuleModel.getMergeType(), new ArrayList<>(xlaPks)));
        }

        return result;
    }


    /**
     * 找到有效的单据ID, 和对应使用的合并规则. 组合在一起.直接用于后续的处理
     */
    public DataMergeRuleBatchGrp splitMergeGrpDataWithPKV2(Collection<Long> xlaPkIds) {
        // Single entry point of the V2 path; it depends on header keys alone.
        DataMergeRuleBatchGrp result = new DataMergeRuleBatchGrp();
        //按照合并类型进行分组
        Map<Long, PairTuple<VchSummaryTypeEnum, List<Long>>> mergeRuleGrps = Collections.emptyMap();

        if (xlaPkIds != null && !xlaPkIds.isEmpty()) {
            // Never empty for non-empty input, because of the default rule 0 fallback.
            mergeRuleGrps = getValidXLAMergeRuleIdByPKV2(xlaPkIds);
            if (!mergeRuleGrps.isEmpty()) {
                mergeRuleGrps.entrySet().forEach(
                        en ->
                                result.add(en.getValue().getKey().getActionOrderIndex(), en.getKey().longValue()));
            }
        }
        result.setMergeRuleGrps(mergeRuleGrps);
        return result;
    }
}
