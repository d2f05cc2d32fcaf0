package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK under its obfuscated name. It records the version, the options
 * and the key it was started with, tells the listener that a session started, and sends nothing
 * anywhere.
 */
public final class a {
    public static String version;
    public static String apiKey;
    public static a_2 options;

    private a() {}

    public static void a(String sdkVersion) {
        version = sdkVersion;
    }

    public static void a(FlurryAgentListener listener, boolean logEnabled, int logLevel, long continueSessionMillis,
                         boolean captureUncaughtExceptions, boolean pulseEnabled, boolean reportLocation,
                         boolean performanceMetrics, Context context, String key) {
        a_2 started = new a_2();
        started.b = logEnabled;
        started.c = logLevel;
        started.d = continueSessionMillis;
        started.e = captureUncaughtExceptions;
        started.f = pulseEnabled;
        started.g = reportLocation;
        started.h = performanceMetrics;
        options = started;
        apiKey = key;
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    /** The start options, with the listener the session is reported to. */
    public static final class a_2 {
        public static FlurryAgentListener a;
        public boolean b;
        public int c = 5;
        public long d = 10000L;
        public boolean e = true;
        public boolean f;
        public boolean g = true;
        public boolean h;
    }
}
