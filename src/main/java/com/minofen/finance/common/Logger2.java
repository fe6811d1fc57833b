/*
 * Static logger that writes under the AppFinance tag and prefixes each message with the calling
 * class, method and line. Logging is off until setEnabled(true) is called; while it is off, each
 * call returns before building a stack trace.
 */
package com.minofen.finance.common;

import android.util.Log;

public class Logger2 {
    private static String tag = "AppFinance";
    private static boolean enabled = false;

    private static class CallerInfo {
        public String className;
        public String methodName;
        public int lineNumber;
    }

    /**
     * Index 0 is the log method that created the Throwable and index 1 is its caller, so this must
     * be called straight from a log method. Splitting on $ strips inner-class suffixes:
     * com.a.Foo$1 becomes com.a.Foo.
     */
    private static CallerInfo getCallerInfo(StackTraceElement[] stackTrace) {
        CallerInfo callerInfo = new CallerInfo();
        callerInfo.className = stackTrace[1].getClassName().split("\\$")[0];
        callerInfo.methodName = stackTrace[1].getMethodName();
        callerInfo.lineNumber = stackTrace[1].getLineNumber();
        return callerInfo;
    }


    private static String formatMessage(CallerInfo info, String message) {
        return new StringBuffer().append("[").append(info.className).append(":")
                .append(info.methodName).append(":").append(info.lineNumber)
                .append("]").append(message).toString();
    }

    public static void logVerbose(String message) {
        if(!isEnabled()) {
            return;
        }
        // Created only for its stack trace, which records this method's caller.
        Throwable t = new Throwable();
        StackTraceElement[] stackTrace = t.getStackTrace();
        CallerInfo callerInfo = getCallerInfo(stackTrace);
        String packMessage = formatMessage(callerInfo, message);
        Log.v(tag, packMessage);
    }

    public static void setEnabled(boolean enabled)
    {
        Logger2.enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void logInfo(String message) {
        if(!isEnabled()) {
            return;
        }
        Throwable t = new Throwable();
        StackTraceElement[] stackTrace = t.getStackTrace();
        CallerInfo callerInfo = getCallerInfo(stackTrace);
        String packMessage = formatMessage(callerInfo, message);
        Log.i(tag, packMessage);
    }

    public static void logError(String message) {
        if(!isEnabled()) {
            return;
        }
        Throwable t = new Throwable();
        StackTraceElement[] stackTrace = t.getStackTrace();
        CallerInfo callerInfo = getCallerInfo(stackTrace);
        String packMessage = formatMessage(callerInfo, message);
        Log.e(tag, packMessage);
    }
}
