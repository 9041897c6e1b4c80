/*
 * Runs the task blocks of one request on an executor, or in the calling thread when there is none,
 * and keeps their futures in submit order. The caller then waits for all of them, getting back
 * the failures or having them thrown, wrapped in a FahServiceException when needed.
 */
package kd.fi.v2.fah.cache.task;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.models.common.ThreeValueTuple;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.IFahTaskExecutor;

/**
 * 简单的异步执行结果收集器: runs task blocks of one request on an executor and keeps their
 * futures, so the caller can wait for all of them and collect the failures.
 */
public class FahSimpleAsyncResultPool {

    private static final Log logger = LogFactory.getLog(FahSimpleAsyncResultPool.class);

    protected final long requestId;

    protected final IFahTaskExecutor executor;

    /**
     * Submitted tasks in submit order with their sequence number.
     */
    protected final List<Object[]> futures = new LinkedList<>();

    protected int taskSeqNo = 0;

    public FahSimpleAsyncResultPool(long requestId, IFahTaskExecutor executor) {
        this.requestId = requestId;
        this.executor = executor;
    }

    /**
     * A pool for the asynchronous database writes of one CDC (data sync) request.
     */
    public static FahSimpleAsyncResultPool createDBASyncWritePool(long requestId) {
        return new FahSimpleAsyncResultPool(requestId, FahExecutorFactory.getExecutor(FahExecutorTaskTypeEnum.UJ_CDC_Sync_Task));
    }

    public long getRequestId() {
        return requestId;
    }

    /**
     * Submits a task block; it runs in the calling thread when there is no executor.
     */
    public <T> void execute(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        synchronized (futures) {
            futures.add(new Object[]{(long) (++taskSeqNo), task.toString(), future});
        }
        if (executor == null) {
            future.run();
        } else {
            executor.execute(future);
        }
    }

    /**
     * Waits for every submitted task and returns the failed ones as (sequence number, task,
     * exception); the pool is empty afterwards.
     */
    public List<ThreeValueTuple<Long, String, Exception>> waitAllDataCompleted() {
        List<Object[]> waiting;
        synchronized (futures) {
            waiting = new ArrayList<>(futures);
            futures.clear();
        }
        List<ThreeValueTuple<Long, String, Exception>> errors = new ArrayList<>(2);
        for (Object[] item : waiting) {
            FutureTask<?> future = (FutureTask<?>) item[2];
            try {
                future.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                errors.add(new ThreeValueTuple<>((Long) item[0], (String) item[1], ex));
            } catch (ExecutionException ex) {
                Throwable cause = ex.getCause();
                Exception error = cause instanceof Exception ? (Exception) cause : new FahServiceException(cause);
                logger.error(String.format("Async task failed: requestId=%d, seqNo=%d", requestId, item[0]), error);
                errors.add(new ThreeValueTuple<>((Long) item[0], (String) item[1], error));
            }
        }
        return errors;
    }

    /**
     * Waits for every submitted task and throws the failure when one or more tasks failed (a checked
     * failure is wrapped in a FahServiceException, since callers do not declare checked exceptions).
     */
    public void waitAllDataCompletedEx() {
        List<ThreeValueTuple<Long, String, Exception>> errors = waitAllDataCompleted();
        if (errors.isEmpty()) {
            return;
        }
        if (errors.size() == 1) {
            Exception error = errors.get(0).getItem3();
            throw error instanceof RuntimeException ? (RuntimeException) error : new FahServiceException(error);
        }
        List<Exception> exceptions = new ArrayList<>(errors.size());
        errors.forEach(error -> exceptions.add(error.getItem3()));
        throw new FahServiceException(String.format("%d async tasks failed, requestId=%d", errors.size(), requestId),
                exceptions.get(0), exceptions);
    }
}
