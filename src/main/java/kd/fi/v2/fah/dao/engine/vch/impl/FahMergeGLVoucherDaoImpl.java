/*
 * Reads XLA headers and lines that belong to merged interface vouchers, and saves what each merge
 * stage produces: merge-group temp rows, link rows from groups to their source records, voucher
 * rows and a bill-to-voucher mapping. To load lines, each source header is resolved to its final
 * voucher id through t_fah_mergegrp_lnktmp, either directly or through a group row in
 * t_fah_mergegrp_tmp. The lines are then fetched in id batches, joined back and converted to
 * voucher entry rows. Saving runs per stage: group ids are allocated first, link rows are written
 * in parallel batches and awaited, and then the stage output and, for voucher headers, the mapping
 * are inserted in one transaction.
 */
package kd.fi.v2.fah.dao.engine.vch.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.autogen.dtos.merge.FahMergeGrpLnkTmpDTOs;
import kd.fi.v2.fah.autogen.dtos.merge.FahMergeGrpTmpDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherEntryIfDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherIfDTOs;
import kd.fi.v2.fah.autogen.dtos.xla.FahAeHeadersDTOs;
import kd.fi.v2.fah.autogen.enums.merge.FahMergeGrpTmpEnum;
import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherEntryIfEnum;
import kd.fi.v2.fah.autogen.enums.xla.FahAeHeadersEnum;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.convertors.vchmerge.XLAToVoucherRowConvertor;
import kd.fi.v2.fah.dao.DBPKGenHelper;
import kd.fi.v2.fah.dao.engine.vch.ISaveMergedDataDao;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.ds.query.IQueryResultSet;
import kd.fi.v2.fah.ds.query.impl.algo.AlgoSetQueryResultSet;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.models.vchmerge.FahVchDataMergeContext;
import kd.fi.v2.fah.models.vchmerge.FahVchMergedDataGrp;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.storage.tables.common.DataMergeGrpKey;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.impl.FahBaseTaskExecutionBlockImpl;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.concrrent.FahFutureUtils;

/**
 * Holds no mutable instance state beyond the shared merge-rule DAO and a fixed field list, so the
 * single instance from getInstance serves all callers.
 */
public class FahMergeGLVoucherDaoImpl  extends FahBaseDaoImpl implements ISaveMergedDataDao {
    private static final Log logger = LogFactory.getLog(FahMergeGLVoucherDaoImpl.class);
    private static final FahMergeGLVoucherDaoImpl instance = new FahMergeGLVoucherDaoImpl();
    /**
     * Supplies the header validity conditions used by _queryMergeGrpValidXlaHeader.
     */
    private final FahGrpMergeRuleDaoImpl mergeRuleDao = FahGrpMergeRuleDaoImpl.getInstance();

    /**
     * Single-statement form of the merged-header line query. Its union resolves each source record
     * to a final voucher id in one of two ways. The first is through link rows that share a group
     * with a link row pointing at a voucher-interface header in the requested batches. The second
     * is through a type '1' link, a key-type '0' group row and a type '0' link. The lines are
     * joined with the voucher header and ordered by voucher id, and %s takes the optional
     * fneedmerge filter.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader =
            "SELECT tfal.fentryid, tfal.fid, tfal.fseq, tfal.faccountid, tfal.fcurrencyid, tfal.fmeasureunitid, \n" +
                    "  tfal.fassgrpid, tfal.fori_debit, tfal.fori_credit, tfal.flocal_debit, tfal.flocal_credit, \n" +
                    "  tfal.flocal_exchangerate, tfal.fquantity, tfal.fprice, tfal.fdescription, tfal.fmaincf_itemid, \n" +
                    "  tfal.fmaincf_amount, tfal.fsupcf_itemid, tfal.fsupcf_amount, tfal.fexpire_date, tfal.fbusinessnum, \n" +
                    "  tfal.fmaincf_assgrpid, tfal.flinetypeid, tfal.fentrydc, tfal.fneedmerge, tfal.fcomassist1id, tfal.fcomassist2id, \n" +
                    "  tfal.fextfields, res3.Final_VchId, vchif.fOrgId, vchif.fPeriodId, \n" +
                    "  vchif.fBookId, vchif.fBookedDate, vchif.fLoccurrency\n" +
                    "from ${targetAeLineTable} tfal inner join ( \n" +
                    "  Select lnkTmp2.fsrcgrpid Final_VchId, lnkTmp1.fSrcRecId from t_fah_mergegrp_lnktmp lnkTmp1 \n" +
                    "  inner join (\n" +
                    "     select lnkTmp2.fsrcgrpid From t_fah_mergegrp_lnktmp lnkTmp2\n" +
                    "     inner join t_fah_voucher_if vchif on lnkTmp2.fSrcRecId = vchif.fid and vchif.fRequestId IN ${frequestid} and vchif.fSaveBatchNo IN ${grpIds}\n" +
                    "     Where lnkTmp2.fRequestId IN ${frequestid} \n" +
                    "  )lnkTmp2 on lnkTmp2.fsrcgrpid = lnkTmp1.fsrcgrpid and lnkTmp1.fRequestId IN ${frequestid}\n" +
                    " union all \n" +
                    "  Select res2.Final_VchId, lnkTmp1.fSrcRecId from t_fah_mergegrp_lnktmp lnkTmp1 inner join ( \n" +
                    "    Select res1.Final_VchId, grpTmp1.fid from t_fah_mergegrp_tmp grpTmp1 inner join (\n" +
                    "      Select vchif.fid Final_VchId, lnkTmp2.fSrcRecId from t_fah_mergegrp_lnktmp lnkTmp2 \n" +
                    "      inner join t_fah_voucher_if vchif on lnkTmp2.fid = vchif.fid and vchif.fRequestId IN ${frequestid} and vchif.fSaveBatchNo IN ${grpIds} \n" +
                    "      where lnkTmp2.fSrcIdType IN ('1')  and lnkTmp2.fRequestId IN ${frequestid} \n" +
                    "    ) res1 on res1.fSrcRecId = grpTmp1.fGrpId and grpTmp1.fGrpKeyType IN('0')  \n" +
                    "  ) res2 on res2.fid = lnkTmp1.fid and lnkTmp1.fSrcIdType IN('0') and lnkTmp1.fRequestId IN ${frequestid} \n" +
                    ") res3 on res3.fSrcRecId = tfal.fid and tfal.fRequestId IN ${frequestid}\n" +
                    "inner join t_fah_voucher_if vchif on res3.Final_VchId = vchif.fid and vchif.fRequestId IN ${frequestid} \n" +
                    "  where 1=1 %s \n" +
                    " order by res3.Final_VchId";

    public static FahMergeGLVoucherDaoImpl getInstance() {
        return instance;
    }

    /**
     * Wraps the result in an iterator that has no row buffer; a null result set yields null
     * instead of an empty iterator.
     */
    public Iterator<Object[]> queryMergeGrpValidXlaHeader(long requestId, long mergeRuleId, @NotNull Object[] srcMergeRowBuf, Collection<Long> srcDataOwnerRequestIds, boolean isFromTempTable, String[] orderByFields, EventReverseStatusEnum reverseStatus, Collection<Long> xlaPks) {
        IQueryResultSet<DataSet, Row> resultSet = _queryMergeGrpValidXlaHeader(mergeRuleId, srcDataOwnerRequestIds, isFromTempTable, orderByFields, reverseStatus, xlaPks);
        return (resultSet == null) ? null : buildQueryResultIterator(resultSet, false, null);
    }
    /**
     * Builds the query from the FahAeHeadersDTOs field layout. The merge-rule DAO adds the
     * request, temp-table, reverse-status and key conditions, and this method narrows the query to
     * one merge rule. It orders rows only when order fields are given, and wraps the DataSet so
     * that rows are read through IQueryResultSet.
     */
    protected IQueryResultSet<DataSet, Row> _queryMergeGrpValidXlaHeader(long mergeRuleId, Collection<Long> requestIds, boolean isFromTempTable, String[] orderByFields, EventReverseStatusEnum reverseStatus, Collection<Long> xlaPks) {
        FahAeHeadersDTOs dto = DTOQueryFilterBuilder.createDTONewInstance(FahAeHeadersDTOs.class);
        DTOQueryFilterBuilder sqlBuilder = new DTOQueryFilterBuilder(dto, true);
        mergeRuleDao.buildValidXLAHeaderFilter(sqlBuilder, requestIds, isFromTempTable, reverseStatus, xlaPks,null);
        sqlBuilder.andIn(FahAeHeadersEnum.MergeRuleId, mergeRuleId);
        if (StringUtils.isNotBlank(orderByFields)) {
            sqlBuilder.orderBy(orderByFields);
        }
        return (IQueryResultSet)new AlgoSetQueryResultSet(DB.queryDataSet("FAH|XLA|_queryMergeGrpValidXlaHeader", FAHCommonConstant.FAH, sqlBuilder.getSqlBuilder()));
    }
    /**
     * Column positions of a merged-line row as both line queries produce it. loadNeedMergeXLALines
     * reads Final_vchid, Orgid, Periodid, Bookid, Bookeddate and Loccurrency by these positions,
     * so any change to a SELECT list or to query_Fields must keep this order.
     */
    public enum QueryNeedMergeXLALinesFieldEnum {
        Entryid(0), Id(1), Seq(2), Accountid(3), Currencyid(4), Measureunitid(5),Assgrpid(6), Ori_debit(7), Ori_credit(8), Local_debit(9), Local_credit(10), Local_exchangerate(11), Quantity(12), Price(13), Description(14), Maincf_itemid(15), Maincf_amount(16), Supcf_itemid(17), Supcf_amount(18), Expire_date(19), Businessnum(20), Maincf_assgrpid(21), Linetypeid(22), Entrydc(23), Needmerge(24), Comassist1id(25),	Comassist2id(26), Extfields(27),EBizDate(28),Final_vchid(29),Orgid(30),Periodid(31),Bookid(32),Bookeddate(33),Loccurrency(34);
        final int pos;
        QueryNeedMergeXLALinesFieldEnum(int pos){
            this.pos = pos;
        }

