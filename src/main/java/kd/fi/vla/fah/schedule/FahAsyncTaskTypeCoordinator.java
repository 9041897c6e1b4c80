/*
 * Runs a single dispatch thread shared by all registered task types. A request raises its type's
 * pending count, then starts the dispatch thread if none is active, or otherwise wakes it. The
 * dispatch thread repeatedly picks a type with pending requests and lets it start worker tasks,
 * waiting on monitorObject when nothing is pending. After two empty waits in a row it rechecks
 * under the monitor and only then marks itself inactive and exits.
 */
package kd.fi.vla.fah.schedule;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;

public class FahAsyncTaskTypeCoordinator {

    private static final Log logger = LogFactory.getLog(FahAsyncTaskTypeCoordinator.class);
    private static final FahAsyncTaskTypeCoordinator instance;

    static {
        instance = new FahAsyncTaskTypeCoordinator();
    }

    public static FahAsyncTaskTypeCoordinator getInstance() {
        return instance;
    }

    protected final AtomicBoolean dispatchThreadActive;
    protected final Object monitorObject = new Object();
    protected final ReentrantReadWriteLock threadLock;

    private FahAsyncTaskTypeCoordinator() {
        dispatchThreadActive = new AtomicBoolean(Boolean.FALSE);
        threadLock = new ReentrantReadWriteLock();
    }

    /**
     * Returns false only for a blank or unregistered type, and true otherwise, whether or not a
     * dispatch thread was started.
     */
    public boolean requestStartWorkThread(String taskType) {
        if (StringUtils.isBlank(taskType))
            return Boolean.FALSE;

        FahSingleAsyncTaskTypeCoordinator taskTypeInfo = FahAsyncTaskRegister.getRegisterInfo(taskType);
        if (taskTypeInfo == null)
            return Boolean.FALSE;

        // The pending count is raised before the flag is checked, so a dispatch thread that is
        // already active will see the request when it is woken or loops.
        boolean needStartNewThread = ProcessLockHelper.reentryLock_and_process("FahAsyncThreadCoordinator.requestStartWorkThread",
                this.threadLock, Boolean.FALSE, () -> {
                    taskTypeInfo.increase_request_cnt();

                    if (!update_dispatch_thread_flag(Boolean.TRUE))
                        return Boolean.FALSE;

                    this.dispatchThreadActive.set(Boolean.TRUE);
                    return Boolean.TRUE;
                });

        if (needStartNewThread) {
            FahAsyncDispatchThread mainDispatchThread = new FahAsyncDispatchThread();
            ThreadPools.executeOnce("FahAsyncThreadCoordinator|start_main_dispatch_thread", mainDispatchThread);
        }

        return Boolean.TRUE;
    }

    /**
     * Under monitorObject: a start request while a thread is active wakes it with notifyAll and
     * returns false; otherwise it sets the flag and returns true. A stop request just clears the
     * flag.
     */
    protected boolean update_dispatch_thread_flag(boolean startNewThread) {
        synchronized (this.monitorObject) {
            if (startNewThread) {
                if (this.dispatchThreadActive.get()) {
                    this.monitorObject.notifyAll();
                    return Boolean.FALSE;
                }

                this.dispatchThreadActive.set(Boolean.TRUE);

            } else {
                this.dispatchThreadActive.set(Boolean.FALSE);
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Returns the first type with pending requests in the map's iteration order, or null when none
     * has any.
     */
    protected FahSingleAsyncTaskTypeCoordinator getTaskToDispatch() {
        for (FahSingleAsyncTaskTypeCoordinator taskTypeInfo : FahAsyncTaskRegister.getTaskRegistry().values()) {
            if (taskTypeInfo.hasTaskToDispatch())
                return taskTypeInfo;
        }
        return null;
    }

    /**
     * True only when no registered type has a running task or a pending request.
     */
    public boolean isAllCompleted() {
        for (FahSingleAsyncTaskTypeCoordinator taskTypeInfo : FahAsyncTaskRegister.getTaskRegistry().values()) {
            if (!taskTypeInfo.isAllCompleted())
                return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Milliseconds per wait on monitorObject when no type has pending requests.
     */
    static final long DISPATCH_THREAD_WAIT_TIMEOUT = 2000L;

    class FahAsyncDispatchThread implements Runnable {
        static final int Max_Dispatch_Thread_Retry_Cnt = 2;

        /**
         * Taken once on the dispatch thread and passed to every worker task it starts.
         */
        public void run() {
            RequestContext requestContext = RequestContext.getOrCreate();

            while (true) {

                // Counts empty rounds. A dispatch restores it to two, so the inner loop ends only
                // after two consecutive empty waits, about four seconds if nothing wakes the
                // thread.
                int retryCnt = Max_Dispatch_Thread_Retry_Cnt;
                while (retryCnt > 0) {

                    try {
                        FahSingleAsyncTaskTypeCoordinator taskTypeInfo;

                        if ((taskTypeInfo = getTaskToDispatch()) == null) {
                            synchronized (FahAsyncTaskTypeCoordinator.this.monitorObject) {
                                // Rechecked under the monitor, so a notifyAll sent between the
                                // first check and the wait is not lost.
                                if ((taskTypeInfo = getTaskToDispatch()) == null) {
                                    retryCnt--;
                                    FahAsyncTaskTypeCoordinator.this.monitorObject.wait(DISPATCH_THREAD_WAIT_TIMEOUT);
                                    continue;
                                }
                            }
                        }

                        retryCnt = Max_Dispatch_Thread_Retry_Cnt;

                        taskTypeInfo.requestStartWorkThread(requestContext);

                    } catch (InterruptedException ex) {

                    } catch (Exception ex) {
                        FahAsyncTaskTypeCoordinator.logger.error(ex.getLocalizedMessage(), ex);
                    }
                }

                // Holds the monitor that update_dispatch_thread_flag also takes, so a new request
                // either finds the flag still set and wakes this thread, or finds it cleared and
                // starts a new one.
                synchronized (FahAsyncTaskTypeCoordinator.this.monitorObject) {
                    if (getTaskToDispatch() == null) {
                        FahAsyncTaskTypeCoordinator.this.dispatchThreadActive.set(Boolean.FALSE);
                        break;
                    }
                }
            }
        }
    }
}
