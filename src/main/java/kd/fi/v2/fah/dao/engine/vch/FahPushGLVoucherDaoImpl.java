/*
 * Reads and updates the general-ledger voucher push data for one merge request. Each request is
 * identified by a request id. Push groups, bill-to-voucher mappings, voucher headers and voucher
 * lines are read from the voucher interface tables and converted row by row into GL voucher DTOs.
 * The callers' pushed group ids are then written back as push batch numbers. Accounting and event
 * header statuses are updated, and the bills behind failed vouchers are recorded in the task
 * failure table. Every method takes its scope from the request id or id collections passed in and
 * keeps no state of its own.
 */
package kd.fi.v2.fah.dao.engine.vch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.fi.ai.DapBuildVoucherCommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.autogen.dtos.task.FahTaskFailBillsDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherEntryIfDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherIfDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherEntryDTOs;
import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherEntryEnum;
import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.constant.enums.xla.FahXLAVoucherStatusEnum;
import kd.fi.v2.fah.convertors.vchmerge.XLAToVoucherRowConvertor;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.ds.query.impl.algo.AlgoSetQueryResultSet;
import kd.fi.v2.fah.models.common.ThreeValueTuple;
import kd.fi.v2.fah.models.vchmerge.BillToVchMappingInfo;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.services.vch.FahPushVoucherServiceImpl;
import kd.fi.v2.fah.services.vch.VoucherPushGrpCollection;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;

public class FahPushGLVoucherDaoImpl extends FahBaseDaoImpl {
    /**
     * Shared logger; it is used only to report the mapping row count in load_vch_mapping_info.
     */
    private static final Log logger = LogbackFactory.getLog(FahPushGLVoucherDaoImpl.class);

    /**
     * One shared instance is returned by getInstance; the class holds no per-call fields, so
     * callers may reuse it.
     */
    private static final FahPushGLVoucherDaoImpl instance = new FahPushGLVoucherDaoImpl();

    public static FahPushGLVoucherDaoImpl getInstance() {return instance;}

    // region SQL 脚本
    private static final String LOAD_PUSH_VOUCHER_GROUPS =
            "select res1.fgrpkeyhash, res1.fmergegrpkey, res1.grpCnt From(\n" +
                    "  select fgrpkeyhash, fmergegrpkey, count(1) grpCnt from t_fah_voucher_if where frequestid = ? \n" +
                    "  group by fgrpkeyhash, fmergegrpkey\n" +
                    ")res1\norder by res1.grpCnt desc, res1.fgrpkeyhash";

    /** 获取临时表 [t_fah_MergeGrp_BtoV_Tmp] 中单据与凭证映射关系的记录数 */
    private static final String Load_BillToVch_Mapping_Info_Cnt =
            "select count(1) from t_fah_MergeGrp_BtoV_Tmp btov where fSrcRecIdType = '0' and frequestid = ?";

    /**
     * Rows are ordered by request, source record and voucher id, so BillToVchMappingInfo receives
     * all vouchers of one source record consecutively.
     */
    private static final String Load_BillToVch_Mapping_Info =
            "select fSrcRecId, fVchID from t_fah_MergeGrp_BtoV_Tmp btov where fSrcRecIdType = '0' and frequestid = ? " +
                    "order by fRequestId, fSrcRecId, fVchID";

    /**
     * The batch number is formatted straight into the text with %d, while %s takes a run of
     * parameter placeholders that the id values are bound to.
     */
    static final String Update_Voucher_PushGrpSeq = "update t_fah_voucher_if set fpushbatchno = %d where fid in %s";

    /**
     * The first %s picks the permanent or temporary header table, the second is the status
     * literal, and the third is the placeholder list for header ids.
     */
    private static final String Update_Pushed_XLAHeader_Status_POC =
            "update %s xlaHdr set fvoucherstatus = '%s' where fid in %s";

