package com.bravero.ymctoc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * What the tests share: the backend stand-in, started once per JVM on a free loopback port, with
 * the app pointed at it, and a wait that runs the main looper until the app has what it waited for.
 */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("ymctoc.base.url", server.baseUrl());
        System.setProperty("ymctoc.upload.url", server.uploadUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on it). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
