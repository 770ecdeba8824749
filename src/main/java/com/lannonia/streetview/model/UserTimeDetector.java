/*
 * Provides a walk-time clock: start records a base time and the current elapsed realtime and
 * begins a Handler loop that every 500 ms gives each listener baseTime plus the realtime passed
 * since start; stop ends the loop. The no-argument Handler binds to the constructing thread's
 * Looper, so listeners run on that thread.
 */
package com.lannonia.streetview.model;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class UserTimeDetector {

    final Handler handler = new Handler();
    long baseTime;
    long startRealtime;
    boolean running = false;

    final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps a tick that runs after stop from reporting or scheduling another.
            if (running) {
                for (UserTimeListener listener : listeners) {
                    // With baseTime 60000 and 1500 ms since start, listeners get 61500.
                    listener.onUserTimeChanged(baseTime + SystemClock.elapsedRealtime() - startRealtime);
                }
                handler.postDelayed(tickRunnable, 500);
            }
        }
    };

    List<UserTimeListener> listeners = new ArrayList<UserTimeListener>();

    public void addListener(UserTimeListener listener) {
        listeners.add(listener);
    }

    public void start(long baseTime) {
        running = true;
        this.baseTime = baseTime;
        startRealtime = SystemClock.elapsedRealtime();

        // A start while running restarts the one chain rather than adding a second.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 500);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

    public interface UserTimeListener {
        public void onUserTimeChanged(long userTime);
    }
}
