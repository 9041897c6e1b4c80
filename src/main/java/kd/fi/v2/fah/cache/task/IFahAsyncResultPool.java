/*
 * Pool of asynchronous tasks whose results are collected together: tasks are submitted to run
 * asynchronously, and the caller later waits for all of them and consumes their results.
 */
package kd.fi.v2.fah.cache.task;

import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

import kd.fi.v2.fah.task.futures.IFahFutureWrapper;

/**
 * 异步任务结果池: 提交的任务异步执行, 之后统一等待全部完成并收集结果
 */
public interface IFahAsyncResultPool {

    /**
     * 异步执行任务, 结果由池保存
     */
    <R> IFahFutureWrapper<Callable<R>, R> executeCallable(Callable<R> task);

    /**
     * 等待已提交的任务全部完成, 按提交顺序把每个成功任务的结果和任务交给 resultConsumer;
     * 有任务失败时, 在全部等待结束后抛出第一个异常(其余异常附加为 suppressed)
     */
    void waitAllDataCompletedEx(BiConsumer<Object, Callable<?>> resultConsumer) throws Exception;
}
