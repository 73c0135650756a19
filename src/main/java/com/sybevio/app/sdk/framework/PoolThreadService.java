/*
 * One shared cached thread pool for background SDK work. Idle threads are reused and new ones are
 * made with no upper bound. Every thread is a daemon, so queued or running tasks never keep the
 * JVM alive.
 */
package com.sybevio.app.sdk.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs SDK work (network, host checks) off the calling thread.
 */
public class PoolThreadService {
    private static final PoolThreadService instance = new PoolThreadService();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "pool-sdk-idle");
            // Daemon threads don't block process exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    private PoolThreadService() {
    }

    public static PoolThreadService getInstance() {
        return instance;
    }

    public void addIdleTask(Runnable task) {
        mExecutor.execute(task);
    }
}
