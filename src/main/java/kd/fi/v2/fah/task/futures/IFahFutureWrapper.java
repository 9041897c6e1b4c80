/*
 * The handle of an asynchronous task result: a Future that also gives the source data the task
 * worked on.
 */
package kd.fi.v2.fah.task.futures;

import java.util.concurrent.Future;

/**
 * 异步任务的结果句柄: 在 Future 之外还带有任务处理的源数据
 *
 * @param <S> 源数据类型
 * @param <R> 任务结果类型
 */
public interface IFahFutureWrapper<S, R> extends Future<R> {

    /**
     * 任务处理的源数据
     */
    S getSrcData();
}
