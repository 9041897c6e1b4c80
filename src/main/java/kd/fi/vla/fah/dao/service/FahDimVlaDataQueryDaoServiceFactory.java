/*
 * Picks the dimension data query service for a scheme and sets its database route. Two fixed
 * scheme ids map straight to the CK or KSQL service with default routing. Any other scheme is
 * resolved through FahVLAAccountServiceDao to a database system model, whose type picks the
 * service and whose route key is set on it. If no model is found, the KSQL service with its
 * default route is returned.
 */
package kd.fi.vla.fah.dao.service;

import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.vla.services.models.FahDataBaseSystemModel;
import kd.fi.v2.fah.vla.services.models.FahVLASchemaModel;
import kd.fi.vla.fah.dao.vla.FahVLAAccountServiceDao;

/**
 * @description: 序时查询数据库服务工厂
 */

@SuppressWarnings("all")
public class FahDimVlaDataQueryDaoServiceFactory {
    @Deprecated
    public static AbstractDimVlaDataQueryDaoService getDaoService() {
        // Delegates using the default universal journal scheme id, so callers get the same routing
        // as if they passed that id.
        return getDaoService(Long.valueOf(FAHCommonConstant.getDefault_Universal_Journal_SchemeId()));

    }

    public static AbstractDimVlaDataQueryDaoService getDaoService(Long schemeId) {
        if(schemeId.longValue() == 10000002L) {
            return new CKDimVlaDataQueryDaoService();
        }
        if(schemeId.longValue() == FAHCommonConstant.getDefault_Universal_Journal_SchemeId()) {
            return new KSQLDimVlaDataQueryDaoService();
        }

        FahVLASchemaModel systemInfo = FahVLAAccountServiceDao.queryVlaSysService(schemeId);
        // A VLA scheme supplies its source UJ model. The scheme is looked up directly as a
        // database system only when no VLA scheme exists.
        FahDataBaseSystemModel fahDataBaseSystemModel = systemInfo == null ? FahVLAAccountServiceDao.queryDataBaseSysService(schemeId.longValue()) : systemInfo.getSrcUJModel();
        if (fahDataBaseSystemModel == null) {
            return new KSQLDimVlaDataQueryDaoService();
        }

        // The type match ignores case, so "ClickHouse" also selects the CK service; every other
        // type falls through to KSQL.
        if (fahDataBaseSystemModel.getDbType().equalsIgnoreCase("clickhouse")) {
            CKDimVlaDataQueryDaoService ckDimVlaDataQueryDaoService = new CKDimVlaDataQueryDaoService();
            ckDimVlaDataQueryDaoService.setRouteKey(fahDataBaseSystemModel.getDbRouteKey());
            return ckDimVlaDataQueryDaoService;
        }
        KSQLDimVlaDataQueryDaoService ksqlDimVlaDataQueryDaoService = new KSQLDimVlaDataQueryDaoService();
        ksqlDimVlaDataQueryDaoService.setRouteKey(fahDataBaseSystemModel.getDbRouteKey());
        return ksqlDimVlaDataQueryDaoService;


    }
}
