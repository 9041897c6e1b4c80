/*
 * Runs the first-time data sync for database systems that have never been synced, and uses a
 * distributed cache entry as a lock so that two runs never sync the same id at once. The entry
 * holds a JSON set of the ids now running. call() takes the running ids out of this task's own
 * set, adds what remains to the entry, marks the init records as locked, and then calls
 * submitTask(). If submitTask() queued the background job, executeTask() frees the lock when the
 * job ends; if not, call() frees it itself. Both paths use releaseLock(), which removes only this
 * task's ids from the shared entry.
 */
package kd.fi.vla.fah.schedule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ExceptionUtils;
import kd.fi.ai.cache.CacheHelper;
import kd.fi.ai.cache.CacheModule;
import kd.fi.ai.cache.DistributeCache;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.drivers.common.FahDatabaseInfoDao;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.enums.request.CDCRequestSourceTypeEnum;
import kd.fi.vla.fah.constant.enums.request.CDCRequestTaskTypeEnum;
import kd.fi.vla.fah.dao.vla.FahUJInitSyncDataDao;
import kd.fi.vla.fah.services.cdc.FahCDCRequestServiceImpl;
import kd.fi.vla.fah.tasks.DataSyncUniJournalRootTask2;

public class FahUJInitASyncDataTask {

    private final static Log logger = LogFactory.getLog(FahUJInitASyncDataTask.class);

    /**
     * The ids this task will sync. call() removes from it the ids already running, and the
     * background thread and releaseLock() then read the same set.
     */
    final Set<Long> neverInitDataBaseSystemIds;
    // 标识分布式锁的key值
    public static final String lockKey_currentTask ="initasyncdatatask_uj_currenttask";

    // true的时候不记录任务
    private final boolean isRetry;

    /**
     * Takes every database system id that FahDatabaseInfoDao reports as never having had its first
     * sync.
     */
    public FahUJInitASyncDataTask(boolean isRetry) {
        this.neverInitDataBaseSystemIds = FahDatabaseInfoDao.getInstance().getNeverInitSyncDataBaseSystemIds();
        this.isRetry = isRetry;
    }

    /**
     * Targets exactly one database system, whether or not it was synced before.
     */
    public FahUJInitASyncDataTask(long dataBaseSystemId, boolean isRetry) {
        this.neverInitDataBaseSystemIds = new HashSet<>();
        this.neverInitDataBaseSystemIds.add(dataBaseSystemId);
        this.isRetry = isRetry;
    }

    public String call() {
        DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.UJInitASyncData);
        synchronized (FahUJInitASyncDataTask.class) {
            // 当前正在运行中的id集合
            String lockDataBaseSystemIds_str = distributeCache.get(lockKey_currentTask);
            // A blank or missing entry gives an empty set. Example: the cache holds [1,2] and this
            // task wants {2,3}; the task keeps {3} and the entry becomes {1,2,3}.
            Set<Long> lockIds = serializeLongSet(lockDataBaseSystemIds_str);
            // 移除运行中的id，确保已运行的id不会再次被执行
            neverInitDataBaseSystemIds.removeAll(lockIds);
            // 将待执行id加入锁集合，中止其他相同id的执行
            lockIds.addAll(neverInitDataBaseSystemIds);
            // The entry is written back before any database work, so a caller that starts after this
            // point skips these ids.
            distributeCache.put(lockKey_currentTask, SerializationUtils.toJsonString(lockIds));
        }
        String result;
        // 是否需要释放锁的标识
        boolean needReleaseLock = true;
        try {
            // 锁定当前任务的执行记录，防止其他任务持续重试启动
            FahUJInitSyncDataDao.doLockInitSyncData(neverInitDataBaseSystemIds);
            // A null result means the async job was queued, and the lock now belongs to that job;
            // any text result means nothing was queued, so finally must free the lock here.
            result = submitTask();
            if (result != null) {
                // 无需提交异步任务，释放锁
            } else {
                needReleaseLock = false;
            }
        } catch (Exception e) {
            // A failure before queueing marks the init records as failed (flag true) and returns a
            // localized message. The finally block still frees the lock.
            logger.error("--FahUJInitASyncDataTask--call--error:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
            // 标识失败
            FahUJInitSyncDataDao.doneInitSyncData(neverInitDataBaseSystemIds, true);
            result = ResManager.loadKDString("数据同步任务发生异常，详情请查询数据同步任务看板。",
                    "FahUJInitASyncDataTask_1", "fi-ai-business");
        } finally {
            if (needReleaseLock) {
                // 未提交异步任务，释放锁
                releaseLock(distributeCache);
            }
        }
        return result;
    }