        public int getPos() {
            return pos;
        }
    }

    /**
     * Projection used after batch-loaded lines are joined with the header mapping. Entries 0 to 28
     * come from the line table and 29 to 34 from the mapping, matching the enum positions. For
     * example, Final_VchId sits at index 29, the same slot that holds tfal.fid in the
     * no-merged-header query.
     */
    final String[] query_Fields = new String[]{ "fentryid",            "fid",                "fseq",    "faccountid",         "fcurrencyid",     "fmeasureunitid", "fassgrpid", "fori_debit", "fori_credit", "flocal_debit",
            "flocal_credit",        "flocal_exchangerate","fquantity",           "fprice",           "fdescription",         "fmaincf_itemid",    "fmaincf_amount","fsupcf_itemid","fsupcf_amount",   "fexpire_date",
            "fbusinessnum",         "fmaincf_assgrpid",   "flinetypeid",         "fentrydc",         "fneedmerge",         "fcomassist1id",     "fcomassist2id",  "fextfields",  "febizdate",         "Final_VchId",
            "fOrgId",               "fPeriodId",   "fBookId",        "fBookedDate",                "fLoccurrency"  };

    /**
     * First-merge path, step one: for type '0' link rows whose source record is a
     * voucher-interface header of this request and these save batches, it yields the link's group
     * id as Final_VchId plus that header's org, period, book, booked date and local currency.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_00 =
            "     select lnkTmp2.fsrcgrpid as Final_VchId, vchif.fOrgId, vchif.fPeriodId, vchif.fBookId, vchif.fBookedDate, vchif.fLoccurrency \n" +
                    "     From t_fah_mergegrp_lnktmp lnkTmp2\n" +
                    "     inner join t_fah_voucher_if vchif on lnkTmp2.fSrcRecId = vchif.fid and vchif.fRequestId IN ${frequestid} and vchif.fSaveBatchNo IN ${grpIds}\n" +
                    "     Where lnkTmp2.fSrcIdType IN ('0') and lnkTmp2.fRequestId IN ${frequestid}";

    /**
     * First-merge path, step two: every type '0' link row of the request with its source record
     * and group id. It is joined to step one on fsrcgrpid = Final_VchId, so each source record in
     * a voucher's group inherits that voucher's id and header fields.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_01 =
            "  Select lnkTmp1.fSrcRecId, lnkTmp1.fsrcgrpid as fsrcgrpid \n" +
                    "  from t_fah_mergegrp_lnktmp lnkTmp1 \n" +
                    "  where lnkTmp1.fSrcIdType IN ('0') and lnkTmp1.fRequestId IN ${frequestid}";
    /**
     * Second-merge path, step one: type '1' link rows whose fid is a voucher-interface header in
     * the requested batches, giving the voucher id, the linked source record (a group id) and the
     * header fields.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_000  =
            "      Select vchif.fid Final_VchId, lnkTmp2.fSrcRecId, vchif.fOrgId, vchif.fPeriodId, vchif.fBookId, vchif.fBookedDate, vchif.fLoccurrency \n" +
                    "      from t_fah_mergegrp_lnktmp lnkTmp2 \n" +
                    "      inner join t_fah_voucher_if vchif on lnkTmp2.fid = vchif.fid and vchif.fRequestId IN ${frequestid} and vchif.fSaveBatchNo IN ${grpIds} \n" +
                    "      where lnkTmp2.fSrcIdType IN ('1')  and lnkTmp2.fRequestId IN ${frequestid} \n";
    /**
     * Second-merge path, step two: header-level (key type '0') group rows, each mapping fGrpId to
     * the group row's own fid, exposed as grpfid.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_001  =
            "    Select grpTmp1.fid grpfid, grpTmp1.fGrpId\n" +
                    "      from t_fah_mergegrp_tmp grpTmp1 where grpTmp1.fGrpKeyType IN('0')  \n";
    /**
     * Second-merge path, step three: type '0' link rows keyed by their fid, which equals a group
     * row's fid, giving the source records that belong to that group.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_010  =
            "  Select lnkTmp1.fid, lnkTmp1.fSrcRecId\n" +
                    "    from t_fah_mergegrp_lnktmp lnkTmp1 \n" +
            " where lnkTmp1.fSrcIdType IN('0') and lnkTmp1.fRequestId IN ${frequestid} ";


    /**
     * Insert-select that writes bill-to-voucher rows for first-stage and second-stage vouchers in
     * one statement and skips pairs already stored for the request. ${fsavebatchno} expects a
     * parenthesised list. save_bill_to_vch_mapping_table builds the same kind of rows in Java from
     * the _11, _21 and _31 statements.
     */
    private static final String Add_Bill_To_Voucher_Mapping_Table = "insert into t_fah_MergeGrp_BtoV_Tmp(fRequestId, fSrcRecId, fVchID, fSrcRecIdType)(\n" +
            "   select distinct ${frequestid}, res.fsrc_billid, res.Final_VchId, '0' as fSrcRecIdType\n" +
            "   From(\n" +
            "     select tfah.fsrc_billid, first_merge.Final_VchId\n" +
            "     from t_fah_ae_headers tfah\n" +
            "     inner join (\n" +
            "       select fsrcrecid, lnk1.fsrcgrpid as Final_VchId, fneedtopushgl from t_fah_mergegrp_lnktmp lnk1\n" +
            "       inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid \n" +
            "       where tfvi.fsummarystage ='1' and tfvi.fNeedToPushGL='1' and tfvi.fSummaryGrpType in ('2', '3', '4', '5') \n" +
            "           and lnk1.fsrcidtype ='0' and tfvi.frequestId = ${frequestid} and tfvi.fSaveBatchNo in ${fsavebatchno} \n" +
            "           and lnk1.fRequestId = ${frequestid} \n" +
            "     )first_merge on first_merge.fsrcrecid = tfah.fid  \n" +
            "     union all\n" +
            "     select tfah.fsrc_billid, first_merge.Final_VchId\n" +
            "     from t_fah_ae_headers tfah\n" +
            "     inner join (\n" +
            "       select lnk2.fsrcrecid, second_merge.Final_VchId, second_merge.fneedtopushgl from t_fah_mergegrp_lnktmp lnk2\n" +
            "       inner join (\n" +
            "         select fsrcrecid, lnk1.fsrcgrpid as Final_VchId, fneedtopushgl from t_fah_mergegrp_lnktmp lnk1\n" +
            "         inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid \n" +
            "         where tfvi.fsummarystage ='2' and tfvi.fNeedToPushGL='1' and tfvi.fSummaryGrpType in ('2', '3', '4', '5') \n" +
            "             and lnk1.fsrcidtype ='1' and tfvi.frequestId = ${frequestid} and tfvi.fSaveBatchNo in ${fsavebatchno} \n" +
            "             and lnk1.fRequestId = ${frequestid} \n" +
            "       )second_merge on second_merge.fsrcrecid = lnk2.fsrcgrpid and lnk2.fsrcidtype ='0' and lnk2.fRequestId = ${frequestid}\n" +
            "     )first_merge on first_merge.fsrcrecid = tfah.fid\n" +
            "   )res where not exists(\n" +
            "       select 1 from t_fah_MergeGrp_BtoV_Tmp btv where btv.frequestId = ${frequestid} \n" +
            "           and btv.fSrcRecIdType = '0' and btv.fSrcRecId = res.fsrc_billid and btv.fVchID = res.Final_VchId\n" +
            "   ))";
    /**
     * First-stage vouchers (summary stage '1', pushed to GL, group type 2 to 5): type '0' link
     * rows map each source XLA header id to the voucher id held in fsrcgrpid. Here ${frequestid}
     * is compared with '=', so it must be replaced by a bare number, not a list.
     */
    private static final String Add_Bill_To_Voucher_Mapping_Table_11 =
            "       select fsrcrecid, lnk1.fsrcgrpid as Final_VchId, fneedtopushgl from t_fah_mergegrp_lnktmp lnk1\n" +
            "       inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid \n" +
            "       where tfvi.fsummarystage ='1' and tfvi.fNeedToPushGL='1' and tfvi.fSummaryGrpType in ('2', '3', '4', '5') \n" +
            "           and lnk1.fsrcidtype ='0' and tfvi.frequestId = ${frequestid} and tfvi.fSaveBatchNo in ${fsavebatchno} \n" +
            "           and lnk1.fRequestId = ${frequestid}";


