/*
 * Queries the event tracker for a request's valid records by bill type, splitting bills into those
 * with GL vouchers that exist (with the voucher ids) and those without; a bill with any voucher is
 * not counted as without.
 */
package kd.fi.v2.fah.dao.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * 事件跟踪(t_fah_evt_tracker)查询
 */
public class EventTrackerDao {

    private EventTrackerDao() {
    }

    /**
     * 请求中有效的跟踪记录按单据类型分组.
     * key: 单据类型 -> 单据ID -> 已生成的总账凭证ID(凭证在 t_gl_voucher 中存在);
     * value: 单据类型 -> 有跟踪记录但没有总账凭证的单据ID(借贷相等或无需生成凭证).
     */
    public static PairTuple<Map<String, Map<Long, Set<Long>>>, Map<String, Set<Long>>> querySuccessBillTypeAndBillIdsMap(long requestId) {
        Map<String, Map<Long, Set<Long>>> postGlMap = new HashMap<>(8);
        Map<String, Set<Long>> noVchMap = new HashMap<>(8);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select distinct a.fsrc_billtype, a.fsrc_billid, a.fgl_header_id, v.fid fvchid from t_fah_evt_tracker a ");
        sqlBuilder.append("left join t_gl_voucher v on v.fid = a.fgl_header_id where ");
        sqlBuilder.append("a.frequestid = ?", requestId);
        sqlBuilder.append(" and a.fstatus = ?", "4");
        try (DataSet dataSet = DB.queryDataSet("EventTrackerDao.querySuccessBillTypeAndBillIdsMap", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String billType = row.getString("fsrc_billtype");
                Long billId = row.getLong("fsrc_billid");
                Long vchId = row.getLong("fvchid");
                if (vchId != null && vchId != 0L) {
                    postGlMap.computeIfAbsent(billType, k -> new HashMap<>(16))
                            .computeIfAbsent(billId, k -> new HashSet<>(2)).add(vchId);
                } else {
                    noVchMap.computeIfAbsent(billType, k -> new HashSet<>(16)).add(billId);
                }
            }
        }
        // 已有凭证的单据不再算作无凭证
        for (Map.Entry<String, Map<Long, Set<Long>>> entry : postGlMap.entrySet()) {
            Set<Long> noVchBillIds = noVchMap.get(entry.getKey());
            if (noVchBillIds != null) {
                noVchBillIds.removeAll(entry.getValue().keySet());
            }
        }
        return new PairTuple<>(postGlMap, noVchMap);
    }
}
