/*
 * Tracks one task type: how many start requests are pending and how many tasks are running, capped
 * at maxConcurrentTaskCount. requestStartWorkThread turns pending requests into running tasks
 * while slots remain. Each task comes from taskFactory and is handed to taskExecutor inside a
 * TaskWrapper. TaskWrapper runs the task under the dispatcher's request context and frees its slot
 * afterwards, and activeThreadCnt serves as the lock whenever the two counters change together.
 */
package kd.fi.vla.fah.schedule;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FahSingleAsyncTaskTypeCoordinator {
    private static final Log logger = LogFactory.getLog(FahSingleAsyncTaskTypeCoordinator.class);

    protected final String taskTypeName;
    /**
     * Raised by increase_request_cnt, lowered by one for each task started, and set to zero when
     * the cap is reached.
     */
    protected final AtomicInteger requestStartNewThreadCnt;
    protected final AtomicInteger activeThreadCnt;
    protected final Supplier<? extends IFahAsyncThreadTask> taskFactory;
    /**
     * Receives each wrapped task; the registry supplies one that runs it on a shared executor.
     */
    protected Consumer<Runnable> taskExecutor;
    protected int maxConcurrentTaskCount;
    protected ReentrantReadWriteLock threadLock;

    public FahSingleAsyncTaskTypeCoordinator(String taskTypeName, Supplier<? extends IFahAsyncThreadTask> taskFactory,
                                             int maxConcurrentTaskCount, Consumer<Runnable> taskExecutor) {

        this.taskTypeName = taskTypeName;
        this.taskFactory = taskFactory;
        this.requestStartNewThreadCnt = new AtomicInteger(0);
        this.activeThreadCnt = new AtomicInteger(0);

        this.maxConcurrentTaskCount = maxConcurrentTaskCount;
        this.taskExecutor = taskExecutor;
        this.threadLock = new ReentrantReadWriteLock();
    }


    @Override
    public String toString() {
        return "FahAsyncThreadTaskTypeInfo{" +
                "taskTypeName='" + taskTypeName + '\'' +
                ", taskFactory=" + taskFactory +
                '}';
    }

    /**
     * Starts one task per pending request while slots remain. At the cap it zeroes the pending
     * count, so the remaining requests are dropped rather than queued. It returns true on the
     * second check overall that finds nothing pending, and never returns false. E.g. cap 3, 2
     * running, 4 pending: one task starts (3 running, 3 pending), then the next round hits the cap
     * and sets pending to 0.
     */
    public boolean requestStartWorkThread(RequestContext requestContext) {

        int retryCnt = 2;
        String traceId = requestContext.getTraceId();

        while (true) {
            if (hasTaskToDispatch()) {
                IFahAsyncThreadTask task = this.taskFactory.get();
                task.setParentTraceId(traceId);
                task.setParentRequestContext(requestContext);

                boolean needStartNewThread = Boolean.FALSE;
                // Both counters change under the same lock that isAllCompleted and TaskWrapper
                // use, so they are never seen half-updated.
                synchronized (this.activeThreadCnt) {
                    if (!hasTaskToDispatch()) {
                        needStartNewThread = Boolean.FALSE;
                    } else if (this.activeThreadCnt.get() < this.maxConcurrentTaskCount) {
                        this.activeThreadCnt.incrementAndGet();
                        this.requestStartNewThreadCnt.decrementAndGet();
                        needStartNewThread = Boolean.TRUE;

                    } else {
                        this.requestStartNewThreadCnt.set(0);
                    }
                }

                if (needStartNewThread) {
                    this.taskExecutor.accept(new TaskWrapper(task, traceId, requestContext));
                }

            } else if (--retryCnt <= 0) {
                return Boolean.TRUE;
            }
        }
    }

    /**
     * Read under the counter lock, so a slot taken but its request not yet consumed is never
     * observed.
     */
    protected boolean isAllCompleted() {

        boolean allCompleted;
        synchronized (this.activeThreadCnt) {
            allCompleted = this.activeThreadCnt.get() == 0 && this.requestStartNewThreadCnt.get() == 0;
        }
        return allCompleted;
    }

    public boolean hasTaskToDispatch() {
        return this.requestStartNewThreadCnt.get() > 0;
    }

    protected void increase_request_cnt() {
        this.requestStartNewThreadCnt.incrementAndGet();
    }


    class TaskWrapper implements Runnable {
        private final IFahAsyncThreadTask task;
        private final String traceId;
        private final RequestContext srcRequestContext;


        public TaskWrapper(IFahAsyncThreadTask task, String traceId, RequestContext srcRequestContext) {
            this.task = task;
            this.traceId = traceId;
            this.srcRequestContext = srcRequestContext;
            // A null context is rejected when the wrapper is built, before anything reaches the
            // executor.
            if (srcRequestContext == null)
                throw new IllegalArgumentException("Request Context cannot be null!");
        }

        public void run() {

            try {
                // Installs a copy of the dispatching thread's context on the worker thread for the
                // task's run.
                RequestContext.copyAndSet(this.srcRequestContext);

                FahSingleAsyncTaskTypeCoordinator.logger.info("Start Async Task: {} ! traceId={}, runningThreadCnt={}, MaxThreadCnt={}",
                        new Object[]{FahSingleAsyncTaskTypeCoordinator.this.taskTypeName, this.traceId, FahSingleAsyncTaskTypeCoordinator.this.activeThreadCnt.get(), FahSingleAsyncTaskTypeCoordinator.this.maxConcurrentTaskCount});

                this.task.run();
            } catch (Exception e) {
                // Exceptions from the task are logged so that the code below still runs and
                // releases the slot.
                FahSingleAsyncTaskTypeCoordinator.logger.error(e.getLocalizedMessage(), e);
            }

            // Frees the slot taken in requestStartWorkThread, so a later dispatch round can start
            // another task.
            synchronized (FahSingleAsyncTaskTypeCoordinator.this.activeThreadCnt) {
                FahSingleAsyncTaskTypeCoordinator.this.activeThreadCnt.decrementAndGet();
            }
        }
    }

    public String getTaskTypeName() {
        return taskTypeName;
    }

    public AtomicInteger getRequestStartNewThreadCnt() {
        return requestStartNewThreadCnt;
    }

    public AtomicInteger getActiveThreadCnt() {
        return activeThreadCnt;
    }

    public Supplier<? extends IFahAsyncThreadTask> getTaskFactory() {
        return taskFactory;
    }

    public int getMaxConcurrentTaskCount() {
        return maxConcurrentTaskCount;
    }

    /**
     * A new cap applies only to later checks in requestStartWorkThread; tasks already running are
     * not affected.
     */
    public void setMaxConcurrentTaskCount(int maxConcurrentTaskCount) {
        this.maxConcurrentTaskCount = maxConcurrentTaskCount;
    }

    public ReentrantReadWriteLock getThreadLock() {
        return threadLock;
    }

    public void setThreadLock(ReentrantReadWriteLock threadLock) {
        this.threadLock = threadLock;
    }

    public Consumer<Runnable> getTaskExecutor() {
        return taskExecutor;
    }

    public void setTaskExecutor(Consumer<Runnable> taskExecutor) {
        this.taskExecutor = taskExecutor;
    }
}
