/*
 * A singleton that, once init has run, replaces the process's default uncaught-exception handler
 * with itself and keeps the earlier handler. On a crash it puts the thread name, exception class,
 * message, stack trace and memory info into a map and passes it to SmTracker. It then waits
 * briefly and calls the earlier handler, so the normal crash behaviour still follows.
 */
package com.obsadex.crashtrack;

import android.content.Context;

import com.obsadex.smtracker.SmTracker;
import com.obsadex.utils.LogUtils;
import com.obsadex.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Records uncaught exceptions as SmTracker "crash" events, then hands them on to the handler that
 * was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler sInstance;

    /**
     * Also serves as the installed flag: non-null means init has already run.
     */
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    /**
     * Installs this handler once; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (mContext != null) {
            return;
        }
        // Prefers the application context, so a handler that lives for the whole process holds no
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Saved before the replacement, so the crash can be passed on afterwards.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while recording is logged and swallowed, so the earlier handler is still
        // reached.
        try {
            StringWriter stack = new StringWriter();
            ex.printStackTrace(new PrintWriter(stack));

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("thread", thread.getName());
            params.put("exception", ex.getClass().getName());
            // A null message is stored as the text "null".
            params.put("message", String.valueOf(ex.getMessage()));
            params.put("stack", stack.toString());
            SmTracker.Memory memory = Utils.collectMemoryInfo(mContext);
            if (memory != null) {
                params.put("memory", memory.toString());
            }
            SmTracker.track(SmTracker.CRASH_EVENT, params);
            // the event is stored on the tracker's thread: give it a moment before the process ends
            Thread.sleep(500);
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
