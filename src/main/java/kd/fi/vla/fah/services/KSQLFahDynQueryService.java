/*
 * Runs parameterized SQL on a database route that is resolved once, at construction, from a
 * database system id. Every query then reuses that route and passes this class's name as the tag.
 */
package kd.fi.vla.fah.services;

import kd.bos.algo.DataSet;
import kd.bos.db.FahDB;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.vla.fah.serviceinterface.IFahDynQueryService;

/**
 * kSQL实现动态sql查询
 */
public class KSQLFahDynQueryService implements IFahDynQueryService {

    protected DatabaseDDLHelperFactory.DatabaseHelperPackage dbPack;
    public KSQLFahDynQueryService(long databaseSystemId){
        dbPack = DatabaseDDLHelperFactory.getDatabaseHelperPackage(databaseSystemId);
    }

    @Override
    public DataSet query(String sql, Object[] params) {
        return FahDB.queryDataSet("kd.fi.vla.fah.services.KSQLFahDynQueryService",dbPack.dbRoute, sql, params);
    }
}
