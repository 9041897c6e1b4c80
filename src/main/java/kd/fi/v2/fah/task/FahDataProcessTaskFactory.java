/*
 * Creates data process tasks from the task class bound to an input parameter, through the
 * constructor taking that parameter, and can run one on the executor and wait for its result.
 * The task's own exception is rethrown as it is.
 */
package kd.fi.v2.fah.task;

import java.lang.reflect.Constructor;
import java.util.concurrent.ExecutionException;

import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.impl.FahTaskExecutorImpl;
import kd.fi.v2.fah.task.futures.IFahFutureWrapper;
import kd.fi.v2.fah.task.params.input.IProcessBillDataTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;

/**
 * 数据处理任务工厂: 按输入参数绑定的任务类创建任务实例, 或创建后交给执行器执行
 */
public class FahDataProcessTaskFactory {

    /**
     * Created eagerly when the class loads; the factory holds no other state, so every caller
     * shares this one object.
     */
    private static final FahDataProcessTaskFactory instance = new FahDataProcessTaskFactory();

    public static FahDataProcessTaskFactory getInstance() {
        return instance;
    }

    /**
     * 用参数绑定的任务类中, 唯一参数可接收该输入参数的构造方法创建任务
     */
    public AbstractCommonDataWorkTask<?> buildTaskInstance(IProcessBillDataTaskInputParam inputParam) {
        Class<?> taskClass = inputParam.getBindTaskClassType();
        // Rejects a missing binding or a class that is not a data work task before any reflection
        // is tried; the message shows the bound class, or null.
        if (taskClass == null || !AbstractCommonDataWorkTask.class.isAssignableFrom(taskClass)) {
            throw new FahServiceException(String.format("No data process task is bound to the input param %s, bind class: %s",
                    inputParam.getClass().getName(), taskClass));
        }
        Constructor<?> taskConstructor = null;
        // Takes the first declared constructor, including non-public ones, whose single parameter
        // type is the param's runtime class or one of its supertypes or interfaces. A constructor
        // taking IProcessBillDataTaskInputParam therefore accepts every param, while one taking a
        // concrete param class accepts only that class and its subclasses. getDeclaredConstructors
        // returns constructors in no particular order, so when several match, which one is used is
        // not fixed.
        for (Constructor<?> constructor : taskClass.getDeclaredConstructors()) {
            Class<?>[] paramTypes = constructor.getParameterTypes();
            if (paramTypes.length == 1 && paramTypes[0].isAssignableFrom(inputParam.getClass())) {
                taskConstructor = constructor;
                break;
            }
        }
        if (taskConstructor == null) {
            throw new FahServiceException(String.format("Task class %s has no constructor for the input param %s",
                    taskClass.getName(), inputParam.getClass().getName()));
        }
        try {
            // Needed because the matched constructor may be private or protected.
            taskConstructor.setAccessible(true);
            return (AbstractCommonDataWorkTask<?>) taskConstructor.newInstance(inputParam);
        } catch (ReflectiveOperationException ex) {
            // An exception thrown by the constructor itself arrives wrapped, with the real error
            // as its cause. Reflective errors without a cause are handled as themselves. Runtime
            // exceptions are rethrown unchanged, so callers see the constructor's own error;
            // checked ones are wrapped with the task class name.
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new FahServiceException(String.format("Create task %s failed: %s", taskClass.getName(),
                    cause.getLocalizedMessage()), cause);
        }
    }

    /**
     * 创建任务并交给执行器执行, 等待任务结束后返回任务结果; 任务的异常原样抛出
     */
    public FahSimpleTaskResult executeTask(IProcessBillDataTaskInputParam inputParam) throws Exception {
        // The task is built in the calling thread, so a binding or constructor failure is thrown
        // here before anything reaches the executor.
        AbstractCommonDataWorkTask<?> task = buildTaskInstance(inputParam);
        // Uses the shared Execute_Once executor, which the factory creates on first use; the batch
        // sequence number is passed as the task's sequence number.
        IFahFutureWrapper<Object, FahSimpleTaskResult> future = FahExecutorFactory.getExecutor(FahExecutorTaskTypeEnum.Execute_Once)
                .executeCallable(inputParam.getBatchSeqNo(), task);
        try {
            // Blocks until the task has finished; an interruption while waiting goes to the caller
            // through the method's throws clause.
            return future.get();
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            // Unwraps up to two levels. If the executor wrapped the failure in
            // TaskFailedException, the task's own exception is thrown; otherwise the direct cause
            // is thrown if it is an Exception. An Error cause stays inside the ExecutionException.
            if (cause instanceof FahTaskExecutorImpl.TaskFailedException && cause.getCause() instanceof Exception) {
                throw (Exception) cause.getCause();
            }
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw ex;
        }
    }
}
