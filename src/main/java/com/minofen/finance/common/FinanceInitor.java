/*
 * Holds the finance module's global state in static fields. initFinance sets the application
 * context, the log switch and the environment name; setBusinessInfo sets the business JSON that
 * the finance page reads through its script bridge.
 */
package com.minofen.finance.common;

import android.app.Application;

/**
 * Set-up of the finance module: the host calls initFinance once from its Application, and
 * setBusinessInfo before it opens the finance pages.
 */
public class FinanceInitor {

    public static final int ENV_PRD = 1;
    public static final int ENV_UAT = 2;
    public static final int ENV_TEST = 3;

    /**
     * "prd", "uat" or "test"; ChannelConstants picks the entry URLs by it.
     */
    public static String CURRENT_ENV = "prd";

    /**
     * Null until setBusinessInfo is called; the last call wins.
     */
    private static String businessInfo;

    /**
     * @param application the host application, kept as AppContext
     * @param debug       turns the module's logging (Logger2) on
     * @param env         ENV_PRD, ENV_UAT or ENV_TEST; any other value means production
     */
    public static void initFinance(Application application, boolean debug, int env) {
        // AppContext keeps the application context, not the Application object itself.
        AppContext.setContext(application.getApplicationContext());
        Logger2.setEnabled(debug);
        // ENV_UAT gives "uat", while 0 or 7 fall through to "prd".
        if (env == ENV_UAT) {
            CURRENT_ENV = "uat";
        } else if (env == ENV_TEST) {
            CURRENT_ENV = "test";
        } else {
            CURRENT_ENV = "prd";
        }
        Logger2.logInfo("finance env " + CURRENT_ENV);
    }

    /**
     * The JSON of the host's business data (partner, trade and user numbers) that the finance
     * pages read.
     */
    public static void setBusinessInfo(String json) {
        businessInfo = json;
    }

    public static String getBusinessInfo() {
        return businessInfo;
    }
}