    /**
     * Second-stage vouchers (summary stage '2'): type '1' link rows map a first-stage group id in
     * fsrcrecid to the final voucher id, which bill_to_vch_mapping_merge1 then resolves down to
     * XLA header ids.
     */
    private static final String Add_Bill_To_Voucher_Mapping_Table_21 = "         select fsrcrecid, lnk1.fsrcgrpid as Final_VchId, fneedtopushgl from t_fah_mergegrp_lnktmp lnk1\n" +
            "         inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid \n" +
            "         where tfvi.fsummarystage ='2' and tfvi.fNeedToPushGL='1' and tfvi.fSummaryGrpType in ('2', '3', '4', '5') \n" +
            "             and lnk1.fsrcidtype ='1' and tfvi.frequestId = ${frequestid} and tfvi.fSaveBatchNo in ${fsavebatchno} \n" +
            "             and lnk1.fRequestId = ${frequestid}";

    /**
     * Row insert for the mapping table. Parameter order is request id, bill id, voucher id and
     * source type '0', as bill_to_vch_mapping_xla builds them.
     */
    private static final String Add_Bill_To_Voucher_Mapping_Table_31 =
            "insert into t_fah_MergeGrp_BtoV_Tmp(fRequestId, fSrcRecId, fVchID, fSrcRecIdType) values(?,?,?,?)";


    /**
     * Returns a DataSet of merged-line rows in QueryNeedMergeXLALinesFieldEnum order, or null when
     * no header mapping is found. With fromMergeHeader, the source-record-to-voucher mapping is
     * built from both merge paths and the union is de-duplicated; lines are then loaded by header
     * id in batches and joined back. Otherwise a single query reads lines whose header carries the
     * merge rule and belongs to the requested batches.
     */
    protected DataSet _query_NeedMergeXLALines_DataSet(QueryNeedMergeXLALinesParam queryParam) {

        DataSet finalDataSet = null;
        if (queryParam.fromMergeHeader) {
            FahBgTaskLogger taskLogger = FahTaskShareCacheFactory.getTaskLogger(queryParam.requestId);
            long start = System.currentTimeMillis();
            // Each path is timed and its elapsed milliseconds go to the task log; either path
            // returns null when its first query finds nothing.
            DataSet xlaHeaderDS_src1 = _query_NeedMergeXLALines_DataSet_From_MergedHeaderFirst(queryParam);
            FahFutureUtils.addLog(taskLogger, "Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_1: " + (System.currentTimeMillis() - start),null, false);

            start = System.currentTimeMillis();
            DataSet xlaHeaderDS_src2 = _query_NeedMergeXLALines_DataSet_From_MergedHeaderSecond(queryParam);
            FahFutureUtils.addLog(taskLogger, "Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_2: " + (System.currentTimeMillis() - start),null, false);

            start = System.currentTimeMillis();
            DataSet xlaHeaderDS_src;
            // When both paths found rows, the union is made distinct, so a source record that both
            // paths reach with the same voucher and header fields appears once; when one is null,
            // the other is used as is.
            if (xlaHeaderDS_src1 != null && xlaHeaderDS_src2 != null) {
                xlaHeaderDS_src = xlaHeaderDS_src1.union(xlaHeaderDS_src2).distinct();
            } else if (xlaHeaderDS_src1 != null) {
                xlaHeaderDS_src = xlaHeaderDS_src1;
            } else {
                xlaHeaderDS_src = xlaHeaderDS_src2;
            }
            FahFutureUtils.addLog(taskLogger, "Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_Union: " + (System.currentTimeMillis() - start),null, false);
            // Neither path produced rows, so there is nothing to join and null is returned.
            if (xlaHeaderDS_src == null) {
                FahFutureUtils.addLog(taskLogger, "Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_Union result is null ", null, false);
                return finalDataSet;
            }

            // Column 1 of both path results is fSrcRecId, the XLA header id whose lines must be
            // loaded.
            List<Long> innerXlaHeaderIds = new LinkedList<>();

            // 在副本上读取全部源记录ID，源数据集保留给后续关联使用
            try (DataSet xlaHeaderDS = xlaHeaderDS_src.copy()) {
                while (xlaHeaderDS.hasNext()) {
                    Row row = xlaHeaderDS.next();
                    innerXlaHeaderIds.add(row.getLong(1));
                }
            }

            // A source record mapped to several vouchers is fetched only once; the later join
            // still pairs its lines with every voucher.
            Set<Long> queryIds = new HashSet<>(innerXlaHeaderIds);
            DataSet xlaLineDS = null;
            List<Long> batchIds = new ArrayList<>(64);
            int count = 0;
            for (Long queryId : queryIds) {
                count++;
                batchIds.add(queryId);
                // Flushes a batch every 1999 ids and once more at the last id. For example, 4500
                // ids run three queries of 1999, 1999 and 502 ids, so each IN list stays below
                // 2000 parameters.
                if (count % 1999 != 0 && count != queryIds.size()) {
                    continue;
                }
                // Formatting happens before the id placeholder is replaced. The fneedmerge filter
                // therefore lands in %s, and ${xla_header_id} becomes a parameter list sized to
                // this batch and bound from batchIds.
                String querySql = build_query_merge_xla_lines(queryParam, Query_Need_Merge_XLA_Lines_From_MergedHeader_Seg_2, true);
                querySql = querySql.replace("${xla_header_id}", QFilterBuilder.buildSQLParamHolder(batchIds.size()));
                DataSet batchXlaLineDS = FahDB.queryDataSet("FAH|XLA|loadNeedMergeXLALines", FAHCommonConstant.FAH, querySql, batchIds.toArray());
                if (xlaLineDS == null) {
                    xlaLineDS = batchXlaLineDS;
                } else {
                    xlaLineDS = xlaLineDS.union(batchXlaLineDS);
                }
                // The list is cleared only after its array has been handed to the query, so the
                // next batch starts empty.
                batchIds.clear();
            }

            if (xlaLineDS != null) {
                // Inner join of the line's fid on the mapping's fSrcRecId. Lines without a mapping
                // drop out, and a line whose header maps to two vouchers appears twice, once per
                // Final_VchId; the final sort puts each voucher's rows together.
                JoinDataSet joinDataSet = xlaLineDS.join(xlaHeaderDS_src).on("fid", "fSrcRecId");
                finalDataSet = joinDataSet.select(query_Fields).finish();
                finalDataSet = finalDataSet.orderBy(new String[]{"Final_VchId"});
            }

        } else {
            // No merged header: the SQL itself returns the line's own fid as Final_VchId and takes
            // org, period, book, booked date and local currency from the XLA header.
            String querySql = build_query_merge_xla_lines(queryParam, Query_Need_Merge_XLA_Lines_From_NoMergeHeader, true);
            finalDataSet = FahDB.queryDataSet("FAH|XLA|loadNeedMergeXLALines", FAHCommonConstant.FAH, querySql, null);
        }
        return finalDataSet;
    }

