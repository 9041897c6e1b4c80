/*
 * Resets or rebuilds universal-journal sync data and then reruns the initial async sync. In normal
 * mode it resets the CDC and VLA sync task statuses for one basedata system. In clear-and-retry
 * mode it locks all active database systems under a distributed cache key, clears their data, and
 * reruns end-init full-cover SQL for each before releasing the lock. When progressTag is set,
 * progress percentages and any error message are written as JSON under that tag in the same cache.
 */
package kd.fi.vla.fah.tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.fi.ai.cache.CacheHelper;
import kd.fi.ai.cache.CacheModule;
import kd.fi.ai.cache.DistributeCache;
import kd.fi.v2.fah.drivers.common.FahDatabaseInfoDao;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.dao.FahInitBalanceDao;
import kd.fi.vla.fah.dao.service.AbstractDimVlaDataQueryDaoService;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;
import kd.fi.vla.fah.dao.vla.FahUJInitSyncDataDao;
import kd.fi.vla.fah.schedule.FahUJInitASyncDataTask;
import kd.fi.vla.fah.services.AbstractFahDataClearService;

/**
 * 说明:总账引入数据清理到自建事实表的同步任务
 *
 */
public class FahUJRedoASyncTask {
    private final static Log logger = LogFactory.getLog(FahUJRedoASyncTask.class);
    /**
     * Key inside the progress JSON map; error text is stored under this key plus "_error".
     */
    public final static String PROGRESS_CACHEKEY = "fah_clearuj_progress_cachekey";
    private final long basedataSystemId;
    private final boolean clearAndRetry;
    /**
     * Only the three-argument constructor sets this; when it is null or blank, no progress is
     * written.
     */
    private String progressTag;
    public FahUJRedoASyncTask(final long basedataSystemId, final boolean clearAndRetry)
    {
        this.basedataSystemId = basedataSystemId;
        this.clearAndRetry = clearAndRetry;
    }
    public FahUJRedoASyncTask(final long basedataSystemId, final boolean clearAndRetry, final String progressTag)
    {
        this.basedataSystemId = basedataSystemId;
        this.clearAndRetry = clearAndRetry;
        this.progressTag = progressTag;
    }

