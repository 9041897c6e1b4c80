/*
 * Keeps a shared busy counter in the distributed cache under one key, stored as
 * "count&lastModifiedMillis". Tasks call addLockBusyStatus when they start and delLockBusyStatus
 * when they finish. Both pass BUSY_STATUS_KEY and a modifyBusyStatus call to ProcessLockHelper.
 * checkBusyStatus reads the record and drops it once its timestamp is older than
 * CLEAN_TASK_CACHE_OVER_TIME.
 */
package kd.fi.v2.fah.util;

import kd.fi.ai.cache.CacheHelper;
import kd.fi.ai.cache.CacheModule;
import kd.fi.ai.cache.DistributeCache;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;

/**
 * fah模块系统繁忙状态维护
 * <p>
 * 需要记数的任务在开始时调用addLockBusyStatus，在结束时调用delLockBusyStatus；
 * 缓存值格式为"计数&最后修改时间"，最后修改时间超过缓存有效时长时移除该缓存。
 */
public class FahSystemBusyStatusService {
    private static final String BUSY_STATUS_KEY = FahSystemBusyStatusService.class.getSimpleName()+"_FahCleanTmpDataTask";
    private static final String CONTENT_ = "&";
    private static final String ADD = "add";
    private static final String DEL = "del";
    // 缓存value内部记录是否过期的时长
    private static final long CLEAN_TASK_CACHE_OVER_TIME = FahOptimizeControlPanel.getCleanTaskCacheOverTime();
    // 清理任务最大执行时长
    public static final long CLEAN_TASK_EXE_MAX_TIME = FahOptimizeControlPanel.getCleanTaskExeMaxTime();

    public static void addLockBusyStatus(Long requestId) {
        // The lambda passed alongside the request id supplies BUSY_STATUS_KEY, so add and delete
        // calls all share the same key.
        ProcessLockHelper._dLock_and_process("addBusyStatus",requestId,null,()-> BUSY_STATUS_KEY, ()-> modifyBusyStatus(ADD));
    }

    public static void delLockBusyStatus(Long requestId) {
        ProcessLockHelper._dLock_and_process("delLockBusyStatus",requestId,null,()-> BUSY_STATUS_KEY, ()-> modifyBusyStatus(DEL));
    }

    /**
     * Returns true when there is no record, or for a stale record, which checkIsOverTime also
     * removes. It returns false while the record is still within its validity window.
     */
    public static boolean checkBusyStatus(){
        DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.aiReconBaseData);
        String busyStatus = distributeCache.get(BUSY_STATUS_KEY);
        if (StringUtils.isEmpty(busyStatus) ) {
            return true;
        }
        // 存在记录时按是否超时判断
        return !checkIsOverTime(busyStatus,distributeCache);
    }

    /**
     * ADD increments the counter or starts it at 1. Any other value decrements it, and a decrement
     * with no record does nothing. The method always returns true.
     */
    public static boolean modifyBusyStatus(String modifyType) {
        DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.aiReconBaseData);
        String busyStatus = distributeCache.get(BUSY_STATUS_KEY);
        if (ADD.equals(modifyType) ) {
            if (StringUtils.isEmpty(busyStatus)) {
                distributeCache.put(BUSY_STATUS_KEY, 1+ CONTENT_+System.currentTimeMillis());
            } else {
                // 已超时则重新从1开始计数
                if(!checkIsOverTime(busyStatus,distributeCache)){
                    distributeCache.put(BUSY_STATUS_KEY, 1+ CONTENT_+System.currentTimeMillis());
                } else {
                    // 先数据加+1再替换繁忙状态
                    String[] busyArr = busyStatus.split(CONTENT_);
                    // Example: a fresh record "2&t" becomes "3&now". The timestamp is refreshed on
                    // every change, which extends the validity window.
                    int busyCount = Integer.parseInt(busyArr[0]);
                    int i = busyCount + 1;
                    distributeCache.put(BUSY_STATUS_KEY, i+ CONTENT_+System.currentTimeMillis());
                }
            }
        } else if (StringUtils.isNotEmpty(busyStatus)) {
            //先数据减-1再替换繁忙状态
            String[] busyArr = busyStatus.split(CONTENT_);
            // Example: "1&t" drops to 0, so the key is removed. The decrement does not check
            // staleness first.
            int busyCount = Integer.parseInt(busyArr[0])-1;
            if(busyCount <= 0){
                // 移除 置空闲
                distributeCache.remove(BUSY_STATUS_KEY);
            } else {
                distributeCache.put(BUSY_STATUS_KEY, busyCount+ CONTENT_+System.currentTimeMillis());
            }
        }
        return true;
    }

    static boolean checkIsOverTime(String busyStatus, DistributeCache distributeCache) {
        String[] busyArr = busyStatus.split(CONTENT_);
        // The record must contain the separator and a numeric timestamp, otherwise indexing or
        // parsing throws.
        long time = Long.parseLong(busyArr[1]);
        // 超过缓存有效时长则移除记录并返回false
        if (System.currentTimeMillis() - time > CLEAN_TASK_CACHE_OVER_TIME) {
            distributeCache.remove(BUSY_STATUS_KEY);
            return false;
        } else {
            return true;
        }
    }
}
