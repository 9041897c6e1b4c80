/*
 * Copies finished voucher results for one merge request into the event tracker tables, at both
 * header and line level, and records which accounting lines belong to vouchers that need no ledger
 * push. SQL text is built by swapping the ${...} tokens for the inlined request id, the voucher
 * filter column, the push flag and a placeholder group, and the group ids are then bound as
 * positional parameters. save_VchToEvtTracker_ByGrpIds wraps each built select in an insert ...
 * select and runs the line and header inserts in one transaction. The save_NotNeedPushed_* methods
 * trace voucher lines back to accounting lines through the merge link table and store each pair in
 * the BtoV temporary table with source id type "1". Query_NotPushedXLALineAndVchId later reads
 * those rows to fill tracker lines.
 */
package kd.fi.v2.fah.dao.engine.vch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.autogen.dtos.merge.FahMergeGrpBtoVTmpDTOs;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.vchmerge.FahMergeSummaryType;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.services.vch.FahPushVoucherServiceImpl;
import kd.fi.v2.fah.sqlbuilder.dynsql.plan.FahMultiJoinSQLExecutionPlan;

/**
 * Data access object reached through one shared instance. The static builders need no instance,
 * while the save methods use doInsert inherited from FahBaseDaoImpl.
 */
public class FahEvtTrackerDaoImpl extends FahBaseDaoImpl {

    private static final Log logger = LogbackFactory.getLog(FahEvtTrackerDaoImpl.class);
    /**
     * Created when the class loads, so getInstance always returns this same object. The class
     * declares no mutable fields, so callers that share it hold no per-call state in it.
     */
    private static final FahEvtTrackerDaoImpl instance = new FahEvtTrackerDaoImpl();

    public static FahEvtTrackerDaoImpl getInstance() {
        return instance;
    }

    /**
     * Spliced in as the tracker's fsrc_systype column only for the SaveBatchId filter. Source type
     * '0' becomes '8', '1' becomes '9', and any other value passes through unchanged. The other
     * filter types copy res.fsrc_systype as stored.
     */
    private static final String EvtTracker_SysType_SQL_Segment = "" +
            "      case \n" +
            "        when res.fsrc_systype = '0' then '8' \n" +
            "        when res.fsrc_systype = '1' then '9' \n" +
            "        else res.fsrc_systype\n" +
            "      end fsrc_systype\n";

    /**
     * Same three-stage union as Select_Pushed_XLA_Header_ByGrpIds, but it returns only the
     * accounting header ids. It is chosen when selectAEHeaderIdOnly is set. Each branch carries
     * its own ${grpIds} list, so the ids are bound three times.
     */
    public static final String Select_Pushed_XLA_Header_ID_ByGrpIds =
            "select res.fid From(" +
                    "\n   select tfah.fid from t_fah_ae_headers tfah" +
                    "\n   inner join t_fah_voucher_if tfvi on tfvi.fid = tfah.fid " +
                    "\n   where tfvi.fsummarystage in ('0') and tfvi.fNeedToPushGL='${NeedToPushGL}' " +
                    "\n    and tfvi.frequestid = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}" +
                    "\n   union all" +
                    "\n   select tfah.fid from t_fah_ae_headers tfah" +
                    "\n   inner join (" +
                    "\n     select fsrcrecid from t_fah_mergegrp_lnktmp lnk1" +
                    "\n     inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid " +
                    "\n     where tfvi.fsummarystage ='1' and tfvi.fNeedToPushGL='${NeedToPushGL}' and lnk1.fRequestId = ${frequestid} " +
                    "\n    and lnk1.fsrcidtype ='0' and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}" +
                    "\n   )first_merge on first_merge.fsrcrecid = tfah.fid  " +
                    "\n   union all" +
                    "\n   select tfah.fid from t_fah_ae_headers tfah" +
                    "\n   inner join (" +
                    "\n     select lnk2.fsrcrecid from t_fah_mergegrp_lnktmp lnk2" +
                    "\n     inner join (" +
                    "\n       select fsrcrecid from t_fah_mergegrp_lnktmp lnk1" +
                    "\n       inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid " +
                    "\n       where tfvi.fsummarystage ='2' and tfvi.fNeedToPushGL='${NeedToPushGL}' and lnk1.fRequestId = ${frequestid} " +
                    "\n        and lnk1.fsrcidtype ='1' and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}" +
                    "\n     )second_merge on second_merge.fsrcrecid = lnk2.fsrcgrpid and lnk2.fsrcidtype ='0' and lnk2.fRequestId = ${frequestid}" +
                    "\n   )first_merge on first_merge.fsrcrecid = tfah.fid" +
                    "\n)";


    public static final String Select_Pushed_XLA_Header_ID_ByGrpIds_1 = "" +
            "   select tfah.fid from t_fah_ae_headers tfah" +
            "\n   inner join t_fah_voucher_if tfvi on tfvi.fid = tfah.fid " +
            "\n   where tfvi.fsummarystage in ('0') and tfvi.fNeedToPushGL='${NeedToPushGL}' " +
            "\n    and tfvi.frequestid = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}" +
            "\n";

    public static final String Select_Pushed_XLA_Header_ID_ByGrpIds_2_1 = "" +
            "select tfah.fid from t_fah_ae_headers tfah" +
            "\ninner join (" +
            "\n  select fsrcrecid from t_fah_mergegrp_lnktmp lnk1" +
            "\n  inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid " +
            "\n  where tfvi.fsummarystage ='1' and tfvi.fNeedToPushGL='${NeedToPushGL}' and lnk1.fRequestId = ${frequestid} " +
            "\n and lnk1.fsrcidtype ='0' and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}" +
            "\n)first_merge on first_merge.fsrcrecid = tfah.fid  " +
            "\n";

