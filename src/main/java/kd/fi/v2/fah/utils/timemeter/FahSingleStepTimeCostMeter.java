/*
 * Times single steps and, besides the base meter's log output, forwards each message to a
 * background task logger. The four-argument constructor picks that logger: an explicit one wins,
 * otherwise one is looked up by requestId in the shared task cache; with neither, only the base
 * outputs apply.
 */
package kd.fi.v2.fah.utils.timemeter;

import kd.bos.logging.Log;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.log.FahBgTaskLogger;

/**
 * FAH单点耗时统计器
 */
public class FahSingleStepTimeCostMeter extends SingleStepTimeCostMeter {
    public FahSingleStepTimeCostMeter(){
        this(null, "", null, null);
    }
    public FahSingleStepTimeCostMeter(Long requestId, String modulePrefixStr, Log bosLogger){
        this(requestId, modulePrefixStr, bosLogger, null);
    }
    public FahSingleStepTimeCostMeter(Long requestId, String modulePrefixStr, Log bosLogger, FahBgTaskLogger taskLogger){
        super(requestId, modulePrefixStr, bosLogger);
        // 如果推送了FahBgTaskLogger，则使用此实例
        if (null != taskLogger){
            addBgTaskLogger(taskLogger);
        } else {
            // 若没有，则尝试根据requestId尝试从TaskLoggerCache中获取实例，如果获取到，则使用这个实例
            if (null != requestId){
                FahTaskShareCacheFactory.getInstance();
                FahBgTaskLogger cachedLogger = FahTaskShareCacheFactory.getTaskLogger(requestId);
                if (null != cachedLogger){
                    addBgTaskLogger(cachedLogger);
                }
            }
        }
    }

    /**
     * 添加后台任务日志记录器
     * @param taskLogger 后台任务日志记录器
     * @return 单点耗时统计器实例
     */
    public FahSingleStepTimeCostMeter addBgTaskLogger(FahBgTaskLogger taskLogger){
        // Registers an output that sends error messages to the logger's error detail list and all
        // others to its plain detail list; returns this so calls can be chained.
        addOutputLog((msg, hasError) -> {
            if (hasError){
                taskLogger.addDetailEntryErr(msg);
            } else {
                taskLogger.addDetailEntry(msg);
            }
        });
        return this;
    }
}
