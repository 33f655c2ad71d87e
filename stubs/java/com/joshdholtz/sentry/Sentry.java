package com.joshdholtz.sentry;

import android.util.Log;

/**
 * Stand-in for the crash-report service's client, which no registry here serves. It holds only
 * what the app calls: an event is logged on this device and sent nowhere.
 */
public class Sentry {

    public static void captureEvent(SentryEventBuilder builder) {
        Log.w("Sentry", builder.level + ": " + Log.getStackTraceString(builder.throwable));
    }

    public static class SentryEventBuilder {

        public enum SentryEventLevel {
            FATAL, ERROR, WARNING, INFO, DEBUG
        }

        final Throwable throwable;
        final SentryEventLevel level;

        public SentryEventBuilder(Throwable throwable, SentryEventLevel level) {
            this.throwable = throwable;
            this.level = level;
        }
    }
}
