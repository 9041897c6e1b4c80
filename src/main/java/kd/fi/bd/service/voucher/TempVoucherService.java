/*
 * Service for the temporary data kept for vouchers before they are saved, stored by voucher id;
 * deletes that data for given vouchers and returns the number of rows removed.
 */
package kd.fi.bd.service.voucher;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.util.filter.QFilterBuilder;

/**
 * 暂存凭证服务: 凭证保存前暂存的数据, 按凭证ID存放
 */
public class TempVoucherService {

    private static final DBRoute GL = DBRoute.of("gl");

    private TempVoucherService() {
    }

    /**
     * 删除这些凭证的暂存数据; 返回删除的行数
     */
    public static int deleteByIds(Long[] voucherIds) {
        if (voucherIds == null || voucherIds.length == 0) {
            return 0;
        }
        return DB.update(GL, "delete from t_gl_tempvoucher where fvoucherid in "
                + QFilterBuilder.buildSQLParamHolder(voucherIds.length), (Object[]) voucherIds);
    }
}