    /**
     * Joins step two onto step one of the first-merge path. Returns null if either query is empty;
     * otherwise returns rows of Final_VchId, fSrcRecId and the five header fields.
     */
    private DataSet _query_NeedMergeXLALines_DataSet_From_MergedHeaderFirst(QueryNeedMergeXLALinesParam queryParam) {
        DataSet resultDataset = null;

        String querySql = build_query_merge_xla_lines(queryParam, Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_00, true);
        DataSet xlaHeaderDS_src1 = FahDB.queryDataSet("FAH|XLA|loadNeedMergeXLALines", FAHCommonConstant.FAH, querySql, null);
        if (!xlaHeaderDS_src1.isEmpty()) {
            querySql = build_query_merge_xla_lines(queryParam, Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_01, true);
            DataSet xlaHeaderDS_src2 = FahDB.queryDataSet("FAH|XLA|loadNeedMergeXLALines", FAHCommonConstant.FAH, querySql, null);
            if (!xlaHeaderDS_src2.isEmpty()) {
                resultDataset = xlaHeaderDS_src2.join(xlaHeaderDS_src1).on("fsrcgrpid", "Final_VchId").select(new String[]{"Final_VchId", "fSrcRecId", "fOrgId", "fPeriodId", "fBookId", "fBookedDate","fLoccurrency"}).finish();
            } else {
                xlaHeaderDS_src2.close();
                xlaHeaderDS_src1.close();
            }
        } else {
            xlaHeaderDS_src1.close();
        }
        return resultDataset;
    }
    /**
     * Chains the three second-merge steps: voucher to group row through fGrpId, then group row to
     * source records through the link fid. Returns null if either of the first two queries is
     * empty; if the third is empty, the join yields an empty set rather than null.
     */
    private DataSet _query_NeedMergeXLALines_DataSet_From_MergedHeaderSecond(QueryNeedMergeXLALinesParam queryParam) {
        DataSet resultDataset = null;
        String querySql = build_query_merge_xla_lines(queryParam, Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_000, true);
        DataSet xlaHeaderDS_src21 = FahDB.queryDataSet("FAH|XLA|loadNeedMergeXLALines", FAHCommonConstant.FAH, querySql, null);
        if (!xlaHeaderDS_src21.isEmpty()) {
            querySql = build_query_merge_xla_lines(queryParam, Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_001, true);
            DataSet xlaHeaderDS_src22 = FahDB.queryDataSet("FAH|XLA|loadNeedMergeXLALines", FAHCommonConstant.FAH, querySql,  null);
            if (!xlaHeaderDS_src22.isEmpty()) {
                resultDataset = xlaHeaderDS_src22.join(xlaHeaderDS_src21).on("fGrpId", "fSrcRecId").select(new String[]{"Final_VchId", "grpfid", "fOrgId", "fPeriodId", "fBookId", "fBookedDate", "fLoccurrency"}).finish();
                querySql = build_query_merge_xla_lines(queryParam, Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_010, true);
                DataSet xlaHeaderDS_src23 = FahDB.queryDataSet("FAH|XLA|loadNeedMergeXLALines", FAHCommonConstant.FAH, querySql, null);
                resultDataset = xlaHeaderDS_src23.join(resultDataset).on("fid", "grpfid").select(new String[]{"Final_VchId", "fSrcRecId", "fOrgId", "fPeriodId", "fBookId", "fBookedDate", "fLoccurrency"}).finish();
            } else {
                xlaHeaderDS_src22.close();
                xlaHeaderDS_src21.close();
            }
        } else {
            xlaHeaderDS_src21.close();
        }
        return  resultDataset;
    }

    /**
     * Line query for rows that have no merged header. It joins lines of the source requests to
     * their own header, limits them to the merge rule and to headers whose id also exists as a
     * voucher-interface row in the requested batches, and orders by header id. Column 29 is
     * tfal.fid, so each header id serves as its voucher id.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_NoMergeHeader =
            "SELECT tfal.fentryid, tfal.fid, tfal.fseq, tfal.faccountid, tfal.fcurrencyid, tfal.fmeasureunitid, \n" +
                    "  tfal.fassgrpid, tfal.fori_debit, tfal.fori_credit, tfal.flocal_debit, tfal.flocal_credit, \n" +
                    "  tfal.flocal_exchangerate, tfal.fquantity, tfal.fprice, tfal.fdescription, tfal.fmaincf_itemid, \n" +
                    "  tfal.fmaincf_amount, tfal.fsupcf_itemid, tfal.fsupcf_amount, tfal.fexpire_date, tfal.fbusinessnum, \n" +
                    "  tfal.fmaincf_assgrpid, tfal.flinetypeid, tfal.fentrydc, tfal.fneedmerge, tfal.fcomassist1id, tfal.fcomassist2id, \n" +
                    "  tfal.fextfields, tfal.febizdate, tfal.fid, vchif.fOrgId, vchif.fPeriodId, \n" +
                    "  vchif.fBookId, vchif.fBookedDate, vchif.floc_currencyid \n" +
                    " from ${targetAeLineTable} tfal \n" +
                    " inner join ${targetAeHeaderTable} vchif on vchif.fid = tfal.fid\n" +
                    " where tfal.fRequestId IN ${fsrcrequestid} and vchif.fmergeruleid = ${mergeruleid} and exists(\n" +
                    "   select 1 from t_fah_voucher_if vch where vch.fid = vchif.fid and vch.frequestid in ${frequestid} and vch.fsavebatchno in ${grpIds} \n" +
                    " ) %s  \n" +
                    " order by tfal.fid";

    /**
     * Single-statement form of the mapping that the two merge paths build, with DISTINCT doing the
     * work of the DataSet union and distinct.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment =
            "select distinct res.Final_VchId, res.fSrcRecId, res.fOrgId, res.fPeriodId, res.fBookId, res.fBookedDate, res.fLoccurrency\n" +
                    "From(\n" +
                    "  Select lnkTmp2.fsrcgrpid Final_VchId, lnkTmp1.fSrcRecId, lnkTmp2.fOrgId, lnkTmp2.fPeriodId, lnkTmp2.fBookId, lnkTmp2.fBookedDate, lnkTmp2.fLoccurrency\n" +
                    "  from t_fah_mergegrp_lnktmp lnkTmp1 \n" +
                    "  inner join (\n" +
                    "     select lnkTmp2.fsrcgrpid, vchif.fOrgId, vchif.fPeriodId, vchif.fBookId, vchif.fBookedDate, vchif.fLoccurrency \n" +
                    "     From t_fah_mergegrp_lnktmp lnkTmp2\n" +
                    "     inner join t_fah_voucher_if vchif on lnkTmp2.fSrcRecId = vchif.fid and vchif.fRequestId IN ${frequestid} and vchif.fSaveBatchNo IN ${grpIds}\n" +
                    "     Where lnkTmp2.fSrcIdType IN ('0') and lnkTmp2.fRequestId IN ${frequestid} \n" +
                    "  )lnkTmp2 on lnkTmp2.fsrcgrpid = lnkTmp1.fsrcgrpid and lnkTmp1.fSrcIdType IN ('0') and lnkTmp1.fRequestId IN ${frequestid}\n" +
                    " union all \n" +
                    "  Select res2.Final_VchId, lnkTmp1.fSrcRecId, res2.fOrgId, res2.fPeriodId, res2.fBookId, res2.fBookedDate, res2.fLoccurrency \n" +
                    "    from t_fah_mergegrp_lnktmp lnkTmp1 inner join ( \n" +
                    "    Select res1.Final_VchId, grpTmp1.fid, res1.fOrgId, res1.fPeriodId, res1.fBookId, res1.fBookedDate, res1.fLoccurrency \n" +
                    "      from t_fah_mergegrp_tmp grpTmp1 inner join (\n" +
                    "        Select vchif.fid Final_VchId, lnkTmp2.fSrcRecId, vchif.fOrgId, vchif.fPeriodId, vchif.fBookId, vchif.fBookedDate, vchif.fLoccurrency \n" +
                    "           from t_fah_mergegrp_lnktmp lnkTmp2 \n" +
                    "      inner join t_fah_voucher_if vchif on lnkTmp2.fid = vchif.fid and vchif.fRequestId IN ${frequestid} and vchif.fSaveBatchNo IN ${grpIds} \n" +
                    "      where lnkTmp2.fSrcIdType IN ('1')  and lnkTmp2.fRequestId IN ${frequestid} \n" +
                    "    ) res1 on res1.fSrcRecId = grpTmp1.fGrpId and grpTmp1.fGrpKeyType IN('0')  \n" +
                    "  ) res2 on res2.fid = lnkTmp1.fid and lnkTmp1.fSrcIdType IN('0') and lnkTmp1.fRequestId IN ${frequestid} \n" +
                    ")res";

    /**
     * Type '0' link rows of the request with their group id as Final_VchId; together with _1_2 it
     * forms the first path in two parts.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_1_1 =
            "Select lnkTmp1.fsrcgrpid Final_VchId, lnkTmp1.fSrcRecId from t_fah_mergegrp_lnktmp lnkTmp1 " +
                    "where lnkTmp1.fSrcIdType IN ('0') and lnkTmp1.fRequestId IN ${frequestid}";

    /**
     * Voucher-interface header fields per group id, for type '0' links whose source record is a
     * header in the requested batches.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_1_2 =
            "select lnkTmp2.fsrcgrpid, vchif.fOrgId, vchif.fPeriodId, vchif.fBookId, vchif.fBookedDate, vchif.fLoccurrency " +
                    "     From t_fah_mergegrp_lnktmp lnkTmp2 " +
                    "     inner join t_fah_voucher_if vchif on lnkTmp2.fSrcRecId = vchif.fid and vchif.fRequestId IN ${frequestid} and vchif.fSaveBatchNo IN ${grpIds} " +
                    "     Where lnkTmp2.fSrcIdType IN ('0') and lnkTmp2.fRequestId IN ${frequestid} ";

    /**
     * The second union branch of the Segment template on its own: voucher, type '1' link, key-type
     * '0' group row, type '0' link.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Segment_2 =
            "  Select res2.Final_VchId, lnkTmp1.fSrcRecId, res2.fOrgId, res2.fPeriodId, res2.fBookId, res2.fBookedDate, res2.fLoccurrency \n" +
                    "    from t_fah_mergegrp_lnktmp lnkTmp1 inner join ( \n" +
                    "    Select res1.Final_VchId, grpTmp1.fid, res1.fOrgId, res1.fPeriodId, res1.fBookId, res1.fBookedDate, res1.fLoccurrency \n" +
                    "      from t_fah_mergegrp_tmp grpTmp1 inner join (\n" +
                    "        Select vchif.fid Final_VchId, lnkTmp2.fSrcRecId, vchif.fOrgId, vchif.fPeriodId, vchif.fBookId, vchif.fBookedDate, vchif.fLoccurrency \n" +
                    "           from t_fah_mergegrp_lnktmp lnkTmp2 \n" +
                    "      inner join t_fah_voucher_if vchif on lnkTmp2.fid = vchif.fid and vchif.fRequestId IN ${frequestid} and vchif.fSaveBatchNo IN ${grpIds} \n" +
                    "      where lnkTmp2.fSrcIdType IN ('1')  and lnkTmp2.fRequestId IN ${frequestid} \n" +
                    "    ) res1 on res1.fSrcRecId = grpTmp1.fGrpId and grpTmp1.fGrpKeyType IN('0')  \n" +
            "  ) res2 on res2.fid = lnkTmp1.fid and lnkTmp1.fSrcIdType IN('0') and lnkTmp1.fRequestId IN ${frequestid} \n";

    /**
     * Line query driven by a list of XLA header ids. build_query_merge_xla_lines does not handle
     * ${xla_header_id}; the caller replaces it after formatting.
     */
    public static final String Query_Need_Merge_XLA_Lines_From_MergedHeader_Seg_2 =
            "SELECT tfal.fentryid, tfal.fid, tfal.fseq, tfal.faccountid, tfal.fcurrencyid, tfal.fmeasureunitid, \n" +
                    "  tfal.fassgrpid, tfal.fori_debit, tfal.fori_credit, tfal.flocal_debit, tfal.flocal_credit, \n" +
                    "  tfal.flocal_exchangerate, tfal.fquantity, tfal.fprice, tfal.fdescription, tfal.fmaincf_itemid, \n" +
                    "  tfal.fmaincf_amount, tfal.fsupcf_itemid, tfal.fsupcf_amount, tfal.fexpire_date, tfal.fbusinessnum, \n" +
                    "  tfal.fmaincf_assgrpid, tfal.flinetypeid, tfal.fentrydc, tfal.fneedmerge, tfal.fcomassist1id, tfal.fcomassist2id, \n" +
                    "  tfal.fextfields,tfal.febizdate \n" +
                    "from ${targetAeLineTable} tfal \n" +
                    " where tfal.fid IN ${xla_header_id} %s\n";

