/*
 * Finds voucher common assist-dimension pairs (fcomassist1id, fcomassist2id) in the universal
 * journal table that have no undeleted row in t_fah_dimgrp_vchcommon, and resolves pairs to
 * dimension-group ids. Queries for CDC task ids get their dialect prefix, limit syntax and join
 * hint from the scheme's DatabaseHelperPackage, and every task id is bound to one generated
 * placeholder. queryVchCommonDimGrpIds splits large inputs into OR-filter batches and passes each
 * batch to matchVchCommonDimGrpIds. That method shrinks a shared unmatched map as matches come
 * back.
 */
package kd.fi.vla.fah.dao.regdim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.storage.tables.common.MultiDimValueKey;

/**
 * 维度注册数据访问类
 */
public class FahRegVchCommonDimDaoImpl extends FahBaseDaoImpl {

    private static final Log logger = LogFactory.getLog(FahRegVchCommonDimDaoImpl.class);
    private static final FahRegVchCommonDimDaoImpl instance = new FahRegVchCommonDimDaoImpl();

    /**
     * This is the number of distinct pairs that triggers a batch. A flush happens once the
     * unmatched map grows past this value, so a full batch holds 2001 OR segments.
     */
    static final int Max_Or_Grp_Cnt = 2000;

    /**
     * The format arguments are the dialect prefix, the head limit, the IN placeholder list and the
     * tail limit, in that order. The left join with both com ids null keeps only journal rows
     * whose pair is unregistered.
     */
    private static final String Check_CDCTask_Not_Reg_ComAssistDim = ""
            + "%sSelect %s fentryid from t_fah_uj_main uj\n"
            + "left JOIN t_fah_dimgrp_vchcommon com"
            + " ON com.fid1=uj.fcomassist1id "
            + " and com.fid2=uj.fcomassist2id and com.fdeleted_flag_ck = '0'\n"
            + "where uj.fdeleted_flag_ck = '0' "
            + "and com.fid1 is null and com.fid2 is null"
            + " and fcdctaskid in %s %s\n";
    /**
     * Returns false for null or empty task ids without querying. Otherwise it fetches at most one
     * unregistered row and returns true when its first column is greater than zero.
     */
    public boolean isCdcTask_ContainUnRegComAssistDim(final long schemeId, final Collection<Long> cdcGrpTaskIds) {
        if (cdcGrpTaskIds != null && !cdcGrpTaskIds.isEmpty()) {
            DatabaseDDLHelperFactory.DatabaseHelperPackage dbPack = DatabaseDDLHelperFactory.getDatabaseHelperPackage(schemeId);
            String headerLimit, tailLimit;
            // The boolean says where the limit clause goes: true puts it right after Select, false
            // appends it after the IN list. The other position gets an empty string.
            PairTuple<String, Boolean> limitStatement = dbPack.buildLimitStatement(1, 0);
            if(limitStatement.getValue()) headerLimit= limitStatement.getKey();
            else headerLimit = "";
            if(!(limitStatement.getValue())) tailLimit= limitStatement.getKey();
            else tailLimit = "";

            String ck_query_sql = String.format(Check_CDCTask_Not_Reg_ComAssistDim, dbPack.sqlDialectPrefix,headerLimit,
                    QFilterBuilder.buildSQLParamHolder(cdcGrpTaskIds.size()),tailLimit
            ) + dbPack.sqlJoinHint;
            return getTableRowFirstID(dbPack.dbRoute, ck_query_sql, cdcGrpTaskIds.toArray()) > 0;
        } else return Boolean.FALSE;
    }
    private static final String Query_CDCTask_Not_Reg_ComAssistDim = ""
            + "%sSelect distinct forgid, fbooktypeid, fcomassist1id, fcomassist2id from t_fah_uj_main uj\n"
            + "left JOIN t_fah_dimgrp_vchcommon com"
            + " ON com.fid1=uj.fcomassist1id "
            + " and com.fid2=uj.fcomassist2id and com.fdeleted_flag_ck = '0'\n"
            + "where uj.fdeleted_flag_ck = '0' "
            + "and com.fid1 is null and com.fid2 is null"
            + " and fcdctaskid in %s \n";
    /**
     * Groups unregistered pairs by (forgid, fbooktypeid); each list entry is {fcomassist1id,
     * fcomassist2id}. Null or empty task ids return null rather than an empty map.
     */
    public Map<PairTuple<Long, Long>, List<Long[]>> loadCdcTask_NotReg_ComAssistDim(
            final long schemeId, final Collection<Long> cdcGrpTaskIds) {

        if(cdcGrpTaskIds != null && !cdcGrpTaskIds.isEmpty()){
            DatabaseDDLHelperFactory.DatabaseHelperPackage dbPack = DatabaseDDLHelperFactory.getDatabaseHelperPackage(schemeId);

            Map<PairTuple<Long, Long>, List<Long[]>> result = new HashMap<>(16);
            //  按组织、账簿类型分组，查询cdc任务中未注册的通用辅助维度组
            try(final DataSet ds = FahDB.queryDataSet(
                    "Fah|FahRegVchCommonDimDaoImpl|loadCdcTask_NotReg_ComAssistDim",
                    dbPack.dbRoute,
                    String.format(Query_CDCTask_Not_Reg_ComAssistDim,
                            dbPack.sqlDialectPrefix,
                            QFilterBuilder.buildSQLParamHolder(cdcGrpTaskIds.size())
                    )+dbPack.sqlJoinHint,
                    cdcGrpTaskIds.toArray())) {
                while (ds.hasNext()) {
                    Row row = ds.next();

                    // Distinct rows that share an org and book type end up in the same list, in
                    // the order the dataset yields them.
                    PairTuple<Long, Long> key = new PairTuple<>(row.getLong(0), row.getLong(1));
                    result.computeIfAbsent(key, v -> new LinkedList<>()).add(new Long[]{row.getLong(2), row.getLong(3)});
                }
                return result;
            }
        }else return null;
    }

