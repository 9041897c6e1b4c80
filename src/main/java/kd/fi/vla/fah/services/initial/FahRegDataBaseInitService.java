/*
 * Creates the analysis database structures for a VLA scheme by running DDL script resources
 * through a shared SQL statement executor. The scheme info is loaded first, and its output
 * database route and type decide where the VLA scripts run and which scripts are used. Optionally
 * the source UJ database gets its own scripts too. Per-key counts from both runs are summed into
 * one map that goes back to the caller.
 */
package kd.fi.vla.fah.services.initial;

import java.io.IOException;
import java.util.Map;

import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.tools.file.FahSQLStatementExecutor;
import kd.fi.vla.fah.dao.vla.FahVLAConfigDaoImpl;
import kd.fi.vla.fah.models.vla.structures.FahVLASchemeInfo;

public class FahRegDataBaseInitService {

    private static final Log logger = LogFactory.getLog(FahRegDataBaseInitService.class);

    private static final FahRegDataBaseInitService instance = new FahRegDataBaseInitService();

    public static FahRegDataBaseInitService getInstance() {
        return instance;
    }

    private FahSQLStatementExecutor sqlExecutor = FahSQLStatementExecutor.getInstance();

    private static final String UJ_DDL_FilePrefix = "Fah_UJ_DDL";

    private static final String VLA_DDL_FilePrefix = "Fah_VLA_DDL";

    // 初始化VLA的分析库结构
    public Map<String, Integer> init_VLA_DataBase(long vlaSchemeId, boolean needInitUJDatabase) throws IOException {
        // An unknown scheme id fails with IllegalArgumentException before any SQL runs.
        FahVLASchemeInfo vlaSchemeInfo = FahVLAConfigDaoImpl.getInstance().loadVLASchemeInfo(vlaSchemeId);
        if (vlaSchemeInfo == null) {
            throw new IllegalArgumentException(String.format("VLA Scheme [%s] Info not found!", vlaSchemeId));
        }

        // VLA存储库schema
        DBRoute vlaDBRoute = DBRoute.of(vlaSchemeInfo.getVlaOutputDBInfo().getDbRouteKey());
        // The VLA scripts always run first, and their result map is the one merged into and
        // returned, so it must be mutable for the UJ merge.
        final Map<String, Integer> executeResult = sqlExecutor.execute_SQLFile_From_Resource(vlaDBRoute, vlaSchemeInfo.getVlaOutputDBInfo().getDbType(), VLA_DDL_FilePrefix);

        // UJ scripts run only when the caller asks for them, the scheme has UJ source info, and UJ
        // sync is enabled there; otherwise only the VLA counts come back.
        if (needInitUJDatabase && vlaSchemeInfo.getSrcUJDBInfo() != null && vlaSchemeInfo.getSrcUJDBInfo().isEnableUJSync()) {
            // 需要初始化UJ库表结构
            DBRoute ujDBRoute = DBRoute.of(vlaSchemeInfo.getSrcUJDBInfo().getDbRouteKey());
            final Map<String, Integer> executeResult2 = sqlExecutor.execute_SQLFile_From_Resource(ujDBRoute, vlaSchemeInfo.getSrcUJDBInfo().getDbType(), UJ_DDL_FilePrefix);
            for (Map.Entry<String, Integer> entry : executeResult2.entrySet()) {
                // Counts for keys seen in both runs are added, e.g. 3 from VLA plus 2 from UJ
                // gives 5; keys found only in the UJ run start from 0.
                executeResult.put(entry.getKey(), entry.getValue() + executeResult.getOrDefault(entry.getKey(), 0));
            }
        }
        return executeResult;
    }

    public FahSQLStatementExecutor getSqlExecutor() {
        return sqlExecutor;
    }

    /**
     * Replaces the executor on the shared singleton, so it affects every later caller of
     * init_VLA_DataBase.
     */
    public void setSqlExecutor(FahSQLStatementExecutor sqlExecutor) {
        this.sqlExecutor = sqlExecutor;
    }
}