    public static final String Select_Pushed_XLA_Header_ID_ByGrpIds_3 = "" +
            "select tfah.fid from t_fah_ae_headers tfah" +
            "\ninner join (" +
            "\n  select lnk2.fsrcrecid from t_fah_mergegrp_lnktmp lnk2" +
            "\n  inner join (" +
            "\n    select fsrcrecid from t_fah_mergegrp_lnktmp lnk1" +
            "\n    inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid " +
            "\n    where tfvi.fsummarystage ='2' and tfvi.fNeedToPushGL='${NeedToPushGL}' and lnk1.fRequestId = ${frequestid} " +
            "\n     and lnk1.fsrcidtype ='1' and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}" +
            "\n  )second_merge on second_merge.fsrcrecid = lnk2.fsrcgrpid and lnk2.fsrcidtype ='0' and lnk2.fRequestId = ${frequestid}" +
            "\n)first_merge on first_merge.fsrcrecid = tfah.fid" +
            "\n";

    /**
     * For the chosen group ids, finds each accounting header together with the voucher it ended
     * in. Stage '0' vouchers share the header's fid. Stage '1' vouchers reach headers through one
     * link row of type '0'. Stage '2' vouchers go through a type '1' link to an intermediate group
     * and then a type '0' link to the header. The ten output columns line up with
     * Insert_VchInfo_To_EvtTracker_Segment: Final_VchId fills fgl_header_id and the constant '4'
     * fills fstatus.
     */
    public static final String Select_Pushed_XLA_Header_ByGrpIds =
            "select res.fid, res.fsrc_billtype, res.fsrc_billid, res.fxla_header_id, res.Final_VchId,\n" +
                    "       res.freverseflag, ${frequestid}, '4' as fstatus, ${src_systype}, res.fpushbatchno\n" +
                    " From(\n" +
                    "   select tfah.fid, tfah.fsrc_billtype, tfah.fsrc_billid, tfah.fid as fxla_header_id, tfah.fid Final_VchId,\n" +
                    "          tfah.freversestatus as freverseflag, tfah.fsrc_systype, tfvi.fpushbatchno\n" +
                    "   from t_fah_ae_headers tfah\n" +
                    "   inner join t_fah_voucher_if tfvi on tfvi.fid = tfah.fid \n" +
                    "   where tfvi.fsummarystage = '0' and tfvi.fNeedToPushGL='${NeedToPushGL}' \n" +
                    "    and tfvi.frequestid = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}\n" +
                    "   union all\n" +
                    "   select tfah.fid, tfah.fsrc_billtype, tfah.fsrc_billid, tfah.fid as fxla_header_id, first_merge.Final_VchId,\n" +
                    "          tfah.freversestatus as freverseflag, tfah.fsrc_systype, first_merge.fpushbatchno\n" +
                    "   from t_fah_ae_headers tfah\n" +
                    "   inner join (\n" +
                    "     select fsrcrecid, lnk1.fsrcgrpid as Final_vchId, tfvi.fpushbatchno from t_fah_mergegrp_lnktmp lnk1\n" +
                    "     inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid \n" +
                    "     where tfvi.fsummarystage ='1' and tfvi.fNeedToPushGL='${NeedToPushGL}' and lnk1.fRequestId = ${frequestid} \n" +
                    "    and lnk1.fsrcidtype ='0' and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}\n" +
                    "   )first_merge on first_merge.fsrcrecid = tfah.fid  \n" +
                    "   union all\n" +
                    "   select tfah.fid, tfah.fsrc_billtype, tfah.fsrc_billid, tfah.fid as fxla_header_id, first_merge.Final_VchId,\n" +
                    "          tfah.freversestatus as freverseflag, tfah.fsrc_systype, first_merge.fpushbatchno\n" +
                    "   from t_fah_ae_headers tfah\n" +
                    "   inner join (\n" +
                    "     select lnk2.fsrcrecid, second_merge.Final_VchId, second_merge.fpushbatchno from t_fah_mergegrp_lnktmp lnk2\n" +
                    "     inner join (\n" +
                    "       select fsrcrecid, lnk1.fsrcgrpid as Final_VchId, tfvi.fpushbatchno from t_fah_mergegrp_lnktmp lnk1\n" +
                    "       inner join t_fah_voucher_if tfvi on tfvi.fid = lnk1.fsrcgrpid \n" +
                    "       where tfvi.fsummarystage ='2' and tfvi.fNeedToPushGL='${NeedToPushGL}' and lnk1.fRequestId = ${frequestid} \n" +
                    "        and lnk1.fsrcidtype ='1' and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}\n" +
                    "     )second_merge on second_merge.fsrcrecid = lnk2.fsrcgrpid and lnk2.fsrcidtype ='0' and lnk2.fRequestId = ${frequestid}\n" +
                    "   )first_merge on first_merge.fsrcrecid = tfah.fid\n" +
                    ")res";

    public static final String Select_Pushed_XLA_Header_ByGrpIds_Grp_1 = "" +
            "select tfah.fid, tfah.fsrc_billtype, tfah.fsrc_billid, tfah.fid as fxla_header_id, tfah.fid Final_VchId,\n" +
            "       tfah.freversestatus as freverseflag, tfah.fsrc_systype, tfvi.fpushbatchno\n" +
            "from t_fah_ae_headers tfah\n" +
            "inner join t_fah_voucher_if tfvi on tfvi.fid = tfah.fid \n" +
            "  and tfvi.fsummarystage = '0' and tfvi.fNeedToPushGL='${NeedToPushGL}' \n" +
            "  and tfvi.frequestid = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}";