    public static FahRegVchCommonDimDaoImpl getInstance() {
        return instance;
    }

    //  fid1、fid2 在行数据中的下标
    private static final int[] Common_Dim_Hash_Idx = {0, 1};

    /**
     * %s receives the OR-joined segments. Each result row is fid1, fid2, fid, which matches the
     * indexes in Common_Dim_Hash_Idx.
     */
    private static final String Query_VCH_COMMON_DIMGRP =
            "select fid1, fid2, fid from t_fah_dimgrp_vchcommon where %s order by fid1,fid2";
    private static final String Query_VCH_COMMON_DIMGRP_Segment = "(fid1=? and fid2=?)";

    /**
     * 查询 业务凭证辅助项的 存在性
     *
     * @param schemeId
     * @param vchComDimGrps 每行前两列为 fid1、fid2
     * @return 第一个Map为 能匹配到维度组id 的 第二个Map 是 不能匹配到维度组id 的
     */
    @SuppressWarnings("unchecked")
    public Map<MultiDimValueKey, Long>[] queryVchCommonDimGrpIds(final long schemeId, @NotNull final List<Object[]> vchComDimGrps) {
        // Returns null for null or empty input. Otherwise index 0 maps matched pairs to their
        // group fid, and index 1 holds pairs with no group, each valued -1.
        if (vchComDimGrps != null && !vchComDimGrps.isEmpty()) {
            // Capping at Max_Or_Grp_Cnt keeps initial capacities bounded even when the input list
            // is very large.
            int cache_size = Math.min(vchComDimGrps.size(), Max_Or_Grp_Cnt);
            Map<MultiDimValueKey, Long> unmatchedResult = new HashMap<>(cache_size);

            Map<MultiDimValueKey, Long>[] finalResult = new Map[]{
                    new HashMap<>(cache_size),
                    new HashMap<>(cache_size)
            };

            StringBuilder filter = new StringBuilder();
            List<Object> sqlParamBuffer = new ArrayList<>(cache_size * 2);
            boolean first = true;
            // The loop has no condition and leaves only through the break at the end. The
            // non-empty check above makes the first next() call valid.
            for (Iterator<Object[]> iter = vchComDimGrps.listIterator(); true; ) {
                // A pair becomes a filter segment only the first time it is put into the map, so
                // duplicate rows add no SQL parameters. For example, 4500 distinct pairs run as
                // batches of 2001, 2001 and 498.
                Object[] row = iter.next();
                //  过滤同一业务凭证存在相同辅助核算维度组的情况
                if (unmatchedResult.put(new MultiDimValueKey(row, Common_Dim_Hash_Idx), -1L) == null) {

                    if (first) first = false;
                    else filter.append(" or ");

                    filter.append(Query_VCH_COMMON_DIMGRP_Segment);
                    sqlParamBuffer.add(row[0]);
                    sqlParamBuffer.add(row[1]);
                }

                // The batch is flushed either when it is over the cap or at the last row, so a
                // final partial batch is always queried.
                if (unmatchedResult.size() > Max_Or_Grp_Cnt || !iter.hasNext()) {
                    Map<MultiDimValueKey, Long>[] matchResultBuf = matchVchCommonDimGrpIds(schemeId,
                            String.format(Query_VCH_COMMON_DIMGRP, filter),
                            sqlParamBuffer,
                            unmatchedResult
                    );
                    // The batch's unmatched pairs were already copied into matchResultBuf[1], so
                    // clearing here loses nothing.
                    unmatchedResult.clear();
                    //  下一批重新拼接条件与参数
                    filter.setLength(0);
                    sqlParamBuffer.clear();
                    first = true;
                    for (int i = 0; i < matchResultBuf.length; i++)
                        finalResult[i].putAll(matchResultBuf[i]);

                    // The break is checked only after the flush, which guarantees the last batch
                    // has been merged into finalResult.
                    if (!iter.hasNext()) break;
                }
            }
            return finalResult;
        } else return null;
    }

