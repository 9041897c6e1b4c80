/*
 * Executor of asynchronous accounting hub tasks: runs a function on source data, a Callable or a
 * Runnable, and returns a handle that also carries the source data.
 */
package kd.fi.v2.fah.task.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Function;

import kd.fi.v2.fah.task.futures.IFahFutureWrapper;

/**
 * FAH 异步任务执行器
 * execute(Runnable) 执行一个已经封装好的任务块(如 FahBaseTaskExecutionBlockImpl)
 */
public interface IFahTaskExecutor extends Executor {

    /**
     * 以 task 处理 srcData, 返回结果句柄, 句柄的源数据为 srcData
     *
     * @param runInCallerThread true: 在调用线程中直接执行, 返回已完成的句柄
     */
    <S, R> IFahFutureWrapper<S, R> execute(S srcData, Function<S, R> task, boolean runInCallerThread);

    /**
     * 异步执行 Callable 任务, 返回结果句柄, 句柄的源数据为任务本身
     *
     * @param seqNo 任务序号
     */
    <S, R> IFahFutureWrapper<S, R> executeCallable(int seqNo, Callable<?> task);

    /**
     * 异步执行 Runnable 任务
     *
     * @param taskName 任务名称, 可为 null
     */
    void executeRunnable(Runnable task, String taskName);
}