    public static final String Select_Pushed_XLA_Header_ByGrpIds_Grp_2 = "" +
            "SELECT tfah.fid, tfah.fsrc_billtype, tfah.fsrc_billid, tfah.fid as fxla_header_id,\n" +
            "    lnk1.fsrcgrpid as Final_VchId, tfah.freversestatus as freverseflag,\n" +
            "    tfah.fsrc_systype, tfvi.fpushbatchno\n" +
            "FROM t_fah_ae_headers tfah\n" +
            "INNER JOIN t_fah_mergegrp_lnktmp lnk1 ON lnk1.fsrcrecid = tfah.fid AND lnk1.fRequestId = ${frequestid} AND lnk1.fsrcidtype = '0'\n" +
            "INNER JOIN t_fah_voucher_if tfvi  ON tfvi.fid = lnk1.fsrcgrpid AND tfvi.fsummarystage = '1'\n" +
            "    AND tfvi.fNeedToPushGL = '${NeedToPushGL}' AND tfvi.frequestId = ${frequestid} AND tfvi.${grpIdsField} IN ${grpIds}";

    public static final String Select_Pushed_XLA_Header_ByGrpIds_Grp_3_Fields = "fid, fsrc_billtype, fsrc_billid, fxla_header_id, Final_VchId, freverseflag, fsrc_systype, fpushbatchno";

    public static final String Select_Pushed_XLA_Header_ByGrpIds_Grp_3_1 = "" +
            "SELECT tfah.fid, tfah.fsrc_billtype, tfah.fsrc_billid, tfah.fid as fxla_header_id,\n" +
            "    tfah.freversestatus as freverseflag, tfah.fsrc_systype, lnk2.fsrcgrpid\n" +
            "FROM t_fah_ae_headers tfah\n" +
            "INNER JOIN t_fah_mergegrp_lnktmp lnk2 ON lnk2.fsrcrecid = tfah.fid AND lnk2.fsrcidtype = '0' AND lnk2.fRequestId = ${frequestid}";

    public static final String Select_Pushed_XLA_Header_ByGrpIds_Grp_3_2 = "" +
            "select lnk1.fsrcgrpid as Final_VchId, tfvi.fpushbatchno, lnk1.fsrcrecid\n" +
            "from t_fah_mergegrp_lnktmp lnk1 \n" +
            "INNER JOIN t_fah_voucher_if tfvi ON tfvi.fid = lnk1.fsrcgrpid\n" +
            "    AND tfvi.fsummarystage = '2' AND tfvi.fNeedToPushGL = '${NeedToPushGL}'\n" +
            "    AND tfvi.frequestId = ${frequestid} AND tfvi.${grpIdsField} IN ${grpIds}\n" +
            "where lnk1.fsrcidtype = '1' AND lnk1.fRequestId = ${frequestid}";

    /**
     * Line-level counterpart that maps each accounting line to its final voucher and voucher
     * entry. Stage '0' entries share the line's entry id. Stage '1' entries reach lines through a
     * type '2' link. Stage '2' entries pass through a type '3' link and then a type '2' link. Its eleven columns
     * match Insert_Vch_To_EvtTracker_En_Segment, with Final_VchEntryId filling fgl_line_id.
     */
    private static final String Select_VCH_XLA_Line_ByGrpIds =
            "select tfal.fentryid as fid, tfah.fsrc_billtype, tfah.fsrc_billid, tfal.fid as fxla_header_id, \n" +
                    "       first_merge.Final_VchId, tfah.freversestatus as freverseflag, ${frequestid},\n" +
                    "       tfal.fsourceentry, tfal.fsrc_billentryid, tfal.fentryid as fxla_line_id, first_merge.Final_VchEntryId  \n" +
                    "     from t_fah_ae_lines tfal\n" +
                    "     inner join (\n" +
                    "       select tfvien.fentryId fsrcrecid, tfvien.fid Final_VchId, tfvien.fentryid Final_VchEntryId\n" +
                    "       from t_fah_voucherentry_if tfvien\n" +
                    "       inner join t_fah_voucher_if tfvi on tfvi.fid = tfvien.fid\n" +
                    "       where tfvien.fsummarystage ='0' and tfvi.fNeedToPushGL='${NeedToPushGL}'\n" +
                    "           and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds} \n" +
                    "       union all\n" +
                    "       select lnk1.fsrcrecid, tfvien.Final_VchId, tfvien.Final_VchEntryId\n" +
                    "       from t_fah_mergegrp_lnktmp lnk1\n" +
                    "       inner join (\n" +
                    "           select tfvien.fid Final_VchId, tfvien.fentryid Final_VchEntryId from t_fah_voucherentry_if tfvien\n" +
                    "           inner join t_fah_voucher_if tfvi on tfvi.fid = tfvien.fid\n" +
                    "           where tfvien.fsummarystage ='1' and tfvi.fNeedToPushGL='${NeedToPushGL}'\n" +
                    "               and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds} \n" +
                    "       )tfvien on tfvien.Final_VchEntryId = lnk1.fsrcgrpid and lnk1.fsrcidtype ='2' and lnk1.fRequestId = ${frequestid}\n" +
                    "       union all\n" +
                    "       select lnk1.fsrcrecid, second_merge.Final_VchId, second_merge.Final_VchEntryId\n" +
                    "       from t_fah_mergegrp_lnktmp lnk1\n" +
                    "       inner join (       \n" +
                    "         select tfvien.Final_VchId, lnk2.fsrcgrpid as Final_VchEntryId, fsrcrecid from t_fah_mergegrp_lnktmp lnk2\n" +
                    "         inner join (\n" +
                    "           select tfvien.fid Final_VchId, tfvien.fentryid from t_fah_voucherentry_if tfvien\n" +
                    "           inner join t_fah_voucher_if tfvi on tfvi.fid = tfvien.fid\n" +
                    "           where tfvien.fsummarystage ='2' and tfvi.fNeedToPushGL='${NeedToPushGL}' and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds} \n" +
                    "         )tfvien on tfvien.fentryid = lnk2.fsrcgrpid\n" +
                    "        where lnk2.fsrcidtype ='3' and lnk2.fRequestId = ${frequestid}\n" +
                    "       )second_merge on second_merge.fsrcrecid = lnk1.fsrcgrpid and lnk1.fsrcidtype ='2' and lnk1.fRequestId = ${frequestid}\n" +
                    "     )first_merge on first_merge.fsrcrecid = tfal.fentryid\n" +
                    "     inner join t_fah_ae_headers tfah on tfah.fid = tfal.fid ";

