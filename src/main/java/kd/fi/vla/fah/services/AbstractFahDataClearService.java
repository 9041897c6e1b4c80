/*
 * Base class for services that clear synced data for a list of base data system ids. doDataClear()
 * runs three steps inside one required transaction: clear task records, delete each id's data,
 * then reset source status. On any failure it rolls back and rethrows. Subclasses supply the
 * delete statements, and createCompleteDataClearServiceList builds the UJ and VLA services over
 * the same id list.
 */
package kd.fi.vla.fah.services;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.fi.vla.fah.dao.service.AbstractDimVlaDataQueryDaoService;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;
import kd.fi.vla.fah.serviceinterface.IFahDataClearService;
import kd.fi.vla.fah.services.vla.FahUJDataClearServiceImpl;
import kd.fi.vla.fah.services.vla.FahVLADataClearServiceImpl;

public abstract class AbstractFahDataClearService implements IFahDataClearService {

    private final static Log logger = LogFactory.getLog(AbstractFahDataClearService.class);

    protected List<Long> basedataSystemIdCol;

    public AbstractFahDataClearService(List<Long> basedataSystemIdCol) {
        this.basedataSystemIdCol = basedataSystemIdCol;
    }

    public void doDataClear() {
        // An empty list does nothing at all, not even the task record cleanup.
        if (basedataSystemIdCol.isEmpty()) {
            return;
        }

        try (TXHandle handle = TX.required()) {
            try {
                // 执行任务记录清除
                taskRecordCleaning();
                basedataSystemIdCol.forEach(m -> {
                    // 按dbRoute决定是否开启新事务
                    AbstractDimVlaDataQueryDaoService daoService = FahDimVlaDataQueryDaoServiceFactory.getDaoService(m);
                    DBRoute dbRoute = daoService.getDBRoute();
                    // Ids whose route key is fi or ai (case-insensitive) are deleted inside the
                    // outer transaction. Ids on any other route run their deletes in a new
                    // transaction of their own, apart from the outer one.
                    if (dbRoute.getRouteKey().equalsIgnoreCase("fi") || dbRoute.getRouteKey().equalsIgnoreCase("ai")) {
                        // 无需开启新事务
                        dataInfoCleaning(m);
                    } else {
                        // 执行数据清除
                        try (TXHandle requestNew = TX.requiresNew()) {
                            dataInfoCleaning(m);
                        }
                    }
                });

                // 重置源数据状态
                resetSrcDataStatus();
            } catch (Exception ex) {
                // Marks the outer transaction for rollback before rethrowing, so the steps already
                // run in it are not committed.
                handle.markRollback();
                logger.error("--doDataClear--error:{}", ExceptionUtils.getExceptionStackTraceMessage(ex));
                throw ex;
            }
        }
    }


    @Override
    public void dataInfoCleaning(long basedataSystemId) {
        AbstractDimVlaDataQueryDaoService daoService = FahDimVlaDataQueryDaoServiceFactory.getDaoService(basedataSystemId);
        // Runs the subclass's statements in list order on the DAO service chosen for this id.
        deleteSqlList(basedataSystemId).forEach(daoService::executeSql);
    }

    protected abstract List<String> deleteSqlList(long basedataSystemId);

    public static List<AbstractFahDataClearService> createCompleteDataClearServiceList(List<Long> basedataSystemIdCol) {
        // The UJ service comes first and the VLA service second, and both share the same id list.
        List<AbstractFahDataClearService> result = new ArrayList<>(2);
        result.add(new FahUJDataClearServiceImpl(basedataSystemIdCol));
        result.add(new FahVLADataClearServiceImpl(basedataSystemIdCol));
        return result;
    }

}