    public String redoTask()
    {

        final DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.UJInitASyncData);
        // Deep clear works on every active database system and ignores basedataSystemId.
        if(clearAndRetry)
        {
            // Set once this deep clear has written its lock entry; finally frees only a lock it took.
            boolean locked = false;
            try
            {
                final List<Long> allDataBaseSystemIds;
                // Read, check and lock under the same monitor as FahUJInitASyncDataTask, so an init
                // task or another deep clear cannot pass the check in between.
                synchronized (FahUJInitASyncDataTask.class) {
                    //深度清理前锁住账套直至结束.
                    final String lockDataBaseSystemIds_str = distributeCache.get("initasyncdatatask_uj_currenttask");
                    // The lock entry holds a JSON set of database system ids; a blank entry means nothing
                    // is locked.
                    final Set<Long> lockIds = StringUtils.isNotBlank(lockDataBaseSystemIds_str) ?
                            SerializationUtils.fromJsonString(lockDataBaseSystemIds_str, Set.class) :
                            new HashSet<>(0);
                    // Any locked id means an init sync or deep clear is still running, so deep clear
                    // is refused: progress is set to 100 with the error text and the message is
                    // returned without rerunning anything.
                    if(!lockIds.isEmpty()){
                        final String msg = ResManager.loadKDString("存在数据库体系数据还在初始化数据同步任务中，为了数据一致性，暂不支持深度清理。", "FahUJRedoASyncTask_0", "fi-ai-business");
                        if(StringUtils.isNotBlank(progressTag)){
                            final Map<String, Object> cacheDataMap = new HashMap<>();
                            cacheDataMap.put(PROGRESS_CACHEKEY, 100);
                            cacheDataMap.put(PROGRESS_CACHEKEY+"_error", msg);

                            distributeCache.put(progressTag, SerializationUtils.toJsonString(cacheDataMap));
                        }
                        return msg;
                    }
                    allDataBaseSystemIds = FahDatabaseInfoDao.getInstance().getActiveDataBaseSystemIds_for_UJSync();
                    // The lock covers all active ids before any deletion starts; progress then goes 5
                    // after locking, 60 after clearing, 90 after re-initialising and 100 at the end.
                    lockIds.addAll(allDataBaseSystemIds);
                    distributeCache.put("initasyncdatatask_uj_currenttask", SerializationUtils.toJsonString(lockIds));
                    locked = true;
                }

                if(StringUtils.isNotBlank(progressTag)){
                    final Map<String, Object> cacheDataMap = new HashMap<>();
                    cacheDataMap.put(PROGRESS_CACHEKEY, 5);
                    distributeCache.put(progressTag, SerializationUtils.toJsonString(cacheDataMap));
                }

                //总账引入数据删除.
                final List<AbstractFahDataClearService> clearServiceList = AbstractFahDataClearService.createCompleteDataClearServiceList(allDataBaseSystemIds);
                // Clear services run in list order; an exception skips the rest and goes to the
                // catch, which reports 100 with the error and returns the message without
                // re-initialising or rerunning the sync.
                clearServiceList.forEach(AbstractFahDataClearService::doDataClear);

                if(StringUtils.isNotBlank(progressTag)){
                    final Map<String, Object> cacheDataMap = new HashMap<>();
                    cacheDataMap.put(PROGRESS_CACHEKEY, 60);
                    distributeCache.put(progressTag, SerializationUtils.toJsonString(cacheDataMap));
                }
                //重新初始化数据.
                allDataBaseSystemIds.forEach((dataBaseSystemId)->
                {
                    final AbstractDimVlaDataQueryDaoService daoService = FahDimVlaDataQueryDaoServiceFactory.getDaoService(dataBaseSystemId);
                    // For each system, its end-init full-cover SQL statements are executed in
                    // order through that system's DAO service.
                    FahInitBalanceDao.createEndInitDataFullCoverSql(dataBaseSystemId).forEach(daoService::executeSql);
                });

                if(StringUtils.isNotBlank(progressTag)){
                    final Map<String, Object> cacheDataMap = new HashMap<>();
                    cacheDataMap.put(PROGRESS_CACHEKEY, 90);
                    distributeCache.put(progressTag, SerializationUtils.toJsonString(cacheDataMap));
                }


            }catch(Exception e){
                logger.error("--{}--call--error:{}", "FahUJInitASyncDataTask", ExceptionUtils.getExceptionStackTraceMessage(e));
                final String msg = ResManager.loadKDString("数据清理异常，深度清理终止。", "FahUJRedoASyncTask_1", "fi-ai-business");
                if(StringUtils.isNotBlank(progressTag)){
                    final Map<String, Object> cacheDataMap = new HashMap<>();
                    cacheDataMap.put(PROGRESS_CACHEKEY, 100);
                    cacheDataMap.put(PROGRESS_CACHEKEY+"_error", msg);

                    distributeCache.put(progressTag, SerializationUtils.toJsonString(cacheDataMap));
                }
                return msg;
            }finally {
                // Removes the whole lock key on success and on failure after locking; a refusal or
                // a failure before locking leaves the entry to whoever wrote it.
                if(locked){
                    distributeCache.remove("initasyncdatatask_uj_currenttask");
                }
            }
        }else{
            //普通模式
            //重置自建事实表的状态
            FahUJInitSyncDataDao.resetUjCDCTaskStatus(basedataSystemId);
            //重置总账数据同步状态
            FahUJInitSyncDataDao.resetVLASyncTaskStatus(basedataSystemId);
        }

        if(StringUtils.isNotBlank(progressTag)){
            final Map<String, Object> cacheDataMap = new HashMap<>();
            cacheDataMap.put(PROGRESS_CACHEKEY, 100);
            distributeCache.put(progressTag, SerializationUtils.toJsonString(cacheDataMap));
        }

        // Progress is already at 100 before this rerun; deep clear uses the flag-only constructor,
        // while normal mode passes basedataSystemId, and the rerun's result is returned.
        return clearAndRetry ? new FahUJInitASyncDataTask(Boolean.TRUE).call() : new FahUJInitASyncDataTask(basedataSystemId, Boolean.TRUE).call();
    }
}