    /**
     * Event headers are matched indirectly: a header is updated when any accounting header in the
     * id list points back to it through fsrceventid.
     */
    private static final String Update_EventHeader_Status_POC =
            "update t_fah_event_header evtHdr set fcreatestage ='%s', fcreatestatus = '%s' \n where exists (\n " +
            "  Select 1 from t_fah_ae_headers tfah where tfah.fsrceventid = evtHdr.fid and tfah.fid in %s\n)";

    /**
     * The first branch takes first-stage vouchers directly. The second branch maps once-merged
     * vouchers back to their records through the link table. The third branch follows two link
     * levels for twice-merged vouchers. The ${grpIds} list therefore appears three times and needs
     * three copies of the ids, and bills already recorded as failed for the request are left out.
     */
    private static final String load_failed_bill_info_byVchId =
            "select distinct tfeh.fsrc_billtype, tfeh.fsrc_billid, tfeh.fsrc_billno, tfeh.fdispatchid, tfeh.fdispatchversion\n" +
                    "from t_fah_event_header tfeh\n" +
                    "inner join %s tfah on tfah.fsrceventid = tfeh.fid\n" +
                    "inner join (\n" +
                    "  select fid from t_fah_voucher_if tfvi where tfvi.fsummarystage ='0' and tfvi.fneedtopushgl ='1' " +
                    "and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}\n" +
                    "  union all\n" +
                    "  select fsrcrecid as fid from t_fah_mergegrp_lnktmp lnk1\n" +
                    "    inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid \n" +
                    "  where tfvi.fsummarystage ='1' and tfvi.fNeedToPushGL='1'\n" +
                    "   and lnk1.fsrcidtype ='0' and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}  \n" +
                    "  union all\n" +
                    "  select lnk2.fsrcrecid as fid from t_fah_mergegrp_lnktmp lnk2\n" +
                    "  inner join (\n" +
                    "    select fsrcrecid, lnk1.fsrcgrpid as Final_VchId, tfvi.fpushbatchno from t_fah_mergegrp_lnktmp lnk1\n" +
                    "    inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid \n" +
                    "    where tfvi.fsummarystage ='2' and tfvi.fNeedToPushGL='1' \n" +
                    "     and lnk1.fsrcidtype ='1' and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} " +
                    "in ${grpIds}\n" +
                    "  )second_merge on second_merge.fsrcrecid = lnk2.fsrcgrpid and lnk2.fsrcidtype ='0'  \n" +
                    ")tfvi on tfvi.fid = tfah.fid\n" +
                    "where not exists(\n" +
                    "    select 1 from t_fah_task_fail_bills tftfb where tftfb.frequestid = ${frequestid}\n" +
                    "      and tftfb.fsrcbillid = tfah.fsrc_billid\n" +
                    "  )";
    // endregion