    /**
     * Turns a template into runnable SQL. With addLineNeedMergeFilter, %s is filled first:
     * lineNeedMerge true gives " and tfal.fneedmerge = '1'", false gives '0', and null gives an
     * empty string. Templates without %s come back unchanged, because String.format ignores the
     * extra argument. Placeholders are then replaced as text; for example, request 88 with batches
     * [3, 5] gives "(88)" and "(3,5)".
     */
    protected String build_query_merge_xla_lines(QueryNeedMergeXLALinesParam queryParam, String srcTemplateSql, boolean addLineNeedMergeFilter) {
        Collection<Integer> saveBatchNumbers = queryParam.saveBatchNumbers;
        String requestIdStr = "(" + queryParam.requestId + ")";
        // Missing or empty source request ids fall back to the current request, so
        // ${fsrcrequestid} then equals ${frequestid}.
        String srcRequestIdStr = ((queryParam.srcRequestId == null) || queryParam.srcRequestId.isEmpty()) ?
                requestIdStr : ("("  + StringUtils.collectionToString(queryParam.srcRequestId, ",") + ")");
        String batchIdStr = "(" + StringUtils.collectionToString(saveBatchNumbers, ",") + ")";
        String targetAeHeaderTable;
        String targetAeLineTable;
        // Preview mode reads the _tmp copies of the XLA header and line tables; all other runs
        // read the permanent tables.
        if (queryParam.isPreviewMode) {
            targetAeHeaderTable = "t_fah_ae_headers_tmp";
            targetAeLineTable = "t_fah_ae_lines_tmp";
        } else {
            targetAeHeaderTable = "t_fah_ae_headers";
            targetAeLineTable = "t_fah_ae_lines";
        }

        String querySql;
        if (addLineNeedMergeFilter) {
            String filterMergeCondition = (queryParam.lineNeedMerge != null) ?
                    (" and tfal.fneedmerge = '" + (queryParam.lineNeedMerge ? 1 : 0) + "'") : "";
            querySql = String.format(srcTemplateSql, filterMergeCondition);
        } else {
            querySql = srcTemplateSql;
        }
        querySql = querySql.replace("${fsrcrequestid}", srcRequestIdStr).
                         replace("${frequestid}", requestIdStr).
                         replace("${grpIds}", batchIdStr).
                         replace("${mergeruleid}", String.valueOf(queryParam.mergeRuleId)).
                         replace("${targetAeHeaderTable}", targetAeHeaderTable).
                         replace("${targetAeLineTable}", targetAeLineTable);

        return querySql;
    }

    /**
     * Returns voucher-entry rows lazily, one per merged line; an invalid parameter set yields an
     * empty iterator without any query. Each row is a fresh copy of an empty FahVoucherEntryIfDTOs
     * row with three extra trailing slots. XLAToVoucherRowConvertor fills it, and the final
     * voucher id and header fields are then stamped on.
     */
    public Iterator<Object[]> loadNeedMergeXLALines(QueryNeedMergeXLALinesParam queryParam) {
        if (!queryParam.isValid()) {
            return Collections.emptyIterator();
        }
        final DataSet finalDataSet = _query_NeedMergeXLALines_DataSet(queryParam);
        if (finalDataSet == null) {
            return Collections.emptyIterator();
        }

        // 借助转换工具将xla数据转换为凭证数据格式
        final IQueryResultSet<DataSet, Row> _dataSet = (IQueryResultSet) new AlgoSetQueryResultSet(finalDataSet);

        return new Iterator<Object[]>() {
            final int columnCnt = _dataSet._getRowMeta().getFieldCount();
            boolean eof = (_dataSet == null);

            // The empty entry row is padded with three null slots after the regular voucher-entry
            // fields; they later carry book id, booked date and local currency.
            final Object[] outputTemplate = Arrays.copyOf(new FahVoucherEntryIfDTOs().createEmptyRow(), FahVoucherEntryIfEnum.values().length + 3);
            // One input buffer is reused for every source row; only the output rows are new for
            // each call.
            final Object[] in_SrcRow = new Object[columnCnt];
            int currentRowIndex = 0;

            // The first call that finds no more rows closes the DataSet and sets eof, so later
            // calls return false without touching it again.
            @Override
            public boolean hasNext() {
                if (!eof && _dataSet.hasNext()) {
                    return true;
                } else {
                    if (!eof) {
                        close();
                    }
                    return false;
                }
            }

            @Override
            public Object[] next() {
                // After the last row, next returns null instead of throwing
                // NoSuchElementException.
                if (hasNext()) {
                    fetchQueryResult(_dataSet.next(), in_SrcRow, columnCnt);
                    currentRowIndex++;
                    // The template is copied for each row, so rows already handed out are not
                    // changed by later ones.
                    Object[] out_VoucherLineRow = XLAToVoucherRowConvertor.convertXLALineToVchLineRow(in_SrcRow, Arrays.copyOf(outputTemplate, outputTemplate.length), queryParam.sortKeyIndex, queryParam.needReCalcDCAmt);
                        // Overwrites whatever the converter put in Id, OrgId and PeriodId with the
                        // resolved voucher id and the voucher header's values, so lines of all
                        // headers merged into one voucher share them.
                        out_VoucherLineRow[FahVoucherEntryIfEnum.Id.getDBFieldIndex()] = in_SrcRow[QueryNeedMergeXLALinesFieldEnum.Final_vchid.getPos()];
                        out_VoucherLineRow[FahVoucherEntryIfEnum.OrgId.getDBFieldIndex()] = in_SrcRow[QueryNeedMergeXLALinesFieldEnum.Orgid.getPos()];
                        out_VoucherLineRow[FahVoucherEntryIfEnum.PeriodId.getDBFieldIndex()] = in_SrcRow[QueryNeedMergeXLALinesFieldEnum.Periodid.getPos()];
                        out_VoucherLineRow[out_VoucherLineRow.length - 3] = in_SrcRow[QueryNeedMergeXLALinesFieldEnum.Bookid.getPos()];
                        out_VoucherLineRow[out_VoucherLineRow.length - 2] = in_SrcRow[QueryNeedMergeXLALinesFieldEnum.Bookeddate.getPos()];
                        out_VoucherLineRow[out_VoucherLineRow.length - 1] = in_SrcRow[QueryNeedMergeXLALinesFieldEnum.Loccurrency.getPos()];
                    return out_VoucherLineRow;
                }
                return null;
            }

            // Any close failure is swallowed, since the iteration has ended either way.
            protected void close() {
                try {
                    eof = true;
                    _dataSet.close();
                } catch (Exception ign) {}
            }
        };
    }

