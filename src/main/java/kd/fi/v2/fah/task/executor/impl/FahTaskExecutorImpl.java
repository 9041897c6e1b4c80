/*
 * Task executor that hands tasks to the platform thread pool while limiting how many run at once;
 * the others wait for a permit. A limit of 0 runs tasks in the calling thread, below 0 there is no
 * limit; checked exceptions of Callable tasks are wrapped in TaskFailedException.
 */
package kd.fi.v2.fah.task.executor.impl;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.fi.v2.fah.task.executor.IFahTaskExecutor;
import kd.fi.v2.fah.task.futures.IFahFutureWrapper;

/**
 * 任务执行器: 任务交给平台线程池执行, 同时运行的任务数不超过最大并发数(其余任务等待);
 * 最大并发数为0时在调用线程中同步执行, 小于0时不限并发
 */
public class FahTaskExecutorImpl implements IFahTaskExecutor {

    private static final Log logger = LogFactory.getLog(FahTaskExecutorImpl.class);

    protected final String name;
    protected final int maxThreadCnt;
    /**
     * Null when maxThreadCnt is 0 or negative, so no permit is taken in caller-thread or unlimited
     * mode; otherwise it holds one permit per task allowed to run at once.
     */
    protected final Semaphore permits;
    /**
     * Advanced only for tasks handed to the pool, never for caller-thread runs; its value numbers
     * the thread names.
     */
    protected final AtomicInteger taskCnt = new AtomicInteger(0);

    public FahTaskExecutorImpl(String name, int maxThreadCnt) {
        this.name = name;
        this.maxThreadCnt = maxThreadCnt;
        this.permits = maxThreadCnt > 0 ? new Semaphore(maxThreadCnt) : null;
    }

    /**
     * 单次任务执行器: 每个任务单独交给平台线程池, 同时最多 poolSize 个
     */
    public static FahTaskExecutorImpl createExecuteOnceExecutor(int poolSize) {
        // A poolSize of 0 or -3 becomes 1, so this executor always uses the pool with at least one
        // permit.
        return new FahTaskExecutorImpl("fah-execute-once", Math.max(poolSize, 1));
    }

    @Override
    public void execute(Runnable command) {
        executeRunnable(command, null);
    }

    @Override
    public void executeRunnable(Runnable task, String taskName) {
        if (maxThreadCnt == 0) {
            task.run();
            return;
        }
        // Example: name fah-execute-once, the third pooled task and taskName load give
        // fah-execute-once-3-load.
        String threadName = name + "-" + taskCnt.incrementAndGet() + (taskName == null ? "" : "-" + taskName);
        ThreadPools.executeOnce(threadName, () -> {
            // Set only after acquire returns, so an interrupt while waiting does not release a
            // permit this thread never took.
            boolean acquired = false;
            try {
                if (permits != null) {
                    permits.acquire();
                    acquired = true;
                }
                task.run();
            } catch (InterruptedException ex) {
                // A Future is cancelled without interrupt so that anyone waiting on it sees
                // cancellation instead of waiting for a run that will not happen; the interrupt
                // flag is then set again.
                if (task instanceof Future) {
                    ((Future<?>) task).cancel(false);
                }
                Thread.currentThread().interrupt();
            } catch (RuntimeException | Error ex) {
                logger.error(String.format("Task %s failed: %s", threadName, ex.getMessage()), ex);
                throw ex;
            } finally {
                if (acquired) {
                    permits.release();
                }
            }
        });
    }

    @Override
    public <S, R> IFahFutureWrapper<S, R> execute(S srcData, Function<S, R> task, boolean runInCallerThread) {
        // Reads the pooled count without advancing it, so the number equals the tasks pooled
        // before this one.
        FahBaseTaskExecutionBlockImpl<S, S, R> block = new FahBaseTaskExecutionBlockImpl<>(taskCnt.get(), srcData, task);
        if (runInCallerThread) {
            block.run();
        } else {
            execute(block);
        }
        return block;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <S, R> IFahFutureWrapper<S, R> executeCallable(int seqNo, Callable<?> task) {
        // The callable itself is the block's source data; checked exceptions are wrapped in
        // TaskFailedException because a Function cannot throw them, and runtime exceptions pass
        // through unchanged.
        FahBaseTaskExecutionBlockImpl<Callable<?>, Callable<?>, Object> block =
                new FahBaseTaskExecutionBlockImpl<>(seqNo, task, callable -> {
                    try {
                        return callable.call();
                    } catch (RuntimeException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        throw new TaskFailedException(ex);
                    }
                });
        execute(block);
        // The block's real types are Callable<?> and Object, whatever S and R the caller names.
        return (IFahFutureWrapper<S, R>) (IFahFutureWrapper<?, ?>) block;
    }

    public String getName() {
        return name;
    }

    public int getMaxThreadCnt() {
        return maxThreadCnt;
    }

    /**
     * Callable任务的受检异常
     */
    public static class TaskFailedException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public TaskFailedException(Exception cause) {
            super(cause.getMessage(), cause);
        }
    }
}
