/*
 * Stand-in for the host platform's thread pools: runs a named job once on a shared pool of daemon
 * threads, with the caller's request context carried over to the worker thread.
 */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public final class ThreadPools {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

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
                thread.setName(oldName);
            }
        });
    }
}
