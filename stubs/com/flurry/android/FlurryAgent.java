// Stand-in for the Flurry analytics service, not the real library: sessions and events are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "Session started for " + context.getClass().getSimpleName() + " with key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "Session ended for " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "Event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "Event " + eventId + " " + parameters);
    }

    public static void onPageView() {
        Log.d(TAG, "Page view");
    }

    /**
     * Flurry sends the error report to its servers; this stub only writes the message and the
     * stack trace to logcat at error level.
     */
    public static void onError(String errorId, String message, Throwable error) {
        Log.e(TAG, "Error " + errorId + ": " + message, error);
    }
}
