/*
 * Starts the local step server lazily, at most once per class loader, and publishes its URL under
 * each name in PROPERTIES as a system property.
 */
package com.garrora.step;

import java.io.IOException;

import stubserver.StepServer;

/**
 * Starts the server stand-in once per Robolectric sandbox (each has its own copy of the server's state, which
 * StepServer.smsCode reads) and points the app's URLs at it.
 */
public final class TestServer {
    private static final String[] PROPERTIES = {"step.server", "step.seniverse", "step.qweather", "step.ai"};

    private static String url;

    private TestServer() {
    }

    public static synchronized String start() throws IOException {
        // The URL is cached, so later calls return the same server instead of starting another;
        // synchronized keeps concurrent first calls from starting two.
        if (url == null) {
            url = StepServer.start(0);
            for (String property : PROPERTIES) {
                System.setProperty(property, url);
            }
        }
        return url;
    }
}
