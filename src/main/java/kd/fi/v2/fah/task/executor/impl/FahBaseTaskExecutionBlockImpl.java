/*
 * One task with its source data: a Runnable and Callable to hand to an executor, and also the
 * handle of its result. It runs at most once, and call rethrows the task's own exception.
 */
package kd.fi.v2.fah.task.executor.impl;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import kd.fi.v2.fah.task.futures.IFahFutureWrapper;

/**
 * 任务块: 一个待执行的任务及其源数据, 本身即是可提交给执行器的Runnable/Callable, 也是任务结果的句柄
 *
 * @param <S> 源数据类型
 * @param <P> 任务接收的参数类型
 * @param <R> 任务结果类型
 */
public class FahBaseTaskExecutionBlockImpl<S extends P, P, R> implements Runnable, Callable<R>, IFahFutureWrapper<S, R> {

    protected final int seqNo;
    protected final S srcData;
    protected final FutureTask<R> future;

    /**
     * Claimed by the first run, or by a cancel without interrupt, so such a cancel only succeeds
     * for a task that has not started.
     */
    protected final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 以 task 处理 srcData
     *
     * @param seqNo 任务序号
     */
    public FahBaseTaskExecutionBlockImpl(int seqNo, S srcData, Function<P, R> task) {
        this.seqNo = seqNo;
        this.srcData = srcData;
        this.future = new FutureTask<>(() -> task.apply(srcData));
    }

    public FahBaseTaskExecutionBlockImpl(Callable<R> task) {
        this(null, task);
    }

    /**
     * @param srcData 任务的源数据(如任务批次的标识)
     */
    public FahBaseTaskExecutionBlockImpl(S srcData, Callable<R> task) {
        this.seqNo = 0;
        this.srcData = srcData;
        this.future = new FutureTask<>(task);
    }

    /**
     * 执行任务; 已执行过时不再执行
     */
    @Override
    public void run() {
        if (started.compareAndSet(false, true)) {
            future.run();
        }
    }

    /**
     * 在调用线程中执行任务并返回结果, 任务的异常原样抛出
     */
    @Override
    public R call() throws Exception {
        run();
        try {
            return future.get();
        } catch (ExecutionException ex) {
            if (ex.getCause() instanceof Exception) {
                throw (Exception) ex.getCause();
            }
            throw ex;
        }
    }

    @Override
    public S getSrcData() {
        return srcData;
    }

    public int getSeqNo() {
        return seqNo;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Without interrupt, a running task is left to end, so get still waits for it.
        if (!mayInterruptIfRunning && !started.compareAndSet(false, true)) {
            return false;
        }
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    @Override
    public String toString() {
        return "FahBaseTaskExecutionBlockImpl{seqNo=" + seqNo + ", done=" + future.isDone() + '}';
    }
}
