/*
 * Reads and writes data used in event generation: the enabled flags of base data rows by id, and
 * the copy of events' lines from the temporary line table into the formal one.
 */
package kd.fi.v2.fah.dao.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * 事件生成用到的规则数据与事件行数据的读写
 */
public class FahEventRuleDao {

    /**
     * 事件行从临时表复制到正式表时的字段(两表共有)
     */
    private static final String EVT_LINE_FIELDS = "fentryid, fid, fseq, flinetypeid, fsourceentry, fsrcbillentryid, "
            + "fsrclineruleid, famount, fcurrencyid, famount1, fcurrencyid1, famount2, fcurrencyid2, "
            + "famount3, fcurrencyid3, famount4, fcurrencyid4";

    private FahEventRuleDao() {
    }

    /**
     * 基础资料的启用状态: ID -> 是否启用(fenable = '1'); 表中不存在的ID不在结果中
     *
     * @param tableName 基础资料表, 如 t_fah_evt_linetype
     */
    public static Map<Long, Boolean> getEvtDataEnable(List<Long> ids, String tableName) {
        Map<Long, Boolean> result = new HashMap<>(ids == null ? 4 : ids.size());
        if (CollectionUtils.isEmpty(ids)) {
            return result;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid, fenable from " + tableName + " where ");
        sqlBuilder.appendIn("fid", ids.toArray());
        try (DataSet dataSet = DB.queryDataSet("FahEventRuleDao.getEvtDataEnable", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.put(row.getLong("fid"), "1".equals(row.getString("fenable")));
            }
        }
        return result;
    }

    /**
     * 把事件的事件行从临时表(t_fah_event_line_tmp)复制到正式表(t_fah_event_line), 业务状态置为 '0'
     */
    public static void copyDataToFormalLine(Collection<Long> evtIds) {
        if (CollectionUtils.isEmpty(evtIds)) {
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("insert into t_fah_event_line (" + EVT_LINE_FIELDS + ", fbizlinestatus, fdimgrpvalid) select "
                + EVT_LINE_FIELDS + ", '0', 0 from t_fah_event_line_tmp where ");
        sqlBuilder.appendIn("fid", evtIds.toArray());
        DB.execute(FAHCommonConstant.AI, sqlBuilder);
    }
}
