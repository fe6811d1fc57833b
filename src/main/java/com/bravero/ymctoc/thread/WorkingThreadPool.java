/*
 * A lazily created singleton around a fixed pool of four threads; submit hands tasks to it and
 * returns the Future for cancelling or waiting.
 */
package com.bravero.ymctoc.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A shared pool of background threads for work that may run side by side (image loading,
 * compressing, file clean-up).
 */
public class WorkingThreadPool {
    private static final int THREAD_COUNT = 4;
    private static WorkingThreadPool instance;

    /**
     * While four tasks are running, further tasks wait in the pool's unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);

    private WorkingThreadPool() {
    }

    public static synchronized WorkingThreadPool getInstance() {
        if (instance == null) {
            instance = new WorkingThreadPool();
        }
        return instance;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
