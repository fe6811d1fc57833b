/*
 * A lazily created singleton that owns one started HandlerThread and a Handler on its looper. Both
 * execute methods post to that handler, so tasks never overlap.
 */
package com.bravero.ymctoc.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread with a message queue: tasks run one after another, in the order they
 * were posted, off the main thread.
 */
public class WorkingHandlerThread {
    private static WorkingHandlerThread instance;

    private final Handler handler;

    private WorkingHandlerThread() {
        HandlerThread thread = new HandlerThread("working-handler-thread");
        // The thread has to be started before getLooper, which otherwise returns null.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized WorkingHandlerThread getInstance() {
        if (instance == null) {
            instance = new WorkingHandlerThread();
        }
        return instance;
    }

    public void execute(Runnable task) {
        handler.post(task);
    }

    /** Runs the task after delayMillis. */
    public void execute(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