    private static final String Select_VCH_XLA_Line_ByGrpIds_Grp_1 = "" +
            "SELECT tfal.fentryid AS fid, tfah.fsrc_billtype, tfah.fsrc_billid, tfal.fid AS fxla_header_id, \n" +
            "    tfvien.fid AS Final_VchId, tfah.freversestatus AS freverseflag, ${frequestid},\n" +
            "    tfal.fsourceentry, tfal.fsrc_billentryid, tfal.fentryid AS fxla_line_id, tfvien.fentryid AS Final_VchEntryId\n" +
            "FROM t_fah_ae_lines tfal\n" +
            "INNER JOIN t_fah_ae_headers tfah ON tfah.fid = tfal.fid\n" +
            "INNER JOIN t_fah_voucherentry_if tfvien ON tfvien.fentryId = tfal.fentryid and tfvien.fsummarystage = '0'\n" +
            "INNER JOIN t_fah_voucher_if tfvi ON tfvi.fid = tfvien.fid \n" +
            "    AND tfvi.fNeedToPushGL = '${NeedToPushGL}'\n" +
            "    AND tfvi.frequestId = ${frequestid}\n" +
            "    AND tfvi.${grpIdsField} IN ${grpIds}";

    private static final String Select_VCH_XLA_Line_ByGrpIds_Grp_2_1 = "" +
            "select tfvien.fid Final_VchId, tfvien.fentryid Final_VchEntryId \n" +
            "from t_fah_voucherentry_if tfvien\n" +
            "inner join t_fah_voucher_if tfvi on tfvi.fid = tfvien.fid\n" +
            "  and tfvi.fNeedToPushGL='${NeedToPushGL}'\n" +
            "  and tfvi.frequestId = ${frequestid} and tfvi.${grpIdsField} in ${grpIds}\n" +
            "where tfvien.fsummarystage ='1'";

    /**
     * The first %s is the target table. The second %s is a select whose ten columns must come in
     * exactly this order, because the insert maps them by position.
     */
    private static final String Insert_VchInfo_To_EvtTracker_Segment = "" +
            "insert into %s(fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid, fstatus, fsrc_systype, fpushbatchno)(\n %s \n)";

    /**
     * Line tracker insert with eleven positional columns. Both the header-level line select and
     * Query_NotPushedXLALineAndVchId produce columns in this order.
     */
    private static final String Insert_Vch_To_EvtTracker_En_Segment = "" +
            "insert into %s(fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid, fsourceentry, fsrc_billentryid, fxla_line_id, fgl_line_id)(\n %s \n)";

    /**
     * Selects accounting lines that are listed in the BtoV temporary table for this request with
     * source id type '1', limited to the given voucher ids in fvchid. The save_NotNeedPushed_*
     * methods write exactly these rows. The voucher line column is the constant 0, so tracker
     * lines built from this query carry 0 as fgl_line_id.
     */
    static final String Query_NotPushedXLALineAndVchId =
            "select tfal.fentryid as fid, tfah.fsrc_billtype, tfah.fsrc_billid, tfal.fid as fxla_header_id, \n" +
                    "       tmp.fvchId, tfah.freversestatus as freverseflag, tmp.frequestid,\n" +
                    "       tfal.fsourceentry, tfal.fsrc_billentryid, tfal.fentryid as fxla_line_id, 0 vhc_line_id\n" +
                    "from t_fah_ae_lines tfal\n" +
                    "  inner join t_fah_MergeGrp_BtoV_Tmp tmp on tmp.frequestid = ${frequestid} and tmp.fsrcRecId = tfal.fentryid and tmp.fsrcRecIdType='1' and fvchid in %s\n" +
                    "  inner join t_fah_ae_headers tfah on tfah.fid = tfal.fid";

    /**
     * Shortcut that always passes forceQueryNeedPushVch as false. As a result, a SaveBatchId query
     * matches only vouchers whose fNeedToPushGL is '0'.
     */
    public static PairTuple<String, List<Object>> build_select_Vch_XLA_Header_sql(long mergeTask_RequestId, Collection<Integer> grpIds,
                                                                                  boolean headerOrLine, boolean selectAEHeaderIdOnly,
                                                                                  FahPushVoucherServiceImpl.FilterIDFieldTypeEnum selectType) {

        return build_select_Vch_XLA_Header_Line_sql(mergeTask_RequestId, grpIds, headerOrLine, selectAEHeaderIdOnly,
                Boolean.FALSE, selectType);

    }

