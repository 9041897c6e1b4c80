/*
 * Runs at most one background thread for the unified journal sync task and turns requests made
 * while it runs into extra passes. Every request is counted, but only one made while no thread is
 * active starts a thread. Before each pass the thread clears the count. Afterwards it marks itself
 * inactive only if no request arrived during the pass; otherwise it runs again.
 */
package kd.fi.vla.fah.schedule;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.fi.vla.fah.constant.enums.request.CDCRequestSourceTypeEnum;
import kd.fi.vla.fah.services.cdc.FahCDCRequestServiceImpl;
import kd.fi.vla.fah.tasks.DataSyncUniJournalRootTask2;

public class DataSyncScheduler {

    private static final Log logger = LogFactory.getLog(DataSyncScheduler.class);

    private static final DataSyncScheduler instance;

    static {
        instance = new DataSyncScheduler();
    }

    public static DataSyncScheduler getInstance() {
        return instance;
    }

    /**
     * True from a successful start request until the thread's final status update; changed only
     * inside the synchronized status method.
     */
    protected AtomicBoolean dispatchThreadActive;

    /**
     * Requests since the thread last began a pass; a non-zero value after a pass makes the thread
     * loop.
     */
    protected AtomicInteger requestStartNewThreadCnt;

    private DataSyncScheduler() {
        dispatchThreadActive = new AtomicBoolean(Boolean.FALSE);
        requestStartNewThreadCnt = new AtomicInteger(0);
    }

    public boolean requestStartWorkThread() {

        if (update_data_sync_thread_status(Boolean.TRUE)) {
            start_data_sync_thread();
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }


    /**
     * Synchronized, so a new request's increment and flag check cannot interleave with the
     * thread's check-and-clear. A request arriving as a pass ends either makes the thread loop or
     * finds the flag cleared and starts a new thread.
     */
    protected synchronized boolean update_data_sync_thread_status(boolean requestStartThread) {

        if (requestStartThread) {
            requestStartNewThreadCnt.incrementAndGet();
            if (dispatchThreadActive.get()) {
                logger.info("DataSyncUniJournalRootTask2 Thread Already Running, skip!");
                return Boolean.FALSE;
            }

            dispatchThreadActive.set(Boolean.TRUE);

        } else {
            if (requestStartNewThreadCnt.get() > 0) {
                return Boolean.FALSE;
            }

            dispatchThreadActive.set(Boolean.FALSE);
        }

        return Boolean.TRUE;
    }

    protected void start_data_sync_thread() {

        // The context is taken once on the calling thread; each pass builds its own task with its
        // own request id, under the caller's context and trace id.
        RequestContext requestContext = RequestContext.getOrCreate();

        logger.info("Start DataSyncUniJournalRootTask2 Thread!");
        ThreadPools.executeOnce("DataSyncScheduler|start_data_sync_thread|" + System.currentTimeMillis(), () -> {
            do {
                // Cleared before the pass, so only requests arriving during it cause another pass.
                requestStartNewThreadCnt.set(0);

                try {
                    long cdcRequestId = FahCDCRequestServiceImpl.createUJCDCRequestTaskId();
                    DataSyncUniJournalRootTask2 syncUniJournalRootTask = new DataSyncUniJournalRootTask2(cdcRequestId,
                            CDCRequestSourceTypeEnum.From_Acct_Event, 0L);
                    syncUniJournalRootTask.setNeedCheckRegDim(true);
                    syncUniJournalRootTask.setParentTraceId(requestContext.getTraceId());
                    syncUniJournalRootTask.setParentRequestContext(requestContext);
                    syncUniJournalRootTask.call();

                } catch (Exception ex) {
                    // Exceptions are logged, not rethrown, so the loop still reaches the status
                    // update and the flag can be cleared.
                    logger.error(ex.getLocalizedMessage(), ex);
                }

            } while (!update_data_sync_thread_status(Boolean.FALSE));

            logger.info("Quit DataSyncUniJournalRootTask2 Thread!");
        });
    }
}
