/*
 * Balance dimension queries: the precision set for a source dimension in VLA structures, the
 * largest when several refer to it, or 2 when none is set.
 */
package kd.fi.vla.fah.dao;

import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;

/**
 * 余额维度Dao
 */
public class FahBalanceDimDao {

    /**
     * 未设置精度时的默认精度(金额)
     */
    public static final int DEFAULT_PRECISION = 2;

    private static final String QUERY_PRECISION_SQL = "select max(fprecision) from t_fah_vla_struc_en where frefsrcfieldid = ?";

    /**
     * 来源维度在vla结构中设置的精度, 多个结构引用时取最大值; 没有引用或未设置时为默认精度
     *
     * @param srcDimId 来源维度id
     * @return 精度
     */
    public static int queryPercision(long srcDimId) {
        Integer precision = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FI, QUERY_PRECISION_SQL,
                new Object[]{srcDimId}, row -> row.getInteger(0));
        return precision == null || precision <= 0 ? DEFAULT_PRECISION : precision;
    }
}