    /**
     * Returns the SQL text with every token filled, paired with its positional parameters. It
     * returns null when grpIds is null or empty, or when selectType is none of the three handled
     * values. headerOrLine picks the header template or the line template, and
     * selectAEHeaderIdOnly matters only for headers.
     */
    public static PairTuple<String, List<Object>> build_select_Vch_XLA_Header_Line_sql(long mergeTask_RequestId, Collection<Integer> grpIds,
                                                                                       boolean headerOrLine, boolean selectAEHeaderIdOnly,
                                                                                       boolean forceQueryNeedPushVch,
                                                                                       FahPushVoucherServiceImpl.FilterIDFieldTypeEnum selectType) {

        if (grpIds == null || grpIds.isEmpty()) return null;

        // One placeholder per group id. The same string is pasted into every branch of the
        // template, so all branches filter on the same ids.
        String grpIdStr = QFilterBuilder.buildSQLParamHolder(grpIds.size());

        String selectTracker_Sql;
        if (headerOrLine)
            selectTracker_Sql = selectAEHeaderIdOnly ? Select_Pushed_XLA_Header_ID_ByGrpIds :
                    Select_Pushed_XLA_Header_ByGrpIds;
        else
            selectTracker_Sql = Select_VCH_XLA_Line_ByGrpIds;

        // The request id is a long, so it is inlined as plain digits rather than bound. Only the
        // group ids travel as parameters.
        selectTracker_Sql = selectTracker_Sql.replace("${frequestid}", String.valueOf(mergeTask_RequestId))
                .replace("${grpIds}", grpIdStr);


        // selectType decides which voucher column the ids are matched against and which
        // fNeedToPushGL value is required. For example, SaveBatchId with forceQueryNeedPushVch
        // false gives fSaveBatchNo and '0', while PushGrpId gives fPushBatchNo and '1'. The line
        // template has no ${src_systype}, so that replacement changes nothing there.
        switch (selectType) {

            case PushGrpId:
                selectTracker_Sql = selectTracker_Sql
                        .replace("${grpIdsField}", "fPushBatchNo")
                        .replace("${src_systype}", "res.fsrc_systype")
                        .replace("${NeedToPushGL}", "1");
                break;
            // This is the only case that maps source system types through
            // EvtTracker_SysType_SQL_Segment, and the only case that lets the caller choose the
            // push flag.
            case SaveBatchId:
                selectTracker_Sql = selectTracker_Sql
                        .replace("${grpIdsField}", "fSaveBatchNo")
                        .replace("${src_systype}", EvtTracker_SysType_SQL_Segment)
                        .replace("${NeedToPushGL}", forceQueryNeedPushVch ? "1" : "0");
                break;
            // Matches on the voucher's own fid, so the ids passed here are voucher ids rather than
            // batch numbers.
            case SrcRecId:
                selectTracker_Sql = selectTracker_Sql
                        .replace("${grpIdsField}", "fid")
                        .replace("${src_systype}", "res.fsrc_systype")
                        .replace("${NeedToPushGL}", "1");
                break;
            default:
                return null;
        }

        // The grpIds placeholder appears three times in each query
        List<Object> sqlParams = new ArrayList<>(grpIds.size() * 3);
        // Binding is positional, so the three copies must follow the template order. With grpIds
        // [5, 7] the list becomes [5, 7, 5, 7, 5, 7].
        sqlParams.addAll(grpIds);
        sqlParams.addAll(grpIds);
        sqlParams.addAll(grpIds);

        return new PairTuple<>(selectTracker_Sql, sqlParams);

    }

    public static FahMultiJoinSQLExecutionPlan build_select_Vch_XLA_Header_Line_sql2(long mergeTask_RequestId, Collection<Integer> grpIds,
                                                                                       boolean headerOrLine, boolean selectAEHeaderIdOnly,
                                                                                       boolean forceQueryNeedPushVch,
                                                                                       FahPushVoucherServiceImpl.FilterIDFieldTypeEnum selectType) {

        if (grpIds == null || grpIds.isEmpty()) return null;

        String grpIdStr = QFilterBuilder.buildSQLParamHolder(grpIds.size());

        String selectTracker_Sql;
        if (headerOrLine)
            selectTracker_Sql = selectAEHeaderIdOnly ? Select_Pushed_XLA_Header_ID_ByGrpIds :
                    Select_Pushed_XLA_Header_ByGrpIds;
        else
            selectTracker_Sql = Select_VCH_XLA_Line_ByGrpIds;

        selectTracker_Sql = selectTracker_Sql.replace("${frequestid}", String.valueOf(mergeTask_RequestId))
                .replace("${grpIds}", grpIdStr);


        switch (selectType) {

            case PushGrpId:
                selectTracker_Sql = selectTracker_Sql
                        .replace("${grpIdsField}", "fPushBatchNo")
                        .replace("${src_systype}", "res.fsrc_systype")
                        .replace("${NeedToPushGL}", "1");
                break;
            case SaveBatchId:
                selectTracker_Sql = selectTracker_Sql
                        .replace("${grpIdsField}", "fSaveBatchNo")
                        .replace("${src_systype}", EvtTracker_SysType_SQL_Segment)
                        .replace("${NeedToPushGL}", forceQueryNeedPushVch ? "1" : "0");
                break;
            case SrcRecId:
                selectTracker_Sql = selectTracker_Sql
                        .replace("${grpIdsField}", "fid")
                        .replace("${src_systype}", "res.fsrc_systype")
                        .replace("${NeedToPushGL}", "1");
                break;
            default:
                return null;
        }

        return null;
    }

    public static FahMultiJoinSQLExecutionPlan build_select_Vch_XLA_Header_sql2(long mergeTask_RequestId, Collection<Integer> grpIds,
                                                                                  boolean headerOrLine, boolean selectAEHeaderIdOnly,
                                                                                  FahPushVoucherServiceImpl.FilterIDFieldTypeEnum selectType) {

        return build_select_Vch_XLA_Header_Line_sql2(mergeTask_RequestId, grpIds, headerOrLine, selectAEHeaderIdOnly,
                Boolean.FALSE, selectType);

    }

