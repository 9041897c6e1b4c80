/*
 * Creates dynamic query services: from a model id it looks up the base data system id through the
 * DAO, and it always returns a new KSQL service for that system.
 */
package kd.fi.vla.fah;

import kd.fi.vla.fah.dao.vla.FahVlaDataDao;
import kd.fi.vla.fah.serviceinterface.IFahDynQueryService;
import kd.fi.vla.fah.services.KSQLFahDynQueryService;

public class FahDynQueryServiceFactory {


    public static IFahDynQueryService getFahDynQueryServiceFromVlaModel(Long vlaModelId){
        return getFahDynQueryServiceFromBaseDataSystem(FahVlaDataDao.queryBaseDataSystemId(vlaModelId));
    }


    public static IFahDynQueryService getFahDynQueryServiceFromBaseDataSystem(Long baseDatasystemId){
        return new KSQLFahDynQueryService(baseDatasystemId);
    }

}
