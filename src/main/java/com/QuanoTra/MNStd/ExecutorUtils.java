/*
 * Supplies a same-thread executor and a factory for a single-threaded background executor whose
 * thread carries a fixed name.
 */
package com.QuanoTra.MNStd;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorUtils {
    /**
     * Runs each task synchronously inside execute, so exceptions reach the caller.
     */
    public static final Executor DIRECT_EXECUTOR =
            new Executor() {
                @Override
                public void execute(Runnable r) {
                    r.run();
                }
            };

    /**
     * Core size 0 with a 30-second keep-alive lets the one thread end when idle, and the unbounded
     * queue holds extra tasks instead of rejecting them.
     */
    public static Executor createIidExecutor() {
        // Maximum thread pool size as 1
        return new ThreadPoolExecutor(
                0,
                1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "firebase-iid-executor");
                    }
                });
    }
}
