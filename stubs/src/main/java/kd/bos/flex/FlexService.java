/*
 * Stand-in for the host platform's flex group service: a flex group is identified by its sorted
 * "field=value" text; saving returns the id of the existing group with the same text, or stores a
 * new one in table t_bd_flexgroup (fid, fflextype, fflexkey). An empty record keeps id 0.
 */
package kd.bos.flex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.flex.FlexEntireData;

public class FlexService {

    private static final DBRoute ROUTE = DBRoute.of("sys");

    private FlexService() {
    }

    public static synchronized void batchSaveFlexData(int flexType, List<FlexEntireData> flexDataList) {
        for (FlexEntireData data : flexDataList) {
            if (data == null || data.getFlexDatas() == null || data.getFlexDatas().isEmpty()) {
                continue;
            }
            String key = buildKey(data);
            Long id = null;
            try (DataSet ds = DB.queryDataSet("FlexService.batchSaveFlexData", ROUTE,
                    "select fid from t_bd_flexgroup where fflextype = ? and fflexkey = ?", new Object[]{flexType, key})) {
                if (ds.hasNext()) {
                    id = ds.next().getLong("fid");
                }
            }
            if (id == null) {
                id = DB.genLongId("t_bd_flexgroup");
                DB.execute(ROUTE, "insert into t_bd_flexgroup (fid, fflextype, fflexkey) values (?,?,?)",
                        new Object[]{id, flexType, key});
            }
            data.setId(id);
        }
    }

    private static String buildKey(FlexEntireData data) {
        List<String> parts = new ArrayList<>(data.getFlexDatas().size());
        for (FlexEntireData.FlexData flexData : data.getFlexDatas()) {
            parts.add(flexData.getProperty().getFlexField() + "=" + flexData.getValue());
        }
        parts.sort(String::compareTo);
        return String.join(";", parts);
    }
}
