/*
 * Reads registered database systems from t_fah_databasesystem: their cached records by id, and the
 * ids of enabled systems that take part in universal journal sync, in registration order.
 */
package kd.fi.v2.fah.drivers.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;

/**
 * 数据库系统信息 DAO: reads the registered database systems (t_fah_databasesystem).
 */
public class FahDatabaseInfoDao {

    private static final FahDatabaseInfoDao instance = new FahDatabaseInfoDao();

    static final String Select_Database_Fields = "select fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, "
            + "fisexternalsystem, fenableujsync from t_fah_databasesystem ";

    protected FahDatabaseInfoDao() {
    }

    public static FahDatabaseInfoDao getInstance() {
        return instance;
    }

    /**
     * id -> cache info of the given database systems; ids without a row are absent.
     */
    public Map<Long, FahDatabaseCacheInfo> loadDatabaseCacheInfos(Collection<Long> databaseIds) {
        Map<Long, FahDatabaseCacheInfo> result = new HashMap<>(databaseIds == null ? 0 : databaseIds.size());
        if (databaseIds == null || databaseIds.isEmpty()) {
            return result;
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append(Select_Database_Fields + "where ");
        sql.appendIn("fid", databaseIds.toArray());
        try (DataSet dataSet = DB.queryDataSet("FahDatabaseInfoDao.loadDatabaseCacheInfos", FAHCommonConstant.FAH, sql)) {
            for (Row row : dataSet) {
                FahDatabaseCacheInfo info = toCacheInfo(row);
                result.put(info.getId(), info);
            }
        }
        return result;
    }

    /**
     * The cache info of one database system; null when it does not exist.
     */
    public FahDatabaseCacheInfo loadDatabaseCacheInfo(long databaseId) {
        return loadDatabaseCacheInfos(Collections.singleton(databaseId)).get(databaseId);
    }

    /**
     * Ids of the enabled database systems that take part in the universal journal sync, in
     * registration order.
     */
    public List<Long> getActiveDataBaseSystemIds_for_UJSync() {
        List<Long> result = new ArrayList<>(4);
        try (DataSet dataSet = DB.queryDataSet("FahDatabaseInfoDao.getActiveDataBaseSystemIds_for_UJSync", FAHCommonConstant.FAH,
                "select fid from t_fah_databasesystem where fenable = '1' and fenableujsync = '1' order by fregseq, fid")) {
            for (Row row : dataSet) {
                result.add(row.getLong(0));
            }
        }
        return result;
    }

    /**
     * Ids of the active sync database systems whose initial data sync has not been done.
     */
    public Set<Long> getNeverInitSyncDataBaseSystemIds() {
        Set<Long> result = new LinkedHashSet<>(4);
        try (DataSet dataSet = DB.queryDataSet("FahDatabaseInfoDao.getNeverInitSyncDataBaseSystemIds", FAHCommonConstant.FAH,
                "select fid from t_fah_databasesystem where fenable = '1' and fenableujsync = '1' and finitsyncdatastatus = '0' order by fregseq, fid")) {
            for (Row row : dataSet) {
                result.add(row.getLong(0));
            }
        }
        return result;
    }

    protected static FahDatabaseCacheInfo toCacheInfo(Row row) {
        FahDatabaseCacheInfo info = new FahDatabaseCacheInfo(row.getLong("fid"), row.getString("fnumber"), row.getString("fname"),
                trim(row.getString("fdbroutekey")), DatabaseTypeEnum.parse(row.getString("fdbtype")));
        Integer regSeq = row.getInteger("fregseq");
        info.setRegSeq(regSeq == null ? 0 : regSeq);
        info.setEnable("1".equals(trim(row.getString("fenable"))));
        info.setExternalSystem("1".equals(trim(row.getString("fisexternalsystem"))));
        info.setEnableUJSync("1".equals(trim(row.getString("fenableujsync"))));
        return info;
    }

    static String trim(String text) {
        return text == null ? null : text.trim();
    }
}