    /**
     * Copies header and line tracker rows for the given group ids. With useTempTable, the target
     * tables and the accounting header and line sources are all switched to their _tmp tables.
     * Returns false only when grpIds is null or empty.
     */
    public boolean save_VchToEvtTracker_ByGrpIds
            (long mergeTask_RequestId, Collection grpIds, boolean useTempTable, boolean forceQueryNeedPushVch,
             FahPushVoucherServiceImpl.FilterIDFieldTypeEnum selectType) {

        if (grpIds == null || grpIds.isEmpty()) return Boolean.FALSE;

        // Full header columns rather than ids only, built with the same filter as the line rows so
        // that both describe the same vouchers.
        PairTuple<String, List<Object>> headerSqlResult =
                build_select_Vch_XLA_Header_Line_sql(mergeTask_RequestId, grpIds,
                        Boolean.TRUE, Boolean.FALSE, forceQueryNeedPushVch, selectType);

        PairTuple<String, List<Object>> lineSqlResult =
                build_select_Vch_XLA_Header_Line_sql(mergeTask_RequestId, grpIds,
                        Boolean.FALSE, Boolean.FALSE, forceQueryNeedPushVch, selectType);

        // Insert into tracker table
        String copyHeaderTracker_Sql = null;
        // A null result means selectType was not one of the handled values, and the header insert
        // is then skipped.
        if (headerSqlResult != null) {
            copyHeaderTracker_Sql = String.format(Insert_VchInfo_To_EvtTracker_Segment,
                    useTempTable ? "t_fah_evt_tracker_tmp" : "t_fah_evt_tracker",
                    // select sql
                    headerSqlResult.getKey());
            // The header or line table has tmp table mapping support
            copyHeaderTracker_Sql = useTempTable ?
                    copyHeaderTracker_Sql.replace("t_fah_ae_headers", "t_fah_ae_headers_tmp") :
                    copyHeaderTracker_Sql;
            // Each template names only one of the two accounting tables, so one of the two
            // replacements changes nothing. The tracker table names do not contain either
            // substring, so the target table is left as formatted.
            copyHeaderTracker_Sql = useTempTable ?
                    copyHeaderTracker_Sql.replace("t_fah_ae_lines", "t_fah_ae_lines_tmp") :
                    copyHeaderTracker_Sql;
        }

        String copyLineTracker_Sql = null;
        // Same wrapping and table switching as the header insert, but aimed at the line tracker
        // table.
        if (lineSqlResult != null) {
            copyLineTracker_Sql = String.format(Insert_Vch_To_EvtTracker_En_Segment,
                    useTempTable ? "t_fah_evt_tracker_en_tmp" : "t_fah_evt_tracker_en",
                    // select sql
                    lineSqlResult.getKey());
            // The header or line table has tmp table mapping support
            copyLineTracker_Sql = useTempTable ?
                    copyLineTracker_Sql.replace("t_fah_ae_headers", "t_fah_ae_headers_tmp") :
                    copyLineTracker_Sql;
            copyLineTracker_Sql = useTempTable ?
                    copyLineTracker_Sql.replace("t_fah_ae_lines", "t_fah_ae_lines_tmp") :
                    copyLineTracker_Sql;
        }

        // Both inserts run under one TX.required handle, with the line records written before the
        // header records.
        try (TXHandle h = TX.required()) {

            // Insert line records first.
            if (lineSqlResult != null) {
                // The parameters are the group id list from the builder, repeated three times.
                DB.execute(FAHCommonConstant.FAH, copyLineTracker_Sql, lineSqlResult.getValue().toArray());
            }

            // Then insert header records.
            if (headerSqlResult != null) {
                DB.execute(FAHCommonConstant.FAH, copyHeaderTracker_Sql, headerSqlResult.getValue().toArray());
            }
        }

        // Reached whenever grpIds is non-empty, whether or not either builder produced SQL.
        return Boolean.TRUE;
    }


    /**
     * Passing true selects vouchers by push batch number with push flag '1'. Passing false selects
     * by save batch number with push flag '0', because forceQueryNeedPushVch is passed as false.
     */
    public boolean save_VchToEvtTracker_ByGrpIds
            (long mergeTask_RequestId, Collection<Integer> grpIds, boolean needPushGLVouchers, boolean useTempTable) {

        FahPushVoucherServiceImpl.FilterIDFieldTypeEnum selectType = needPushGLVouchers ?
                FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId :
                FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.SaveBatchId;

        return save_VchToEvtTracker_ByGrpIds (mergeTask_RequestId, grpIds, useTempTable, Boolean.FALSE,
                selectType);
    }

    /**
     * Writes tracker lines for accounting lines whose voucher needs no ledger push, reading the
     * pairs that were stored earlier in the BtoV temporary table. Returns false for a null or
     * empty id list and true otherwise.
     */
    public boolean save_NotPushedXLALineEvtTracker_ByVchIds(long mergeTask_RequestId, Collection<?> vchIds,
                                                            boolean useTempTable) {
        if (vchIds == null || vchIds.isEmpty()) return Boolean.FALSE;
        // Formatting first fills %s with one placeholder per voucher id. The request id is then
        // inlined, so vchIds are the only bound parameters.
        String selectSegment = String.format(Query_NotPushedXLALineAndVchId, QFilterBuilder.buildSQLParamHolder(vchIds.size()))
                .replace("${frequestid}", String.valueOf(mergeTask_RequestId));

        // The whole select becomes the source of an insert into the line tracker table or its _tmp
        // twin.
        String sql = String.format(Insert_Vch_To_EvtTracker_En_Segment,
                useTempTable ? "t_fah_evt_tracker_en_tmp" : "t_fah_evt_tracker_en",
                selectSegment);
        sql = useTempTable ?
                sql.replace("t_fah_ae_headers", "t_fah_ae_headers_tmp").replace("t_fah_ae_lines", "t_fah_ae_lines_tmp") :
                sql;

        try (TXHandle h = TX.required()) {
            DB.execute(FAHCommonConstant.FAH, sql, vchIds.toArray());
        }

        return Boolean.TRUE;
    }


    /**
     * Counts, per save batch, the vouchers that need no ledger push under one request. Vouchers
     * whose source bill is recorded as failed for the same request are left out. The request id is
     * bound to both ? marks.
     */
    private static final String Select_NotNeedPushed_XLA_Header_Grps = "" +
            "select tfvi.fsavebatchno, count(1) from t_fah_voucher_if tfvi  " +
            "\nwhere tfvi.fneedtopushgl ='0' and tfvi.frequestid = ? and not exists(" +
            "\n  select 1 from t_fah_task_fail_bills fail where fail.frequestid = ? and fail.fSrcBillId = tfvi.fsourcebillid " +
            "\n) group by fsavebatchno";

