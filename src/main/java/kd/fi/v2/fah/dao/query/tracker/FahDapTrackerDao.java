/*
 * Writes the platform's voucher tracker, which links source bills to GL vouchers: the tracker rows
 * of a request that have a GL voucher are copied in, skipping bill-voucher pairs already present,
 * and the number written is returned.
 */
package kd.fi.v2.fah.dao.query.tracker;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * 会计平台凭证追踪(t_ai_daptracker): 记录源单与总账凭证的对应关系, 供平台按源单查找凭证和回写
 */
public class FahDapTrackerDao {

    private static final String INSERT_SQL = "insert into t_ai_daptracker (fid, fbilltype, fsourcebillid, fvoucherid, "
            + "freverseflag, fperiodid, fsrcopr, fsrcreopr, forgid) values (?,?,?,?,?,?,?,?,?)";

    private FahDapTrackerDao() {
    }

    /**
     * 把请求中已生成总账凭证的事件跟踪记录写入平台追踪表; 已存在的源单-凭证对不重复写入
     *
     * @param srcOpr   源单的生成凭证操作
     * @param srcReOpr 源单的反操作(删除凭证时回写)
     * @return 写入的记录数
     */
    public static int writeDapTracker(long requestId, String srcOpr, String srcReOpr) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select distinct trk.fsrc_billtype, trk.fsrc_billid, trk.fgl_header_id, trk.freverseflag, vch.fperiodid, vch.forgid ");
        sqlBuilder.append("from t_fah_evt_tracker trk inner join t_gl_voucher vch on vch.fid = trk.fgl_header_id ");
        sqlBuilder.append("where trk.frequestid = ?", requestId);
        sqlBuilder.append(" and trk.fstatus = ?", "4");
        sqlBuilder.append(" and not exists (select 1 from t_ai_daptracker dap where dap.fvoucherid = trk.fgl_header_id");
        sqlBuilder.append(" and dap.fsourcebillid = trk.fsrc_billid and dap.fbilltype = trk.fsrc_billtype)");
        List<Object[]> params = new ArrayList<>(16);
        try (DataSet dataSet = DB.queryDataSet("FahDapTrackerDao.writeDapTracker", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                params.add(new Object[]{null, row.getString("fsrc_billtype"), row.getLong("fsrc_billid"),
                        row.getLong("fgl_header_id"), row.getString("freverseflag"), row.getLong("fperiodid"),
                        srcOpr, srcReOpr, row.getLong("forgid")});
            }
        }
        if (params.isEmpty()) {
            return 0;
        }
        long[] ids = DB.genLongIds("t_ai_daptracker", params.size());
        for (int i = 0; i < ids.length; i++) {
            params.get(i)[0] = ids[i];
        }
        DB.executeBatch(FAHCommonConstant.AI, INSERT_SQL, params);
        return params.size();
    }
}