    public String submitTask() {
        // 校验空集合
        if (this.neverInitDataBaseSystemIds.isEmpty()) {
            // 不存在尚未初始化数据同步的数据库体系，本次操作未执行任何同步任务。
            return ResManager.loadKDString("不存在尚未初始化数据同步的数据库体系，本次操作未执行任何同步任务。",
                    "FahUJInitASyncDataTask_0", "fi-ai-business");
        }
        // Retry runs create no request record. Other runs create one manual-trigger main-task
        // record per id, passing the id as both of the first two arguments.
        if (!isRetry) {
            // 插入手动触发的请求任务记录
            this.neverInitDataBaseSystemIds.forEach(id -> {
                FahCDCRequestServiceImpl.getInstance().createCDCRequestTask(id, id,
                        CDCRequestTaskTypeEnum.CDC_Data_Sync_Main_Task,
                        CDCRequestSourceTypeEnum.Manual_Trigger,
                        Boolean.TRUE
                );
            });
        }
        // Queues executeTask to run once on the thread pool and returns at once, so the sync runs
        // after call() has returned.
        ThreadPools.executeOnce("doFahUJInitASyncDataTask.submitTask", this::executeTask);
        return null;
    }

    /**
     * Gets a new request task id and runs DataSyncUniJournalRootTask2 on a list copy of the ids.
     * On success it marks the records done (flag false); on failure it saves the exception against
     * the ids. The lock is freed in every case.
     */
    private void executeTask() {
        DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.UJInitASyncData);
        long requestTaskId = FahCDCRequestServiceImpl.createUJCDCRequestTaskId();
        try {
            // 此处异步执行
            new DataSyncUniJournalRootTask2(requestTaskId, new ArrayList<>(neverInitDataBaseSystemIds)).call();
            // 标识成功
            FahUJInitSyncDataDao.doneInitSyncData(neverInitDataBaseSystemIds, false);
        } catch (Exception e) {
            // 暂时无补偿（需要判断未执行完的同步任务）
            FahUJInitSyncDataDao.saveExceptionRequestTask(neverInitDataBaseSystemIds, ExceptionUtils.getExceptionStackTraceMessage(e));
            logger.error("--FahUJInitASyncDataTask--executeTask--error:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
        } finally {
            // 释放锁
            releaseLock(distributeCache);
        }
    }

    /**
     * 释放分布式锁
     */
    private void releaseLock(DistributeCache distributeCache) {
        try {
            // Removes only this task's ids, so other tasks' ids stay locked. Example: the entry
            // holds {1,2,3} and this task owns {3}, so {1,2} is written back; if it owned all
            // three, the key is removed. If any step throws, the whole key is removed, other
            // tasks' ids included.
            synchronized (FahUJInitASyncDataTask.class) {
                String lockStr = distributeCache.get(lockKey_currentTask);
                if (StringUtils.isNotBlank(lockStr)) {
                    Set<Long> unlockIds = serializeLongSet(lockStr);
                    unlockIds.removeAll(neverInitDataBaseSystemIds);
                    if (unlockIds.isEmpty()) {
                        distributeCache.remove(lockKey_currentTask);
                    } else {
                        distributeCache.put(lockKey_currentTask, SerializationUtils.toJsonString(unlockIds));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("--FahUJInitASyncDataTask--releaseLock--error, force remove lock key:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
            try {
                distributeCache.remove(lockKey_currentTask);
            } catch (Exception ex) {
                logger.error("--FahUJInitASyncDataTask--releaseLock--force remove failed:{}", ExceptionUtils.getExceptionStackTraceMessage(ex));
            }
        }
    }

    /**
     * 强制释放分布式锁
     */
    public static void forceReleaseLock() {
        // Removes the whole entry no matter which tasks still hold ids in it.
        DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.UJInitASyncData);
        try {
            distributeCache.remove(lockKey_currentTask);
            logger.info("--FahUJInitASyncDataTask--forceReleaseLock--lock key removed successfully.");
        } catch (Exception e) {
            logger.error("--FahUJInitASyncDataTask--forceReleaseLock--failed:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
        }
    }

    /**
     * 查询当前锁状态
     * @return 当前锁集合
     */
    public static Set<Long> queryLockStatus() {
        // Returns an empty set when no lock entry exists.
        DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.UJInitASyncData);
        String lockStr = distributeCache.get(lockKey_currentTask);
        return serializeLongSet(lockStr);
    }

    public static Set<Long> serializeLongSet(String dataStr) {
        if (StringUtils.isBlank(dataStr)) {
            return new HashSet<>();
        }
        // Each element goes through its string form into ObjectConverterFactory.getLong, so
        // whatever numeric type the JSON parser produced ends up as a Long.
        Set<Object> dataCol = SerializationUtils.fromJsonString(dataStr, Set.class);
        return dataCol.stream().map(m -> ObjectConverterFactory.getLong(m.toString())).collect(Collectors.toSet());
    }

}
