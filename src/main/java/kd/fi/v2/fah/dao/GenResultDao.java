/*
 * Reads back the outcome of a document-generation request for display. It covers the task-level
 * counters from t_fah_request_task, per-message-code failure and skip tallies, and the bill rows
 * behind each code, either whole or paged with a matching count. It also returns status '4' event
 * headers tied to source bills. Every method is a static, stateless query keyed by a request id:
 * it builds SQL with SqlBuilder, runs it on the FAHCommonConstant.AI route and copies rows into
 * maps, sets or lists under fixed string keys the caller reads back. A caller typically takes the
 * statistic and code tallies first, then drills into one code with the detail or paged methods.
 * Only getMultiRequestEvent differs: it resolves event ids in SQL and then loads their org through
 * the ORM.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;

public class GenResultDao {

    /**
     * 获取生单结果的基本统计信息
     *
     * @param requestId
     */
    public static Map<String, Object> getStatistic(Long requestId){
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("SELECT ftaskno,fcreatorid,fExcuteStartTime,fExcuteEndTime,frequestbillcnt,ffailbillcnt,fnogenevtcnt,fmsg_tag,fstatus,fbuildBizDimGrpTaskStatus");
        sqlBuilder.append("FROM t_fah_request_task");
        sqlBuilder.append(" where fid=?", requestId);
        Map<String, Object> data = new HashMap<>(16);
        // Only the first row is read, since fid picks a single task; when no task has this id the
        // map is returned empty rather than null, so callers must expect missing keys.
        try (DataSet dataSet = DB.queryDataSet("GenResultDao.getStatistic()", FAHCommonConstant.AI, sqlBuilder)) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                //执行人
                data.put("creater", row.getLong("fcreatorid"));
                //开始时间
                data.put("starttime", row.getDate("fExcuteStartTime"));
                //结束时间
                data.put("endtime", row.getDate("fExcuteEndTime"));
                //单据总数
                int count = row.getInteger("frequestbillcnt");
                //失败数量
                int failcount = row.getInteger("ffailbillcnt");
                // successcount is derived, not stored: with 10 requested bills and 3 failures,
                // count is 10, failcount 3 and successcount 7.
                data.put("count", count);
                //成功数量
                data.put("successcount", count - failcount);
                //失败数量
                data.put("failcount", failcount);
                // nogenevtcnt is passed through as is and takes no part in the success and failure
                // arithmetic above.
                data.put("nogenevtcnt", row.getInteger("fnogenevtcnt"));
                // 该标记用于在任务退出后原因会被记录在该字段
                data.put("exception", row.getString("fmsg_tag"));
                data.put("status", row.getString("fstatus"));
                data.put("buildBizDimGrpTaskStatus", row.getString("fbuildBizDimGrpTaskStatus"));
                data.put("taskno", row.getString("ftaskno"));
            }
        }
        return data;
    }

    /**
     * 获取失败原因
     *
     * @param requestId
     * @param billId    单据id
     */
    public static List<Map<String, Object>> getFailureReason(Long requestId, Long billId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Two grouped tallies are joined by UNION: the first counts distinct (bill type, source
        // bill, code) rows in the fail table for the request, the second does the same for skip
        // rows joined to the request's batch. Because rows are made distinct before counting, a
        // bill recorded several times with one code counts once for that code.
        sqlBuilder.append("SELECT fmsg_code,count(fmsg_code) errorcount  FROM (  ");
        sqlBuilder.append("SELECT  DISTINCT fbilltype ,fsrcbillid ,fmsg_code FROM t_fah_task_fail_bills");
        sqlBuilder.append(" where frequestid = ? ", requestId);
        // A null or zero billId means no bill filter, so the tallies cover the whole request; any
        // other value narrows this half to that one source bill.
        if (null != billId && 0 != billId) {
            sqlBuilder.append(" and fsrcbillid = ? ", billId);
        }
        sqlBuilder.append(" ) AS fail").append("GROUP BY fmsg_code");
        sqlBuilder.append("union SELECT  fmsg_code,count(fmsg_code) errorcount FROM (");
        sqlBuilder.append("SELECT DISTINCT batch.fbilltype ,en.fsrcbillid, en.fmsg_code fmsg_code FROM t_fah_task_skip_bills en ");
        sqlBuilder.append(" inner join  t_fah_task_batch batch on batch.frequestid =en.frequestid where batch.frequestid = ?", requestId);
        // The same null-or-zero rule narrows the skip half, so both halves always cover the same
        // bills.
        if (null != billId && 0 != billId) {
            sqlBuilder.append(" and en.fsrcbillid = ? ", billId);
        }
        // Skip rows whose code is the string '0' are left out of the tally; the fail half has no
        // such condition.
        sqlBuilder.append(" and en.fmsg_code <> '0'");
        // ORDER BY sorts the combined result, so codes from both tables come back in one sequence
        // ordered as strings.
        sqlBuilder.append(") AS fail GROUP BY fmsg_code ").append("ORDER BY fmsg_code");

        // Each entry holds fmsg_code and errorcount; list order follows the query's ORDER BY.
        List<Map<String, Object>> data = new LinkedList<>();
        try (DataSet dataSet = DB.queryDataSet("GenResultDao.getFailureReason", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Map<String, Object> rowData = new HashMap<>(2);
                rowData.put("fmsg_code", row.getString("fmsg_code"));
                rowData.put("errorcount", row.getInteger("errorcount"));
                data.add(rowData);
            }
        }
        return data;
    }

    /**
     * 获取跳过原因明细
     *
     * @param code
     * @param requestId
     * @param billId        单据id
     */
    public static List<Map<String, Object>> getSkipMsg(String code, Long requestId, Long billId) {
        // Returns one map per skip row matching the code and request, with no DISTINCT, so a bill
        // skipped several times appears several times; billId follows the same
        // null-or-zero-means-all rule as getFailureReason.
        SqlBuilder sql = new SqlBuilder();
        sql.append("SELECT en.fsrcbillid fbillid,en.fbilltype fbilltype,en.fsrcbillno fbillno,en.fmsg fmsg  FROM t_fah_task_skip_bills en");
        sql.append("WHERE en.fmsg_code = ? ", code).append("AND en.frequestid = ? ", requestId);
        if (null != billId && 0 != billId) {
            sql.append(" and en.fsrcbillid = ? ", billId);
        }

        List<Map<String, Object>> data = new LinkedList<>();
        try (DataSet dataSet = DB.queryDataSet("GenResultDao.getSkipMsg", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Map<String, Object> rowData = new HashMap<>(4);
                rowData.put("billno", row.getString("fbillno"));
                rowData.put("billtype", row.getString("fbilltype"));
                rowData.put("msg", row.getString("fmsg"));
                // billid is read as a String here, while getDataByRequestId reads the same column
                // as a Long, so map consumers see different value types.
                rowData.put("billid", row.getString("fbillid"));
                data.add(rowData);
            }
        }
        return data;
    }

    /**
     * 获取失败原因明细
     *
     * @param code
     * @param requestId
     * @param billId        单据id
     */
    public static List<Map<String, Object>> getFailMsg(String code, Long requestId, Long billId) {
        // Works like getSkipMsg but on the fail table, and also returns dispatchrule, taken from
        // fdispatchid as a Long.
        SqlBuilder sql = new SqlBuilder();
        sql.append("SELECT fail.fsrcbillid fsrcbillid,fail.fbilltype fbilltype,fail.fdispatchid fdispatchid,fail.fmsg fmsg,fail.fsrcbillno fbillno FROM  t_fah_task_fail_bills fail");
        sql.append("WHERE fail.fmsg_code = ? ", code).append("AND fail.frequestid = ? ", requestId);
        if (null != billId && 0 != billId) {
            sql.append(" and fail.fsrcbillid = ? ", billId);
        }

        List<Map<String, Object>> data = new LinkedList<>();
        try (DataSet dataSet = DB.queryDataSet("GenResultDao.getFailMsg", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Map<String, Object> rowData = new HashMap<>(4);
                rowData.put("billno", row.getString("fbillno"));
                rowData.put("billtype", row.getString("fbilltype"));
                rowData.put("dispatchrule", row.getLong("fdispatchid"));
                rowData.put("msg", row.getString("fmsg"));
                rowData.put("billid", row.getString("fsrcbillid"));
                data.add(rowData);
            }
        }
        return data;
    }


    /**
     * 根据请求id获取成功事件id
     *
     * @param billId
     * @param billtype
     * @param requestId
     */

    public static Set<Long> getEventByRequestId(Long billId, String billtype, Long requestId) {
        // Collects ids of event headers made for one source bill within the request and having
        // fstatus '4'; an empty set comes back when none match.
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fid from t_fah_event_header");
        sql.append("where fsrc_billtype = ?", billtype);
        sql.append("and fsrc_billid = ?", billId);
        sql.append("and frequestid = ?", requestId);
        sql.append("and fstatus = ?", "4");
        Set<Long> eventIds = new HashSet<>(16);
        try (DataSet dataSet = DB.queryDataSet("GenResultDao.getEventByRequestId", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                eventIds.add(row.getLong("fid"));
            }
        }
        return eventIds;
    }

    /**
     * 分页获取跳过或失败的单据数据
     *
     * @param isSkip
     * @param msgCode
     * @param requestId
     * @param startIndex
     * @param length
     */
    public static List<Map<String, Object>> getDataByRequestId(boolean isSkip, String msgCode, Long requestId, int startIndex, int length) {
        // isSkip picks the skip or fail table; the skip branch selects null as fDispatch so both
        // branches yield the same columns and the copy loop below serves either.
        SqlBuilder sql = new SqlBuilder();
        if (isSkip) {
            sql.append("SELECT fBillType,fSrcBillId,fSrcBillNo,null as fDispatch,fMsg,fMsg_Code,fSrcBillId ");
            sql.append("from t_fah_task_skip_bills where fRequestId=?", requestId);
            sql.append("and fmsg_code=?", msgCode);
        } else {
            sql.append("SELECT fail.fBillType fBillType,fail.fSrcBillId fSrcBillId,fail.fSrcBillNo fSrcBillNo,fail.fDispatchId fdispatch");
            sql.append(",fail.fMsg fMsg,fail.fMsg_Code fMsg_Code,fail.fSrcBillId fSrcBillId from t_fah_task_fail_bills fail ");
            sql.append(" where fail.fRequestId=?", requestId);
            sql.append("and fail.fmsg_code=?", msgCode);
        }
        List<Map<String, Object>> data = new LinkedList<>();
        // limit(startIndex, length) pages the result set, taking up to length rows from
        // startIndex; no ORDER BY is given, so row order is whatever the database returns.
        // getCount gives the total for the same filter.
        try (DataSet dataSet = DB.queryDataSet("GenResultDao.getDataByRequestId", FAHCommonConstant.AI, sql).limit(startIndex, length);) {
            while (dataSet.hasNext()) {
                //数据弄成特定的map,依次为单据类型，单据编号，单据id，分配规则，跳过/失败的编码，跳过/失败原因
                Map<String, Object> rowData = new HashMap<>(7);
                Row row = dataSet.next();
                rowData.put("billtype", row.getString("fBillType"));
                rowData.put("billno", row.getString("fSrcBillNo"));
                rowData.put("billid", row.getLong("fSrcBillId"));
                // For skip rows this column is the SQL null selected above.
                rowData.put("dispatch", row.getLong("fDispatch"));
                rowData.put("msgcode", row.getString("fMsg_code"));
                rowData.put("msg", row.getString("fMsg"));
                data.add(rowData);
            }
        }
        return data;
    }


    public static Map<String, Set<String>[]> getEventNumberByRequestId(Long requestId, Set<String> billTypes, Set<Long> billIds) {
        // Fetches status '4' event headers of the request whose bill id is in billIds and whose
        // bill type is in billTypes. The two IN filters are independent, so a listed id paired
        // with any listed type matches. Both sets must be non-null because toArray is called on
        // them.
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fSrc_BillType,fSrc_BillId,fNumber,fid from t_fah_event_header ");
        sql.append("where frequestid = ? ", requestId);
        sql.appendIn("and fSrc_BillId ", billIds.toArray());
        sql.appendIn("and fSrc_BillType ", billTypes.toArray());
        sql.append("and fstatus = ?", "4");
        Map<String, Set<String>[]> map = new HashMap<>(8);
        try (DataSet dataSet = DB.queryDataSet("GenResultDao.getEventNumberByRequestId", FAHCommonConstant.AI, sql);) {
            // key为billtype+billid，value为元素均为set的数组，第一个存储eventNumber,第二个存储eventId
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // The key joins bill type and bill id with no separator, e.g. type ar_bill and id
                // 1001 give ar_bill1001.
                String key = row.getString("fSrc_BillType") + row.getLong("fSrc_BillId");
                Set<String>[] event = map.get(key);
                if (event == null) {
                    // A key seen for the first time gets a new pair of sets: index 0 collects
                    // event numbers and index 1 event ids as strings. The put below stores the
                    // pair; for a known key it puts back the same array.
                    event = new HashSet[]{new HashSet<>(), new HashSet<>()};
                }
                event[0].add(row.getString("fNumber"));
                event[1].add(row.getString("fid"));
                map.put(key, event);
            }
        }

        // Bills with no matching event have no key, so map.get returns null for them.
        return map;
    }



    public static int getCount(boolean isSkip, String msgCode, Long requestId) {
        // Counts the skip or fail rows for one request and code, the same filter
        // getDataByRequestId pages through; 0 is returned when no row comes back.
        SqlBuilder sql = new SqlBuilder();
        String table = isSkip ? "t_fah_task_skip_bills" : "t_fah_task_fail_bills";
        sql.append("SELECT count(1) datacount from").append(table).append(" where fRequestId=?", requestId);
        sql.append("and fmsg_code=?", msgCode);
        int count = 0;
        try (DataSet dataSet = DB.queryDataSet("GenResultDao.getDataByRequestId", FAHCommonConstant.AI, sql)) {
            if (dataSet.hasNext()) {
                count = dataSet.next().getInteger("datacount");
            }
        }
        return count;
    }

    /**
     * 获取合并请求任务事件所关联的机构
     *
     * @param mergeRequestId 合并请求id
     * @return org
     */
    public static DynamicObjectCollection getMultiRequestEvent(Long mergeRequestId) {
        SqlBuilder sql = new SqlBuilder();
        // Selects source event ids from t_fah_ae_headers rows whose request is a source request
        // linked to the merge request, and whose id appears as fsrcbillid in an entry of the merge
        // request's own batch.
        sql.append("select tfah.fsrceventid evtid from t_fah_ae_headers tfah where ")
                .append("exists (select 1 from t_fah_multi_request_lnk lnk where lnk.fmergerequestid = ? and tfah.frequestid = lnk.fsrcRequestId)", mergeRequestId)
                .append("and exists (select 1 from t_fah_task_batch tftb join t_fah_task_batch_en tftbe on tftb.fid = tftbe.fid where tftb.frequestid = ? " +
                        "and  tfah.fid = tftbe.fsrcbillid )", mergeRequestId);
        List<Long> eventIds = new ArrayList<>(16);
        // This query goes through FahDB, and the DataSet is closed before the ORM lookup below.
        try (DataSet dataSet = FahDB.queryDataSet("GenResultDao.getMultiRequestEvent", FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                eventIds.add(row.getLong("evtid"));
            }
        }
        // Ids are passed to the ORM, which returns id and org of fah_event records in status '4';
        // events in any other status drop out here, so there can be fewer rows than ids.
        return QueryServiceHelper.query("fah_event", "id,org",
                new QFilter[]{new QFilter("id", "in", eventIds).and(new QFilter("status", "=", "4"))});
    }
}