    // region  凭证获取 及 持久化逻辑
    public VoucherPushGrpCollection load_push_voucher_groups(long requestId) {
        // Each tuple is (group key hash, merge group key, row count). The largest groups come
        // first, and ties are broken by hash so the order is repeatable.
        List<ThreeValueTuple<Long, String, Integer>> result = new LinkedList<>();
        try (DataSet dataSet = DB.queryDataSet("FAH|load_push_voucher_groups", FAHCommonConstant.FAH,
                LOAD_PUSH_VOUCHER_GROUPS, new Object[]{requestId})) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.add(new ThreeValueTuple<>(row.getLong(0), row.getString(1), row.getInteger(2)));
            }
        }
        return new VoucherPushGrpCollection(result);
    }

    public BillToVchMappingInfo load_vch_mapping_info(long requestId) {
        // The count is read first so that BillToVchMappingInfo can be sized up front; when it is
        // zero the second query is skipped and an empty result is returned.
        int recCnt = getTableRowCnt(FAHCommonConstant.FAH, Load_BillToVch_Mapping_Info_Cnt, new Object[]{requestId});
        logger.info("t_fah_MergeGrp_BtoV_Tmp: [Request:%d] record cnt=%d", requestId, recCnt);
        BillToVchMappingInfo result = new BillToVchMappingInfo(requestId, recCnt);
        if (recCnt == 0) {
            return result;
        }
        try (DataSet dataSet = DB.queryDataSet("FAH|load_vch_mapping_info", FAHCommonConstant.FAH,
                Load_BillToVch_Mapping_Info, new Object[]{requestId})) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Column 0 is the source record id and column 1 is the voucher id the record was
                // merged into.
                result.add(row.getLong(0), row.getLong(1));
            }
        }
        return result;
    }

    public Iterator<GlVoucherDTOs> loadOneToOnePushVoucher(long requestId, int fetchBatchSize) {
        // A zero request id means nothing to load and yields an empty iterator without touching
        // the database.
        if (requestId == 0L) return Collections.emptyIterator();
        FahVoucherIfDTOs dtOs = new FahVoucherIfDTOs();
        DTOQueryFilterBuilder sqlBuilder = dtOs.buildSelectFromSql(Boolean.TRUE);
        // Summary stage 0 selects vouchers that were never merged and still need pushing; status 9
        // rows are excluded.
        sqlBuilder.where("frequestid", "in", requestId)
                .and("fNeedToPushGL", "=", "1")
                .and("fSummaryStage", "=", "0")
                .and("fStatus", "!=", "9");
        // 根据 sql builder，直接自生成 select 语句
        return FahBaseDaoImpl.getQueryResultIntoDTOIterator(new AlgoSetQueryResultSet(DB.queryDataSet(
                "FAH|loadOneToOnePushVoucher", FAHCommonConstant.FAH, sqlBuilder.getSqlBuilder())),
                () -> new GlVoucherDTOs(fetchBatchSize), fetchBatchSize,
                row -> XLAToVoucherRowConvertor.convertVchIfToGLVoucher(row, GlVoucherEnum.values().length));
    }

    /**
     * Loads merged vouchers (summary stages 1 and 2) for the given ids and returns null, not an
     * empty DTO, when the ids are null or empty or nothing matches.
     */
    public GlVoucherDTOs loadNeedToPushVoucher(Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) return null;
        FahVoucherIfDTOs vchIfDTOs = new FahVoucherIfDTOs();
        // Primary keys are not generated, so the stored fid values are kept when rows are copied
        // into the GL DTO.
        vchIfDTOs.setAutoPKFunction(Boolean.FALSE);
        DTOQueryFilterBuilder sqlBuilder = vchIfDTOs.buildSelectFromSql(Boolean.TRUE);
        sqlBuilder.where("fid", "in", ids)
                .and("fNeedToPushGL", "=", "1")
                .and("fSummaryStage", "in", Arrays.asList('1', '2'))
                .and("fStatus", "!=", "9");
        // 采用直接转换的方式，逐行转换为总账凭证数据
        int loadCnt = loadDTODataBySqlBuilder(vchIfDTOs, sqlBuilder);
        if (loadCnt == 0) return null;
        // The result is sized to the exact loaded count, so each source row fills exactly one slot
        // in the buffer.
        GlVoucherDTOs result = new GlVoucherDTOs(loadCnt);
        result.setAutoPKFunction(Boolean.FALSE);
        ISqlParamBuffer sqlParamBuffer = result.getInnerSqlBuilder().getSqlParamBuffer();
        FahVoucherIfDTOs viewDto = vchIfDTOs.createViewDTO();
        // The view walks the loaded rows until moveToNextParamRow returns a negative value. For
        // each row, the target buffer is advanced by one and the converted array is written into
        // it, which keeps source and target row positions in step.
        while (viewDto.moveToNextParamRow() >= 0) {
            Object[] row = XLAToVoucherRowConvertor.convertVchIfToGLVoucher(viewDto._getCurrentSqlBufferRow(),
                    GlVoucherEnum.values().length);
            sqlParamBuffer.moveToNextParamRow();
            sqlParamBuffer.directBatchSetValue(row);
        }
        return result;
    }

    public Iterator<GlVoucherEntryDTOs> load_need_push_voucher_line(Collection<Long> headerIds, int fetchBatchSize) {
        if (headerIds == null || headerIds.isEmpty()) return Collections.emptyIterator();

        FahVoucherEntryIfDTOs dtOs = new FahVoucherEntryIfDTOs();
        dtOs.setAutoPKFunction(Boolean.FALSE);
        DTOQueryFilterBuilder sqlBuilder = dtOs.buildSelectFromSql(Boolean.TRUE);
        sqlBuilder.where("fid", "in", headerIds);
        // Lines come back grouped by header fid and kept in sort-key order within each header,
        // which the consumers receive unchanged.
        sqlBuilder.orderBy(new String[]{"fid", "fsortkey1", "fsortkey2"});

        // The column count is computed once, outside the per-row conversion lambda.
        final int glColumnCnt = GlVoucherEntryEnum.values().length;
        return FahBaseDaoImpl.getQueryResultIntoDTOIterator(new AlgoSetQueryResultSet(DB.queryDataSet(
                "FAH|load_need_push_voucher_line", FAHCommonConstant.FAH, sqlBuilder.getSqlBuilder())), () -> {
            // Each fetched batch gets its own DTO with key generation disabled, so the line ids
            // from the interface table are kept.
            GlVoucherEntryDTOs result = new GlVoucherEntryDTOs(fetchBatchSize);
            result.setAutoPKFunction(Boolean.FALSE);
            return result;
        }, fetchBatchSize, (row) -> XLAToVoucherRowConvertor.convertVchEntryIfToGLVoucherLine(row, glColumnCnt));
    }

    /**
     * Returns false only for a null or empty id collection; otherwise it always returns true once
     * every batch has been executed.
     */
    public boolean update_voucher_pushGrpSeq(Collection<Long> headerIds, int pushGrpSeq) {
        if (headerIds == null || headerIds.isEmpty()) return Boolean.FALSE;
        // A copy as a list is needed because subList slicing is not available on a plain
        // Collection.
        ArrayList<Long> _headerIds = new ArrayList<>(headerIds);
        // 采用分批处理模式，每批最多 5000 条
        int maxSize = headerIds.size();
        int pos = 0;
        // All batches run in one new transaction, separate from any caller transaction. For
        // example, 12,000 ids run as updates of 5,000, 5,000 and 2,000.
        try (TXHandle tx = TX.requiresNew()) {
            while (pos < maxSize) {
                int endPos = Math.min(pos + 5000, maxSize);
                List<Long> grpIds = _headerIds.subList(pos, endPos);
                pos = endPos;
                DB.execute(FAHCommonConstant.FAH, String.format(Update_Voucher_PushGrpSeq, pushGrpSeq,
                        QFilterBuilder.buildSQLParamHolder(grpIds.size())), grpIds.toArray());
            }
        }
        return Boolean.TRUE;
    }

    public int update_XLAHeader_Status_poc(long mergeTask_RequestId, Collection grpIds, FahPushVoucherServiceImpl.FilterIDFieldTypeEnum filterIDFieldTypeEnum, FahXLAVoucherStatusEnum voucherStatus, boolean fromTempTable) {
        if (grpIds == null || grpIds.isEmpty()) return 0;

        // fromTempTable decides whether the staging or the permanent accounting header table is
        // updated.
        String tableName = fromTempTable ? "t_fah_ae_headers_tmp" : "t_fah_ae_headers";
        PairTuple<String, List<Object>> selectVch_XLA_Header_sql = FahEvtTrackerDaoImpl.build_select_Vch_XLA_Header_sql(mergeTask_RequestId, grpIds, Boolean.TRUE, Boolean.TRUE, filterIDFieldTypeEnum);
        // A null query from the builder means there is nothing to update, and 0 is returned.
        if (selectVch_XLA_Header_sql == null) return 0;
        List<Long> xlaHeaderIds = new LinkedList<>();
        // The alias " res " is appended to the built query text before it runs; column 0 of each
        // row is taken as an accounting header id.
        try (DataSet dataSet = DB.queryDataSet("FAH|FahPushGLVoucherDaoImpl|update_XLAHeader_Status_poc",
                FAHCommonConstant.FAH, selectVch_XLA_Header_sql.getKey() + " res ",
                selectVch_XLA_Header_sql.getValue().toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                xlaHeaderIds.add(row.getLong(0));
            }
        }
        if (xlaHeaderIds.isEmpty()) return 0;
        int idCnt = xlaHeaderIds.size(), curPos = 0;
        final int BatchSize = 5_000;
        int totalUpdateCnt = 0;
        List<Long> idBatchBuf;
        // Batches of at most 5,000 ids are updated inside one transaction. The total adds each
        // batch's id count when execute reports success, so it counts ids submitted rather than
        // rows changed.
        try(TXHandle h = TX.required()) {
            while (curPos < xlaHeaderIds.size()) {
                idBatchBuf = xlaHeaderIds.subList(curPos, Math.min(curPos + BatchSize, idCnt));
                if (idBatchBuf.isEmpty()) continue; // 上述条件不可能成功
                curPos += idBatchBuf.size();
                String updateSql = String.format(Update_Pushed_XLAHeader_Status_POC, tableName, voucherStatus.getStrValue(),
                        QFilterBuilder.buildSQLParamHolder(idBatchBuf.size()));
                boolean result = DB.execute(FAHCommonConstant.FAH, updateSql, idBatchBuf.toArray());
                if (result) totalUpdateCnt += idBatchBuf.size();
            }
        }
        return totalUpdateCnt;
    }

    public int update_EventHeader_Status_poc(long mergeTask_RequestId, Collection grpIds, FahPushVoucherServiceImpl.FilterIDFieldTypeEnum filterIDFieldTypeEnum, FahEventStageEnum eventStage, FahEventHeadStatusEnum eventStatus) {
        if (grpIds == null || grpIds.isEmpty()) return 0;

        // The header ids are selected the same way as in update_XLAHeader_Status_poc, but the
        // alias is appended as "res " without a leading space.
        PairTuple<String, List<Object>> selectVch_XLA_Header_sql = FahEvtTrackerDaoImpl.build_select_Vch_XLA_Header_sql(mergeTask_RequestId, grpIds, Boolean.TRUE, Boolean.TRUE, filterIDFieldTypeEnum);
        if (selectVch_XLA_Header_sql == null) return 0;
        List<Long> xlaHeaderIds = new LinkedList<>();
        try (DataSet dataSet = DB.queryDataSet("FAH|FahPushGLVoucherDaoImpl|update_EventHeader_Status_poc",
                FAHCommonConstant.FAH, selectVch_XLA_Header_sql.getKey() + "res ",
                selectVch_XLA_Header_sql.getValue().toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                xlaHeaderIds.add(row.getLong(0)); //fid
            }
        }
        if (xlaHeaderIds.isEmpty()) return 0;
        int idCnt = xlaHeaderIds.size(), curPos = 0;
        final int BatchSize = 5_000;
        int totalUpdateCnt = 0;
        List<Long> idBatchBuf;
        // The batching matches the accounting header update. Each batch sets stage and status on
        // the event headers linked to those accounting header ids. Because the total adds id
        // counts, it can differ from the number of event headers changed.
        try(TXHandle h = TX.required()) {
            while (curPos < xlaHeaderIds.size()) {
                idBatchBuf = xlaHeaderIds.subList(curPos, Math.min(curPos + BatchSize, idCnt));
                if (idBatchBuf.isEmpty()) continue; // 上述条件不可能成功
                curPos += idBatchBuf.size();
                String updateSql = String.format(Update_EventHeader_Status_POC, eventStage.getStage(), eventStatus.getStatus(),
                        QFilterBuilder.buildSQLParamHolder(idBatchBuf.size()));
                boolean result = DB.execute(FAHCommonConstant.FAH, updateSql, idBatchBuf.toArray());
                if (result) totalUpdateCnt += idBatchBuf.size();
            }
        }
        return totalUpdateCnt;
    }
    // endregion

    // region 执行失败的业务数据信息读取
    public int save_task_failed_bills_byVchId(long requestId,
                                              Map<String, Set<Long>> vchErrorGrps,
                                              boolean isTempTable,
                                              BillDataProcessErrorCategoryEnum msgCode) {
        // The map key is the error message and its value is the set of voucher ids that failed
        // with it; a null or empty map records nothing and returns 0.
        if (vchErrorGrps == null || vchErrorGrps.isEmpty()) return 0;
        String tableName = isTempTable ? "t_fah_ae_headers_tmp" : "t_fah_ae_headers";
        FahTaskFailBillsDTOs dto = new FahTaskFailBillsDTOs();
        // A single tuned batch size is used both to split the voucher ids per query and to decide
        // how many failure rows are buffered before each insert.
        int batchSize = FahOptimizeControlPanel.getSqlExecuteBatchSize("SaveFailedBill"), batchCnt = 0,
                totalCnt = 0;
        for (Map.Entry<String, Set<Long>> en : vchErrorGrps.entrySet()) {
            String errorMsg = en.getKey();
            Collection<Long> vchIds = en.getValue();
            List<List<Long>> splitBatchVchIdList =
                    DapBuildVoucherCommonUtil.splitbatch(new ArrayList<>(vchIds), batchSize);
            for (List<Long> splitBatchVchIds : splitBatchVchIdList) {
                // The table name is filled in by String.format. The request id is inserted as
                // literal text, and ${grpIds} becomes a placeholder list for the id values.
                String sql =
                        String.format(load_failed_bill_info_byVchId, tableName)
                                .replace("${frequestid}", String.valueOf(requestId))
                                .replace("${grpIdsField}",
                                        FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.SrcRecId.getTargetFieldName())
                                .replace("${grpIds}",
                                        QFilterBuilder.buildSQLParamHolder(splitBatchVchIds.size()));
                // The three unions each hold one placeholder list, so the same ids are added three
                // times in order. For example, 200 ids give 600 bound parameters.
                List<Object> sqlParams = new ArrayList<>(splitBatchVchIds.size() * 3); // 三段 union 各需一组 ID 参数
                sqlParams.addAll(splitBatchVchIds);
                sqlParams.addAll(splitBatchVchIds);
                sqlParams.addAll(splitBatchVchIds);
                try (DataSet dataSet = DB.queryDataSet("FAH|save_task_failed_bills_byVchId", FAHCommonConstant.FAH,
                        sql,
                        sqlParams.toArray())) {
                    // Clearing is safe here because the parameter array was copied by toArray
                    // before the query ran.
                    sqlParams.clear();
                    while (dataSet.hasNext()) {
                        Row row = dataSet.next();
                        dto.moveToNextParamRow();
                        dto.setRequestId(requestId);
                        dto.setBillType(row.getString(0));
                        dto.setSrcBillId(row.getLong(1));
                        dto.setSrcBillNo(row.getString(2));
                        dto.setDispatchId(row.getLong(3));
                        dto.setDispatchVersion(row.getInteger(4));

                        // The stored message combines the category description with the specific
                        // error text, separated by an arrow and a line break.
                        dto.setMsg(msgCode.getDesc().getDescription() + " => \n" + errorMsg);
                        dto.setMsg_Code(msgCode.getCode());

                        // Rows accumulate in the DTO until batchSize is reached or the current
                        // result set runs out. For example, with batchSize 1,000 and 2,500 rows,
                        // inserts happen after rows 1,000, 2,000 and 2,500.
                        if (++batchCnt < batchSize && dataSet.hasNext()) continue;
                        // Each insert commits in its own new transaction, so recorded failures
                        // survive a rollback of the caller's work.
                        try (TXHandle tx = TX.requiresNew()) {
                            doInsert(dto);
                        }
                        // A fresh DTO replaces the flushed one, and the inserted rows are added to
                        // the returned total.
                        dto = new FahTaskFailBillsDTOs();
                        totalCnt += batchCnt;
                        batchCnt = 0;
                    }
                }
            }
        }
        return totalCnt;
    }
    // endregion
}