    /**
     * Settings for loadNeedMergeXLALines. requestId is the current request, and srcRequestId
     * optionally names the requests that own the XLA lines. saveBatchNumbers selects
     * voucher-interface rows by save batch, and isPreviewMode switches to the temp tables.
     * sortKeyIndex and needReCalcDCAmt are passed to the converter. lineNeedMerge filters on
     * fneedmerge when it is not null, and fromMergeHeader selects the merged-header path.
     */
    public static class QueryNeedMergeXLALinesParam implements Serializable {
        public long requestId;
        public long mergeRuleId;
        public Collection<Long> srcRequestId;
        public Collection<Integer> saveBatchNumbers;
        public boolean isPreviewMode;
        public int[] sortKeyIndex;
        public boolean needReCalcDCAmt;
        public Boolean lineNeedMerge;
        public boolean fromMergeHeader;
        public boolean isMultiBatchMerge;

        /**
         * Leaves srcRequestId null, so the line queries use requestId as the source request.
         */
        public QueryNeedMergeXLALinesParam(long requestId, long mergeRuleId, Collection<Integer> saveBatchNumbers, boolean isPreviewMode, int[] sortKeyIndex, boolean needReCalcDCAmt, Boolean lineNeedMerge, boolean fromMergeHeader) {
            this.requestId = requestId;
            this.mergeRuleId = mergeRuleId;
            this.saveBatchNumbers = saveBatchNumbers;
            this.isPreviewMode = isPreviewMode;
            this.sortKeyIndex = sortKeyIndex;
            this.needReCalcDCAmt = needReCalcDCAmt;
            this.lineNeedMerge = lineNeedMerge;
            this.fromMergeHeader = fromMergeHeader;
        }

        public QueryNeedMergeXLALinesParam(long requestId, Collection<Long> srcRequestId, long mergeRuleId, Collection<Integer> saveBatchNumbers, boolean isPreviewMode, int[] sortKeyIndex, boolean needReCalcDCAmt, Boolean lineNeedMerge, boolean fromMergeHeader, boolean isMultiBatchMerge) {
            this.requestId = requestId;
            this.srcRequestId = srcRequestId;
            this.mergeRuleId = mergeRuleId;
            this.saveBatchNumbers = saveBatchNumbers;
            this.isPreviewMode = isPreviewMode;
            this.sortKeyIndex = sortKeyIndex;
            this.needReCalcDCAmt = needReCalcDCAmt;
            this.lineNeedMerge = lineNeedMerge;
            this.fromMergeHeader = fromMergeHeader;
            this.isMultiBatchMerge = isMultiBatchMerge;
        }

        /**
         * Requires a non-empty batch list and at least one sort key index; otherwise
         * loadNeedMergeXLALines returns an empty iterator.
         */
        public boolean isValid() {
            return (saveBatchNumbers != null) && !saveBatchNumbers.isEmpty() && (sortKeyIndex != null) && (sortKeyIndex.length > 0);
        }
    }

    /**
     * Loads book, org, booked date and local currency for voucher-interface headers with status
     * '4'. Ids without such a row are absent from the map, and null or empty input returns an
     * immutable empty map without a query. Row positions follow the select list: fid, fbookid,
     * forgid, fbookeddate, floccurrency.
     */
    public static Map<Long, FahHeadKeyValueInfo> getFahHeadKeyValueInfo(Collection<Long> vchHeaderIds) {
        if (vchHeaderIds == null || vchHeaderIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, FahHeadKeyValueInfo> result = new HashMap<>(vchHeaderIds.size());
        DTOQueryFilterBuilder sqlBuilder = new DTOQueryFilterBuilder();
        sqlBuilder.select(new String[]{"fid, fbookid, forgid, fbookeddate, floccurrency"}).fromTable("t_fah_voucher_if")
                .where("fstatus", "=", Character.valueOf('4')).andIn("fid", vchHeaderIds);
        try (DataSet dataSet = DB.queryDataSet("kd.fi.v2.fah.dao.engine.vch.impl.FahGLVoucherImpl.loadNeedMergeXLALines", FAHCommonConstant.FAH, sqlBuilder.getSqlBuilder())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.put(row.getLong(0), new FahHeadKeyValueInfo(row.getLong(1), row.getLong(2), row.getDate(3), row.getLong(4)));
            }
        }
        return result;
    }

    /**
     * Header values copied from one voucher-interface row, keyed by header id in
     * getFahHeadKeyValueInfo.
     */
    public static class FahHeadKeyValueInfo implements Serializable {
        public Long acctBookId;
        public Long orgId;
        public Date bookedDate;
        public Long locCurrency;

        public FahHeadKeyValueInfo(Long acctBookId, Long orgId, Date bookedDate, Long locCurrency) {
            this.acctBookId = acctBookId;
            this.orgId = orgId;
            this.bookedDate = bookedDate;
            this.locCurrency = locCurrency;
        }
    }


    /**
     * Persists one merge stage's output and returns the count of rows written. Returns 0 when
     * there is nothing to do or when the pre-save hook returns null. Order matters here:
     * first-merge groups get their temp row ids before link rows are saved, because each link row
     * stores that id as its fid.
     */
    @Override
    public int saveDataMergedContext(FahVchMergeStageEnum mergeStage, int saveBatchSeqNo, FahVchDataMergeContext dataMergedContext) {
        if ((mergeStage == null) || (dataMergedContext == null) || dataMergedContext.isEmpty()) {
            return 0;
        }
        AbstractBaseDTOCollection outputDto;
        Map<DataMergeGrpKey, FahVchMergedDataGrp> dataMergedGrps = dataMergedContext.getMergedDataGrps();
        if (mergeStage == FahVchMergeStageEnum.First_Merge) {
            // 第一次合并的新结果，需要额外创建 物理分组记录，用于批次分组和第二次合并。
            DBPKGenHelper pkHelper = new DBPKGenHelper("t_fah_mergegrp_tmp", dataMergedGrps.size());
            // One key per group is drawn from a helper for t_fah_mergegrp_tmp sized to the group
            // count; the link rows written by saveMergeGrpLinkTmp reuse the same id.
            for (FahVchMergedDataGrp grp : dataMergedGrps.values()) {
                grp.setOutputTempRowFId(pkHelper.getNextId());
            }
            pkHelper.clear();
        }
        // Link rows are written in batches of 5000 and awaited before the stage output is built.
        // Direct_Convert skips them, and saveMergeGrpLinkTmp also checks the context's own stage.
        if (mergeStage != FahVchMergeStageEnum.Direct_Convert) {
            // 直接转凭证的，不保存
            saveMergeGrpLinkTmp(dataMergedContext, 5000);
        }
        switch (mergeStage) {
            case First_Merge: {
                FahMergeGrpTmpDTOs mergeGrpTmpDTO = new FahMergeGrpTmpDTOs();
                mergeGrpTmpDTO.setParentGrpId(0L);
                // Parent group id is 0 for every first-merge row. The batch number is set before
                // each group writes its row, so every row of this call carries saveBatchSeqNo.
                dataMergedGrps.values().forEach(grp->{
                    mergeGrpTmpDTO.setSaveBatchNo(saveBatchSeqNo);
                    grp.writeToMergeGrpTmpDTO(mergeGrpTmpDTO, true);
                });
                outputDto = mergeGrpTmpDTO;
            } break;

            case Direct_Convert:
            case Final_Merge: {
                // The final and direct stages save the rows already held in the context's merge
                // row storage.
                outputDto = dataMergedContext.getMergeRowStorage();
            } break;

            default: {
                throw new IllegalArgumentException("Not Support! VchMergeStageEnum=" + mergeStage);
            }
        }
        // Automatic key generation is switched off for the insert, so the rows keep the ids they
        // already carry.
        outputDto.setAutoPKFunction(false);
        // 保存前，使用外部钩子方法/类进行自定义处理
        if ((outputDto = dataMergedContext.getSaveMergedDataProcessor().processBeforeDTOSave(mergeStage, saveBatchSeqNo, outputDto, dataMergedContext)) != null) {
            boolean isVoucherHeader = (outputDto instanceof FahVoucherIfDTOs);
            int[] result;
            // The stage output and the bill-to-voucher mapping run inside one new transaction; any
            // exception is rethrown as a RuntimeException with its message.
            try (TXHandle h = TX.requiresNew()) {
                try {
                    // With isDelExistingRecBeforeInsert, existing rows are deleted by primary key and
                    // then the new rows are inserted.
                    if (dataMergedContext.isDelExistingRecBeforeInsert()) {
                        result = doDeleteAndInsertEx_By1PK(outputDto, false);
                    } else {
                        result = doInsertEx(outputDto);
                    }
                    // Only voucher-header output triggers the mapping, and only for this call's save
                    // batch.
                    if (isVoucherHeader) {
                        save_bill_to_vch_mapping_table(dataMergedContext.getRequestId(), Collections.singleton(saveBatchSeqNo));
                    }
                } catch (Exception saveEx) {
                    h.markRollback();
                    throw saveEx;
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex.getLocalizedMessage(), ex);
            }
            return parseSuccessCntEx(result);
        }
        return 0;

    }


