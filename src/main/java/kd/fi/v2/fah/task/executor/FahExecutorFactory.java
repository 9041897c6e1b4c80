/*
 * Gives the shared task executor of each executor type, creating it on first use with the type's
 * thread name prefix and maximum concurrency.
 */
package kd.fi.v2.fah.task.executor;

import java.util.EnumMap;
import java.util.Map;

import kd.fi.v2.fah.task.executor.impl.FahTaskExecutorImpl;

/**
 * 按任务类型提供共享的执行器, 每种类型一个
 */
public class FahExecutorFactory {

    private static final Map<FahExecutorTaskTypeEnum, FahTaskExecutorImpl> executors = new EnumMap<>(FahExecutorTaskTypeEnum.class);

    public static IFahTaskExecutor getExecutor(FahExecutorTaskTypeEnum taskType) {
        synchronized (executors) {
            return executors.computeIfAbsent(taskType,
                    type -> new FahTaskExecutorImpl(type.getThreadNamePrefix(), type.getMaxThreadCnt()));
        }
    }
}
