package com.garrora.step;

import java.io.IOException;

import stubserver.StepServer;

/** Starts the server stand-in once per JVM and points the app's URLs at it. */
public final class TestServer {
    private static final String[] PROPERTIES = {"step.server", "step.seniverse", "step.qweather", "step.ai"};

    private TestServer() {
    }

    public static synchronized String start() throws IOException {
        String url = System.getProperty("step.server");
        if (url == null || !url.startsWith("http://127.0.0.1")) {
            url = StepServer.start(0);
            for (String property : PROPERTIES) {
                System.setProperty(property, url);
            }
        }
        return url;
    }
}
