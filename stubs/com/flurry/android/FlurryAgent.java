/*
 * init calls the listener's onSessionStarted right away, on the caller's thread.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's agent. It records the version name, the options and the key it
 * was started with, tells the listener that a session started, and sends nothing anywhere.
 */
public final class FlurryAgent {
    public static String versionName;
    public static String apiKey;
    public static Builder options;

    private FlurryAgent() {}

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static void init(FlurryAgentListener listener, boolean logEnabled, int logLevel, long continueSessionMillis,
                            boolean captureUncaughtExceptions, boolean pulseEnabled, boolean reportLocation,
                            boolean performanceMetrics, Context context, String key) {
        Builder started = new Builder();
        started.logEnabled = logEnabled;
        started.logLevel = logLevel;
        started.continueSessionMillis = continueSessionMillis;
        started.captureUncaughtExceptions = captureUncaughtExceptions;
        started.pulseEnabled = pulseEnabled;
        started.reportLocation = reportLocation;
        started.performanceMetrics = performanceMetrics;
        options = started;
        apiKey = key;
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    /** The start options, with the listener the session is reported to. */
    public static final class Builder {
        public static FlurryAgentListener listener;
        public boolean logEnabled;
        public int logLevel = 5;
        public long continueSessionMillis = 10000L;
        public boolean captureUncaughtExceptions = true;
        public boolean pulseEnabled;
        public boolean reportLocation = true;
        public boolean performanceMetrics;
    }
}
