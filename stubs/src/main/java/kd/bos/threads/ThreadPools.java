/*
 * Stand-in for the host platform's thread pools: runs a named job once on a shared pool, with the
 * caller's request context carried over to the worker thread and the worker's thread cache released
 * when the job ends. Idle workers end after a second, so a started job is finished before the JVM
 * exits, as on a running server.
 */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;

public final class ThreadPools {

    private static final ExecutorService POOL = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1L, TimeUnit.SECONDS,
            new SynchronousQueue<>());

    private ThreadPools() {
    }

    public static Future<?> executeOnce(String name, Runnable task) {
        RequestContext context = RequestContext.get();
        return POOL.submit(() -> {
            Thread thread = Thread.currentThread();
            String oldName = thread.getName();
            thread.setName(name);
            RequestContext.set(context);
            try {
                task.run();
            } finally {
                ThreadCache.clear();
                thread.setName(oldName);
            }
        });
    }
}
