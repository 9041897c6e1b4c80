/*
 * Stand-in for the host platform's flex metadata lookup: reads the assist dimension type whose flex
 * field is the given name from table t_bd_asstacttype (fid, fflexfield, fvaluetype, fvaluesource).
 */
package kd.bos.entity.flex;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FlexEntityMetaUtils {

    private FlexEntityMetaUtils() {
    }

    /** The flex property; a name with no registered type is treated as a base data (id) value. */
    public static FlexProperty getFlexProperty(String flexName) {
        try (DataSet ds = DB.queryDataSet("FlexEntityMetaUtils.getFlexProperty", DBRoute.of("sys"),
                "select fid, fflexfield, fvaluetype, fvaluesource from t_bd_asstacttype where fflexfield = ?",
                new Object[]{flexName})) {
            if (ds.hasNext()) {
                Row row = ds.next();
                Long id = row.getLong("fid");
                return new FlexProperty(id == null ? 0L : id, row.getString("fflexfield"),
                        row.getString("fvaluetype"), row.getString("fvaluesource"));
            }
        }
        return new FlexProperty(0L, flexName, "1", null);
    }
}