    /**
     * Each pair holds a save batch number and its voucher count. An empty list means no such batch
     * exists.
     */
    public List<PairTuple<Integer, Integer>> get_NotNeedPushed_XLA_Header_Grps(long mergeTask_RequestId) {

        List<PairTuple<Integer, Integer>> result = new LinkedList<>();

        try (DataSet dataSet =
                     DB.queryDataSet("FAH|get_NotNeedPushed_XLA_Header_Grps", FAHCommonConstant.FAH,
                             Select_NotNeedPushed_XLA_Header_Grps, new Object[]{mergeTask_RequestId, mergeTask_RequestId})) {

            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Column 0 is fsavebatchno and column 1 is the count(1) value.
                result.add(new PairTuple<>(row.getInteger(0), row.getInteger(1)));
            }
        }

        return result;
    }

    /**
     * Dispatches on the line summary type. A null type, an empty map, or any type other than
     * single or second merge saves nothing and returns 0. The map is keyed by voucher id, with
     * that voucher's line ids as the value.
     */
    public int save_NotNeedPushed_VchToXLALine_Grps(long mergeTask_RequestId, FahMergeSummaryType lineSumType,
                                                    Map<Long, List<Long>> skippedVchLines) {

        if (lineSumType == null || skippedVchLines == null || skippedVchLines.isEmpty()) return 0;

        switch (lineSumType) {

            case Single_Merge_Rec:

                return save_NotNeedPushed_VchToXLALine_SingleMerge(mergeTask_RequestId, skippedVchLines);

            case Second_Merge_Rec:

                return save_NotNeedPushed_VchToXLALine_SecondMerge(mergeTask_RequestId, skippedVchLines);

            default:

                return 0;
        }
    }

    /**
     * Single merge needs only one link hop, so all vouchers go through the multi-voucher query at
     * once.
     */
    public int save_NotNeedPushed_VchToXLALine_SingleMerge(long mergeTask_RequestId, Map<Long, List<Long>> skippedVchLines) {

        if (skippedVchLines == null || skippedVchLines.isEmpty()) return 0;

        return save_NotNeedPushed_VchToXLALine_multiVch(mergeTask_RequestId, skippedVchLines,
                FahMergeSummaryType.Single_Merge_Rec);
    }

    /**
     * Returns the total number of BtoV rows written across every query below.
     */
    public int save_NotNeedPushed_VchToXLALine_SecondMerge(long mergeTask_RequestId, Map<Long, List<Long>> skippedVchLines) {

        // Threshold read from the optimizer settings. A voucher whose line list is longer than
        // this gets its own query.
        int MaxQuerySize = FahOptimizeControlPanel.getOrmDirectQueryBatchSize();
        int totalSaveCnt = 0;
        Map<Long, List<Long>> remainingVchLines = new HashMap<>(skippedVchLines.size() * 2);

        // For example, with a threshold of 1000, a voucher with 1500 lines goes to the
        // single-voucher path here. A voucher with 800 lines, or with an empty list, is left for
        // the combined query below.
        for (Map.Entry<Long, List<Long>> en : skippedVchLines.entrySet()) {
            if (en.getValue() == null || en.getValue().isEmpty() ||
                    en.getValue().size() <= MaxQuerySize) {
                remainingVchLines.put(en.getKey(), en.getValue());
                continue;
            }

            // A voucher with more lines than the batch size is queried on its own.
            totalSaveCnt += save_NotNeedPushed_VchToXLALine_SecondMerge_singleVch(mergeTask_RequestId, en.getKey(), en.getValue());

        }

        // Then query the lines of the remaining vouchers together.
        totalSaveCnt += save_NotNeedPushed_VchToXLALine_multiVch(mergeTask_RequestId, remainingVchLines,
                FahMergeSummaryType.Second_Merge_Rec);

        return totalSaveCnt;
    }

    /**
     * Returns accounting line ids reached in two hops. A type '3' link leads from one of the
     * listed voucher lines to an intermediate group, then a type '2' link leads from that group to
     * the accounting line. The voucher id is not selected because the caller already knows it.
     */
    static final String Query_SecondMerge_VchToXLALine_SQL_SingleVch = "" +
            "select firstLnk.fsrcrecid xla_line_id from t_fah_MergeGrp_LnkTmp firstLnk\n" +
            "where firstLnk.fRequestId = ${frequestid} and firstLnk.fSrcIdType ='2'\n" +
            "  and exists(\n" +
            "    select 1 from t_fah_MergeGrp_LnkTmp secondLnk\n" +
            "    where secondLnk.fsrcgrpid in %s\n" +
            "      and secondLnk.fRequestId = ${frequestid} and secondLnk.fSrcIdType ='3' \n" +
            "      and secondLnk.fsrcrecid = firstLnk.fsrcgrpid\n" +
            "  )";

    /**
     * Stores every accounting line reached from one voucher's lines as a BtoV row under that
     * voucher id. Returns how many rows were buffered.
     */
    public int save_NotNeedPushed_VchToXLALine_SecondMerge_singleVch(long mergeTask_RequestId, long vchId,
                                                                     List<Long> skippedVchLines) {

        FahMergeGrpBtoVTmpDTOs dtos = new FahMergeGrpBtoVTmpDTOs();

        dtos.setAutoPKFunction(Boolean.FALSE);

        // The placeholder group is sized to this voucher's full line list, and those line ids are
        // the only bound values.
        String sql = String.format(Query_SecondMerge_VchToXLALine_SQL_SingleVch,
                QFilterBuilder.buildSQLParamHolder(skippedVchLines.size())).
                replace("${frequestid}", String.valueOf(mergeTask_RequestId));

        try (DataSet dataSet =
                     DB.queryDataSet("FAH|FahEvtTrackerDaoImpl|save_NotNeedPushed_VchToXLALine_SecondMerge_singleVch",
                             FAHCommonConstant.FAH, sql, skippedVchLines.toArray())) {

            while (dataSet.hasNext()) {

                // A new row must be opened before its fields are set. Every buffered row repeats
                // the same request id and voucher id.
                dtos.moveToNextParamRow();
                dtos.setRequestId(mergeTask_RequestId);
                dtos.setVchID(vchId);
                dtos.setSrcRecId(dataSet.next().getLong(0));
                // Rows with type "1" are the ones Query_NotPushedXLALineAndVchId joins to
                // accounting lines.
                dtos.setSrcRecIdType("1");
            }
        }

        // Save to merge group btov tmp, will be used when push voucher info to evt tracker.
        try (TXHandle tx = TX.required()) {
            // doInsert comes from FahBaseDaoImpl. It runs after the result set is closed, under
            // its own TX.required handle.
            doInsert(dtos);
        }

        // Counts the rows buffered in the DTO, which is 0 when the query found nothing.
        return dtos.getTotalRowCnt();
    }

    /**
     * One hop: type '2' links whose group id is a listed voucher line give the accounting lines
     * merged into it. The voucher line id is returned so the caller can find the voucher.
     */
    static final String Query_SingleMerge_VchToXLALine_SQL = "" +
            "select firstLnk.fsrcgrpid vch_line_id, firstLnk.fsrcrecid xla_line_id from t_fah_MergeGrp_LnkTmp firstLnk\n" +
            "where firstLnk.fRequestId = ${frequestid} and firstLnk.fSrcIdType ='2'\n" +
            "  and firstLnk.fsrcgrpid in %s";

    /**
     * Two hops for second merge. secondLnk (type '3') leads from a listed voucher line to an
     * intermediate record, and firstLnk (type '2') leads from that record to the accounting line.
     * Column 0 is the voucher line id and column 1 the accounting line id, the same layout as the
     * single-merge query.
     */
    static final String Query_SecondMerge_VchToXLALine_SQL_MultiVch = "" +
            "select secondLnk.fsrcgrpid vch_line_id, firstLnk.fsrcrecid xla_line_id from t_fah_MergeGrp_LnkTmp firstLnk\n" +
            " inner join t_fah_MergeGrp_LnkTmp secondLnk\n" +
            "   on secondLnk.fsrcrecid = firstLnk.fsrcgrpid and secondLnk.fsrcgrpid in %s\n" +
            " where firstLnk.fRequestId = ${frequestid} and secondLnk.fRequestId = ${frequestid} \n" +
            "   and secondLnk.fSrcIdType ='3' and firstLnk.fSrcIdType ='2'";

    /**
     * Resolves the lines of all vouchers in one query, choosing the single-merge or second-merge
     * query by lineSumType. Writes one BtoV row for each accounting line found. Returns the number
     * of rows buffered, or 0 for a null or empty map.
     */
    public int save_NotNeedPushed_VchToXLALine_multiVch(long mergeTask_RequestId, Map<Long, List<Long>> skippedVchLines,
                                                        FahMergeSummaryType lineSumType) {

        if (skippedVchLines == null || skippedVchLines.isEmpty()) return 0;

        // Vch line id to vch header id map
        Map<Long, Long> vchLineTovchHeaderMap = new HashMap<>(skippedVchLines.size() * 2);
        // Inverts the map so that each result row's voucher line id leads back to its voucher. For
        // example, {10: [101, 102], 11: [103]} gives 101→10, 102→10 and 103→11. A line id listed
        // under two vouchers keeps the last one seen.
        for (Map.Entry<Long, List<Long>> en : skippedVchLines.entrySet()) {
            long vchId = en.getKey();
            if ((en.getValue() == null || en.getValue().isEmpty())) continue;
            for (Long vchLineId : en.getValue()) {
                vchLineTovchHeaderMap.put(vchLineId, vchId);
            }
        }

        FahMergeGrpBtoVTmpDTOs dtos = new FahMergeGrpBtoVTmpDTOs();

        dtos.setAutoPKFunction(Boolean.FALSE);

        // Any type other than Single_Merge_Rec uses the second-merge query. The placeholder count
        // is the number of distinct line ids, which matches keySet().toArray() as the bound
        // values.
        String sql = String.format(lineSumType == FahMergeSummaryType.Single_Merge_Rec ?
                        Query_SingleMerge_VchToXLALine_SQL :
                        Query_SecondMerge_VchToXLALine_SQL_MultiVch,
                QFilterBuilder.buildSQLParamHolder(vchLineTovchHeaderMap.size())).
                replace("${frequestid}", String.valueOf(mergeTask_RequestId));

        try (DataSet dataSet =
                     DB.queryDataSet("FAH|FahEvtTrackerDaoImpl|save_NotNeedPushed_VchToXLALine_SecondMerge_multiVch",
                             FAHCommonConstant.FAH, sql, vchLineTovchHeaderMap.keySet().toArray())) {

            while (dataSet.hasNext()) {

                Row row = dataSet.next();
                // The query returns only line ids from the bound list, so the lookup finds an
                // entry. Column 0 is the voucher line id in both queries.
                long vchId = vchLineTovchHeaderMap.get(row.getLong(0));

                dtos.moveToNextParamRow();
                dtos.setRequestId(mergeTask_RequestId);
                dtos.setVchID(vchId);
                dtos.setSrcRecId(row.getLong(1));
                // Type "1" matches the filter that Query_NotPushedXLALineAndVchId applies when it
                // later copies these pairs into tracker lines.
                dtos.setSrcRecIdType("1");
            }
        }

        // Save to merge group tmp, will be used when push voucher info to evt tracker.
        try (TXHandle tx = TX.required()) {
            doInsert(dtos);
        }

        // Number of BtoV rows buffered for insert, which is 0 when no link row matched.
        return dtos.getTotalRowCnt();
    }

}