    /**
     * Records which bill each pushed voucher came from, for one request and its save batches;
     * returns false only when no batch numbers are given. First-stage vouchers map XLA headers
     * directly, while second-stage vouchers go one link level further down first. Pairs already
     * stored for the request are dropped before the rows are inserted in batches of 1000.
     */
    public boolean save_bill_to_vch_mapping_table(long requestId, Collection<Integer> saveBatchSeqNos) {
        if ((saveBatchSeqNos == null) || saveBatchSeqNos.isEmpty()) {
            return false;
        }
        String batchSeqStr = "(" + StringUtils.collectionToString(saveBatchSeqNos, ",") + ")";
        // Preview runs read bill ids from the temp header table.
        boolean isTemp = (FahEventGenOprEnum.PREVIEW_INTERFACE_VOUCHER == FahTaskShareCacheFactory.getInstance().getTaskShareComponentPack(requestId).eventGenOprEnum);
        List<Object[]> params = new ArrayList<>(16);
        Map<Long, Long> srcRecIdToVchId = new HashMap<>(16);
        String sql11 = Add_Bill_To_Voucher_Mapping_Table_11.replace("${frequestid}", String.valueOf(requestId)).replace("${fsavebatchno}", batchSeqStr);
        try (DataSet dataSet11 = FahDB.queryDataSet("save_bill_to_vch_mapping_table11", FAHCommonConstant.FAH, sql11)) {
            for (Row row : dataSet11) {
                // A source record linked to more than one voucher keeps the last voucher read.
                srcRecIdToVchId.put(row.getLong("fsrcrecid"), row.getLong("Final_VchId"));
            }
        }
        if (!srcRecIdToVchId.isEmpty()) {
            bill_to_vch_mapping_xla(params, srcRecIdToVchId,requestId, isTemp);
        }


        Map<Long, Long> srcRecIdToVchId21 = new HashMap<>(16);
        String sql21 = Add_Bill_To_Voucher_Mapping_Table_21.replace("${frequestid}", String.valueOf(requestId)).replace("${fsavebatchno}", batchSeqStr);
        try (DataSet dataSet21 = FahDB.queryDataSet("save_bill_to_vch_mapping_table21", FAHCommonConstant.FAH, sql21)) {
            for (Row row : dataSet21) {
                srcRecIdToVchId21.put(row.getLong("fsrcrecid"), row.getLong("Final_VchId"));
            }
        }
        if (!srcRecIdToVchId21.isEmpty()) {
            // Converts group id to voucher into XLA header id to voucher before the bill lookup.
            Map<Long, Long> srcRecIdToVchId22 = bill_to_vch_mapping_merge1(srcRecIdToVchId21, requestId);
            bill_to_vch_mapping_xla(params, srcRecIdToVchId22, requestId, isTemp);
        }
        // Removes pairs that earlier calls already inserted for this request.
        bill_to_vch_mapping_filter(params, requestId);
        if (params.isEmpty()) {
            return true;
        }
        // Joins an active transaction if there is one, such as the one opened in
        // saveDataMergedContext.
        try (TXHandle h = TX.required()) {
            // 分批保存单据->凭证的关联关系
            for (List<Object[]> batch : DapBuildVoucherCommonUtil.splitbatch(params, 1000)) {
                FahDB.executeBatch(FAHCommonConstant.FAH, Add_Bill_To_Voucher_Mapping_Table_31, batch);
            }
        }
        return true;
    }

    /**
     * Each type '0' link row whose group id is a key of the input map becomes an entry from its
     * source record id to that group's voucher. For example, group 7 mapped to voucher 100, with
     * links (7, 41) and (7, 42), gives 41 → 100 and 42 → 100.
     */
    private Map<Long, Long> bill_to_vch_mapping_merge1(Map<Long, Long> srcRecIdToVchId, Long requestId) {
        Map<Long, Long> srcRecIdToVchId22 = new HashMap<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select lnk2.fsrcrecid,lnk2.fsrcgrpid from t_fah_mergegrp_lnktmp lnk2 where ")
                .append(" lnk2.fsrcidtype ='0' ")
                .append(" and lnk2.fRequestId = ? ", requestId)
                .appendIn(" and lnk2.fsrcgrpid ", srcRecIdToVchId.keySet().toArray());
        try (DataSet rows = FahDB.queryDataSet("save_bill_to_vch_mapping_table22", FAHCommonConstant.FAH, sqlBuilder)) {
            for (Row row : rows) {
                srcRecIdToVchId22.put(row.getLong("fsrcrecid"), srcRecIdToVchId.get(row.getLong("fsrcgrpid")));
            }
        }
        return srcRecIdToVchId22;
    }

