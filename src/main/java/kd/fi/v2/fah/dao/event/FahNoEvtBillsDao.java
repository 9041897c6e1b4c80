/*
 * Records of bills for which no event is generated: saves them in batch in a transaction of their
 * own and counts a request's distinct bills among them.
 */
package kd.fi.v2.fah.dao.event;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dto.FahTaskNoEvtBillInfo;

/**
 * 不生成事件的单据记录(t_fah_task_noevt_bills)
 */
public class FahNoEvtBillsDao {

    /**
     * The ten placeholders follow the order of the Object[] built in saveNoEvtBillInfoList, so a
     * column added here must be added there in the same position.
     */
    private static final String INSERT_SQL = "insert into t_fah_task_noevt_bills (fid, frequestid, fbilltype, fsrcbillid, "
            + "fsrcbillno, fsourceentry, fsrcbillentryid, fdispatchid, fdispatchversion, fmsg) values (?,?,?,?,?,?,?,?,?,?)";

    private FahNoEvtBillsDao() {
    }

    /**
     * 在独立事务中保存记录; 空列表不处理
     */
    public static void saveNoEvtBillInfoList(List<FahTaskNoEvtBillInfo> noEvtBillInfoList) {
        if (CollectionUtils.isEmpty(noEvtBillInfoList)) {
            return;
        }
        // One id is generated per record in a single call, and the ids are handed out in list
        // order through index.
        long[] ids = DB.genLongIds("t_fah_task_noevt_bills", noEvtBillInfoList.size());
        List<Object[]> params = new ArrayList<>(noEvtBillInfoList.size());
        int index = 0;
        for (FahTaskNoEvtBillInfo info : noEvtBillInfoList) {
            // A null bill number is stored as "-"; every other value is passed through unchanged.
            params.add(new Object[]{ids[index++], info.getRequestId(), info.getBillType(), info.getBillId(),
                    info.getBillNo() == null ? "-" : info.getBillNo(), info.getSourceEntry(), info.getBillEntryId(),
                    info.getDispatchId(), info.getDispatchVersion(), info.getMsg()});
        }
        // requiresNew gives the insert its own transaction, so these records commit or roll back
        // apart from any transaction the caller holds.
        try (TXHandle h = TX.requiresNew("saveNoEvtBillInfoList")) {
            try {
                DB.executeBatch(FAHCommonConstant.AI, INSERT_SQL, params);
            } catch (Exception e) {
                // Marking rollback before rethrowing means closing the handle rolls back the whole
                // batch, and the exception still reaches the caller.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 请求中不生成事件的单据数(单据类型+单据ID去重)
     */
    public static int queryNoGenEvtCnt(long requestId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Counting distinct (bill type, bill id) pairs makes a bill recorded for several entries
        // count once: rows (A,1), (A,1), (A,2) give 2.
        sqlBuilder.append("select count(1) cnt from (select distinct fbilltype, fsrcbillid from t_fah_task_noevt_bills where ");
        sqlBuilder.append("frequestid = ?", requestId);
        sqlBuilder.append(") t");
        try (DataSet dataSet = DB.queryDataSet("FahNoEvtBillsDao.queryNoGenEvtCnt", FAHCommonConstant.AI, sqlBuilder)) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                Integer cnt = row.getInteger("cnt");
                // A null count maps to 0, and so does a result with no row, at the final return.
                return cnt == null ? 0 : cnt;
            }
        }
        return 0;
    }
}
