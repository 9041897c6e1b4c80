/*
 * Holds a static map from task type code to the coordinator for that type, filled when the class
 * loads. External data import is registered there with at most three tasks running at once. Each
 * coordinator hands its wrapped tasks to default_task_handler, which runs them on the executor for
 * the UJ_CDC_Sync_Task type, labelled with the task type name.
 */
package kd.fi.vla.fah.schedule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.fi.v2.fah.extdata.impr.task.gl.FahExtDataImportTask;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.IFahTaskExecutor;
import kd.fi.vla.fah.constant.enums.schedule.FahAsyncTaskTypeEnums;

public class FahAsyncTaskRegister {

    private static final Map<String, FahSingleAsyncTaskTypeCoordinator> taskRegistry;

    static {
        taskRegistry = new ConcurrentHashMap<String, FahSingleAsyncTaskTypeCoordinator>(16);
        registerTaskType(FahAsyncTaskTypeEnums.EXT_DATA_IMPORT.getCode(), FahExtDataImportTask::new, 3);
    }

    /**
     * Registering a name again replaces the earlier coordinator, dropping its counters.
     */
    protected static void registerTaskType(String taskTypeName,
                                           Supplier<? extends IFahAsyncThreadTask> taskFactory,
                                           int maxConcurrentTaskCount) {

        FahSingleAsyncTaskTypeCoordinator taskTypeInfo = new FahSingleAsyncTaskTypeCoordinator(taskTypeName,
                taskFactory, maxConcurrentTaskCount, task -> default_task_handler(taskTypeName, task));
        taskRegistry.put(taskTypeName, taskTypeInfo);
    }

    private static void default_task_handler(String taskTypeName, Runnable task) {
        IFahTaskExecutor executor = FahExecutorFactory.getExecutor(FahExecutorTaskTypeEnum.UJ_CDC_Sync_Task);
        executor.executeRunnable(task, taskTypeName);
    }

    protected static FahSingleAsyncTaskTypeCoordinator getRegisterInfo(String taskType) {
        return taskRegistry.get(taskType);
    }
    /**
     * Returns the live map itself; the dispatch thread iterates its values to find pending work.
     */
    protected static Map<String, FahSingleAsyncTaskTypeCoordinator> getTaskRegistry() {
        return taskRegistry;
    }
}