    /**
     * Looks up the bill of each XLA header and appends one parameter row per bill and voucher
     * pair; a bill whose headers map to several vouchers gets one row per voucher. The de-duplication set is
     * local to each call, so the first-stage call and the second-stage call can each add a row for
     * the same bill.
     */
    private void bill_to_vch_mapping_xla(List<Object[]> params, Map<Long, Long> srcRecIdToVchId2, Long requestId,
                                         boolean isTemp) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fsrc_billid from ")
                .append((isTemp ? "t_fah_ae_headers_tmp" : "t_fah_ae_headers"))
                .append(" where ")
                .appendIn("fid", srcRecIdToVchId2.keySet().toArray());
        Set<String> usedBillIds = new HashSet<>(16);
        try (DataSet rows = FahDB.queryDataSet("save_bill_to_vch_mapping_table24", FAHCommonConstant.FAH, sqlBuilder)) {
            for (Row row : rows) {
                String billVchKey = row.getLong("fsrc_billid") + "|" + srcRecIdToVchId2.get(row.getLong("fid"));
                if (!usedBillIds.contains(billVchKey)) {
                    Object[] param = new Object[4];
                    param[0] = requestId;
                    param[1] = row.getLong("fsrc_billid");
                    param[2] = srcRecIdToVchId2.get(row.getLong("fid"));
                    param[3] = "0";
                    params.add(param);
                    usedBillIds.add(billVchKey);
                }
            }
        }
    }

    /**
     * Builds "billId|voucherId" keys from rows of type '0' already in the mapping table for the
     * request, then removes matching parameter rows. param[1] and param[2] are Longs, so their
     * text form matches the strings read back.
     */
    private void bill_to_vch_mapping_filter(List<Object[]> params, Long requestId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select btv.fsrcrecid,btv.fvchid from t_fah_MergeGrp_BtoV_Tmp btv where ")
                .append("btv.frequestId = ?", requestId)
                .append("and btv.fSrcRecIdType = '0'");
        Set<String> filter = new HashSet<>(16);
        try (DataSet rows = FahDB.queryDataSet("save_bill_to_vch_mapping_table32", FAHCommonConstant.FAH, sqlBuilder)) {
            for (Row row : rows) {
                filter.add(row.getString("fsrcrecid") + "|" + row.getString("fvchid"));
            }
        }
        params.removeIf(param -> filter.contains(param[1] + "|" + param[2]));
    }

    /**
     * Writes one link row per source record of every merged group. The row's fid is the group's
     * temp row id, srcGrpId is the group id, and srcIdType comes from the context. Full batches of
     * saveBatchSize rows go to the async executor, and the remainder is inserted on the calling
     * thread. The method waits for all async inserts before returning; for example, 12,000 ids
     * with size 5000 give two async inserts and one synchronous insert of 2000.
     */
    public void saveMergeGrpLinkTmp(@NotNull FahVchDataMergeContext dataMergedContext, int saveBatchSize) {
        if (dataMergedContext.getMergeStage() == FahVchMergeStageEnum.Direct_Convert) {
            return;
        }
        FahMergeGrpLnkTmpDTOs outputDto = new FahMergeGrpLnkTmpDTOs();
        String mergeGrpSrcIdType = dataMergedContext.getMergeGrpSrcIdType().getTypeCode();
        long requestId = dataMergedContext.getRequestId();
        int currentBatchSize = 0;
        DBPKGenHelper pks = new DBPKGenHelper(outputDto.getTableName(), saveBatchSize);
        {
            int subTaskSaveMergeLnkTmpSeq = 0;
            Map<String, List<FahBaseTaskExecutionBlockImpl<?, ?, String>>> futureListThreadMap_DB = new ConcurrentHashMap<>(8);
            for (FahVchMergedDataGrp dataGrp : dataMergedContext.getMergedDataGrps().values()) {
                // 存在多个，迭代处理
                long tmpHeaderFId = dataGrp.getOutputTempRowFId();
                long srcGrpId = dataGrp.getGrpId();
                // Source ids arrive as lists through an iterator that receives the context's
                // key-prefix builder; null or empty lists are skipped.
                for (Iterator<List<Long>> idIteator = dataGrp.getAllSrcRecIdIterator(dataMergedContext::buildDistCacheKeyPrefix); idIteator.hasNext(); ) {
                    List<Long> srcRecIds;
                    if ((srcRecIds = idIteator.next()) != null && !srcRecIds.isEmpty()) {
                        for (Long srcId : srcRecIds) {
                            outputDto.setRequestId(requestId);
                            // Each link row gets its own key from the helper, while fid ties it to
                            // the group row.
                            outputDto.setEntryId(pks.getNextId());
                            outputDto.setid(tmpHeaderFId);
                            outputDto.setSrcIdType(mergeGrpSrcIdType);
                            outputDto.setSrcGrpId(srcGrpId);
                            outputDto.setSrcRecId(srcId);
                            outputDto.moveToNextParamRow();
                            if (++currentBatchSize >= saveBatchSize) {
                                // The full DTO is handed to another thread, so a fresh DTO must
                                // replace it before the next row is written.
                                saveMergeGrpLnkTmpAsync(outputDto, subTaskSaveMergeLnkTmpSeq++, futureListThreadMap_DB, requestId);
                                // new start.
                                outputDto = new  FahMergeGrpLnkTmpDTOs();
                                currentBatchSize = 0;
                            }
                        }
                    }
                }
            }

            // The last partial batch is inserted synchronously, in its own transaction.
            if (currentBatchSize > 0) {
                doInsertExWithTransaction(outputDto, requestId);
            }

            FahBgTaskLogger taskLogger = FahTaskShareCacheFactory.getTaskLogger(requestId);
            // Blocks until every queued insert has finished, reporting through the task logger.
            FahFutureUtils.checkFutureFinish("mergeGrpLnkTmpDB", futureListThreadMap_DB, requestId, taskLogger);
        }
    }

    /**
     * Wraps a DataSet as an IQueryResultSet and passes null through.
     */
    private IQueryResultSet<DataSet, Row> wrapperResultSet(DataSet algoDataSet) {
        return (algoDataSet != null) ? (IQueryResultSet) new AlgoSetQueryResultSet(algoDataSet) : null;
    }

    /**
     * Queues an insert of one link batch on the SaveMergeGrpLnkTmpDB executor. The caller's trace
     * id is copied to the worker thread, and the task returns the worker's thread name. The block
     * is registered under the caller's thread name so that checkFutureFinish can wait for it.
     */
    protected static void saveMergeGrpLnkTmpAsync(AbstractBaseDTOCollection dto, int subTaskSaveMergeGrpLnkTmpSeq, Map<String, List<FahBaseTaskExecutionBlockImpl<?, ?, String>>> futureListThreadMap_DB, long requestId) {
        String traceId = RequestContext.get().getTraceId();

        FahBaseTaskExecutionBlockImpl<?, ?, String> future_vchLineDB = new FahBaseTaskExecutionBlockImpl<AbstractBaseDTOCollection, AbstractBaseDTOCollection, String>(subTaskSaveMergeGrpLnkTmpSeq, dto, srcData -> {
            // 开启新事务
            RequestContext.get().setTraceId(traceId);
            doInsertExWithTransaction(srcData, requestId);
            return Thread.currentThread().getName();
        });

        String mainThread = Thread.currentThread().getName();
        futureListThreadMap_DB.computeIfAbsent(mainThread, k -> new LinkedList<>()).add(future_vchLineDB);
        FahExecutorTaskTypeEnum taskTypeEnum = FahExecutorTaskTypeEnum.SaveMergeGrpLnkTmpDB;
        FahExecutorFactory.getExecutor(taskTypeEnum).execute(future_vchLineDB);
    }

    /**
     * Inserts the DTO rows in a new transaction named saveMergeGrpLnkTmp. On failure it marks
     * rollback, writes the stack trace to the class log and the task log, and rethrows so that the
     * caller or the future sees the error.
     */
    protected static int[] doInsertExWithTransaction(AbstractBaseDTOCollection dto, long requestId) {
        int[] is;
        try (TXHandle h = TX.requiresNew("saveMergeGrpLnkTmp")) {
            try {
                is = doInsertEx(dto);
            } catch (Exception insertEx) {
                h.markRollback();
                String errMsg = ExceptionUtils.getExceptionStackTraceMessage(insertEx);
                logger.error("buildEventData_saveMergeGrpLnkTmpAsync, err: {}", errMsg);
                FahTaskShareCacheFactory.getTaskLogger(requestId).addDetailEntryErr("buildEventData_saveMergeGrpLnkTmpAsync, err:" + errMsg);
                throw insertEx;
            }
        }
        return is;
    }


    /**
     * Streams the merge groups saved for one request and rule: key type "0" for header groups and
     * "1" for line groups, optionally limited to the given save batches. Rows are ordered by
     * parent group id then key hash, so rows with the same parent and hash are adjacent. Each row
     * becomes a FahVchMergedDataGrp, and next returns null after the end.
     */
    public Iterator<FahVchMergedDataGrp> loadMergeDataGrp_from_mergeTempTable(long requestId, long mergeRuleId, boolean headerOrLine, List<Integer> tempBatchIds) {
        FahMergeGrpTmpDTOs mergeTmpTabDtoBuf = new FahMergeGrpTmpDTOs();
        DTOQueryFilterBuilder sqlBuilder = new DTOQueryFilterBuilder(mergeTmpTabDtoBuf, true);
        sqlBuilder.fromTable(mergeTmpTabDtoBuf.getTableName())
                .where(FahMergeGrpTmpEnum.RequestId, "in", requestId)
                .andIn(FahMergeGrpTmpEnum.MergeRuleId, mergeRuleId)
                .andIn(FahMergeGrpTmpEnum.GrpKeyType, headerOrLine ? "0" : "1");
        if (tempBatchIds != null && !tempBatchIds.isEmpty()) {
            sqlBuilder.andIn(FahMergeGrpTmpEnum.SaveBatchNo, tempBatchIds);
        }
        sqlBuilder.orderBy(new IFahDBFieldEnum[]{FahMergeGrpTmpEnum.ParentGrpId, FahMergeGrpTmpEnum.GrpKeyHash});

        return new Iterator<FahVchMergedDataGrp>() {
            // The query runs when the iterator is created, not on the first hasNext call.
            final Iterator<FahMergeGrpTmpDTOs> rowIterator =
                    getDTOFetchQueryResultIterator(
                            new AlgoSetQueryResultSet(
                                    DB.queryDataSet("loadMergeDataGrp_from_mergeTempTable", FAHCommonConstant.FAH, sqlBuilder.getSqlBuilder())
                            ),
                            mergeTmpTabDtoBuf
                    );
            @Override
            public boolean hasNext() {
                return rowIterator.hasNext();
            }
            @Override
            public FahVchMergedDataGrp next() {
                if (hasNext()) {
                    return FahVchMergedDataGrp.buildFromMergeGrpTmpDTO(rowIterator.next());
                }
                return null;
            }
        };
    }



}
