/*
 * Keeps one static application context for the finance module's code to read.
 */
package com.minofen.finance.common;

import android.content.Context;

/**
 * Holds the application context for the finance module; FinanceInitor sets it.
 */
public class AppContext {

    private static Context context;

    static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        // Null until initFinance has run.
        return context;
    }
}
