/*
 * Async result pool on an IFahTaskExecutor: submitted callables run on the executor, and waiting
 * hands each success to a consumer in submit order, then throws the first failure with the others
 * attached as suppressed.
 */
package kd.fi.v2.fah.cache.task;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.task.executor.IFahTaskExecutor;
import kd.fi.v2.fah.task.futures.IFahFutureWrapper;

/**
 * 基于 IFahTaskExecutor 的简单异步结果池
 */
public class FahSimpleFuturePool implements IFahAsyncResultPool {

    private static final Log logger = LogFactory.getLog(FahSimpleFuturePool.class);

    protected final IFahTaskExecutor executor;

    /**
     * Futures submitted since the last wait, kept in the order their adds take the lock. Every
     * read and write synchronizes on this list itself.
     */
    protected final List<IFahFutureWrapper<? extends Callable<?>, ?>> futures = new LinkedList<>();

    /**
     * Sequence numbers handed to the executor. incrementAndGet makes the first task number 1.
     */
    protected final AtomicInteger seqNo = new AtomicInteger(0);

    public FahSimpleFuturePool(IFahTaskExecutor executor) {
        this.executor = executor;
    }

    @Override
    public <R> IFahFutureWrapper<Callable<R>, R> executeCallable(Callable<R> task) {
        IFahFutureWrapper<Callable<R>, R> future = executor.executeCallable(seqNo.incrementAndGet(), task);
        // The add happens after the executor returns. Under concurrent submits, list order can
        // therefore differ from sequence-number order.
        synchronized (futures) {
            futures.add(future);
        }
        return future;
    }

    @Override
    public void waitAllDataCompletedEx(BiConsumer<Object, Callable<?>> resultConsumer) throws Exception {
        List<IFahFutureWrapper<? extends Callable<?>, ?>> waitList;
        synchronized (futures) {
            // Snapshot and clear under the lock, so waiting never holds the lock. A task submitted
            // during the wait is kept for the next call instead of being waited on here.
            waitList = new LinkedList<>(futures);
            futures.clear();
        }
        Exception firstError = null;
        for (IFahFutureWrapper<? extends Callable<?>, ?> future : waitList) {
            try {
                // Blocks on one future at a time in list order, so the consumer sees results in
                // that order even when later tasks finish first.
                Object result = future.get();
                if (resultConsumer != null) {
                    resultConsumer.accept(result, future.getSrcData());
                }
            } catch (Exception ex) {
                // Unwraps ExecutionException to the task's own exception. When the cause is an
                // Error, the wrapper itself is kept.
                Exception error = ex instanceof ExecutionException && ex.getCause() instanceof Exception
                        ? (Exception) ex.getCause() : ex;
                logger.error(error.getLocalizedMessage(), error);
                // The loop keeps going after a failure, so every future is waited on and every
                // success consumed before anything is thrown.
                if (firstError == null) {
                    firstError = error;
                } else {
                    firstError.addSuppressed(error);
                }
            }
        }
        if (firstError != null) {
            throw firstError;
        }
    }
}