    /**
     * 根据得到的sql来查找辅助核算维度组
     *
     * @param schemeId
     * @param sql
     * @param sqlParams
     * @param unmatchedResult 未匹配的结果在此基础上删除，最后返回的是未匹配的结果
     * @return
     */
    private Map<MultiDimValueKey, Long>[] matchVchCommonDimGrpIds(long schemeId, String sql, List<Object> sqlParams, Map<MultiDimValueKey, Long> unmatchedResult) {
        // Rows are read from the universal journal route, not from the dbPack route used by the
        // CDC queries.
        List<Object[]> queryResult = getTableRowValues(DatabaseDDLHelperFactory.getUniversal_Journal_DBRoute(schemeId), sql, sqlParams.toArray());
        if (queryResult != null && !queryResult.isEmpty()) {
            Map<MultiDimValueKey, Long> matchResult = new HashMap<>(queryResult.size());

            MultiDimValueKey key = new MultiDimValueKey();
            // Each returned pair is recorded with its fid and removed from the caller's unmatched
            // map, so only pairs with no group row are left there.
            for (Object[] row : queryResult) {
                matchResult.put(key.reset(row, Common_Dim_Hash_Idx), (Long) row[2]);
                unmatchedResult.remove(key);
            }
            // The unmatched map is copied because the caller clears it right after this returns.
            return new Map[]{matchResult, new HashMap<>(unmatchedResult)};
        } else
            return new Map[]{Collections.emptyMap(), new HashMap<>(unmatchedResult)};
    }

    /**
     * The IN placeholder list is appended directly. Unlike the CDC queries above, this one gets no
     * dialect prefix or join hint.
     */
    private static final String Query_OrgAndBook_From_CDC_Grps =
            "Select distinct forgid, fbooktypeid from t_fah_uj_main tfuj where fcdctaskid in ";

    /**
     * Returns distinct org and book-type pairs for the given tasks, or an immutable empty list
     * when no ids are given.
     */
    public List<PairTuple<Long, Long>> getCDCTask_OrgAndAcctBooks(long schemeId, Collection<Long> cdcTaskGrpIds) {
        if (cdcTaskGrpIds != null && !cdcTaskGrpIds.isEmpty()) {
            List<PairTuple<Long, Long>> result = new LinkedList<>();
            try (
                    DataSet dataSet = DB.queryDataSet(
                            "Fah|FahRegVchCommonDimDaoImpl|getCDCTaskCommAssistGrps",
                            DatabaseDDLHelperFactory.getUniversal_Journal_DBRoute(schemeId),
                            Query_OrgAndBook_From_CDC_Grps + QFilterBuilder.buildSQLParamHolder(cdcTaskGrpIds.size()),
                            cdcTaskGrpIds.toArray())
            ) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    result.add(new PairTuple<>(
                            row.getLong(0),
                            row.getLong(1)
                    ));
                }
            }
            return result;
        } else return Collections.emptyList();

    }

}
