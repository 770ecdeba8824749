// Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent), which no registry serves.
// It sends nothing anywhere: sessions and events only go to the debug log.
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /**
     * Start times of the timed events still running, by event name.
     */
    private static final Map<String, Long> timedEvents = new HashMap<String, Long>();

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        // apiKey is ignored here, where Flurry's agent uses it to report the session under that
        // app.
        Log.d(TAG, "session started: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session ended: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (timed) {
            synchronized (timedEvents) {
                timedEvents.put(eventId, SystemClock.elapsedRealtime());
            }
        }
        Log.d(TAG, "event: " + eventId + (parameters != null ? " " + parameters : "") + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Long start;
        synchronized (timedEvents) {
            start = timedEvents.remove(eventId);
        }
        if (start != null) {
            Log.d(TAG, "event ended: " + eventId + (parameters != null ? " " + parameters : "")
                    + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
