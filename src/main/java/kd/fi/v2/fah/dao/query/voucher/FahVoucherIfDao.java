/*
 * Queries the interface voucher table, such as the vouchers of a request that need not be pushed
 * to the general ledger.
 */
package kd.fi.v2.fah.dao.query.voucher;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * 凭证接口表(t_fah_voucher_if)查询
 */
public class FahVoucherIfDao {

    private FahVoucherIfDao() {
    }

    /**
     * 请求中不需要推送到总账的凭证ID(fneedtopushgl = '0', 如全部分录金额为零)
     */
    public static Set<Long> queryNoNeedPushVchIds(long requestId) {
        Set<Long> result = new HashSet<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_fah_voucher_if where frequestid = ?", requestId);
        sqlBuilder.append(" and fneedtopushgl = ?", "0");
        try (DataSet dataSet = DB.queryDataSet("FahVoucherIfDao.queryNoNeedPushVchIds", FAHCommonConstant.FAH, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.add(row.getLong("fid"));
            }
        }
        return result;
    }
}
