/*
 * Simulates walking at a set speed: while running, it reports the start distance plus elapsed time
 * times speed to every listener every 2 seconds. For example, at 1.5 m/s (0.0015 m per ms),
 * starting from 100 m, a tick after 4000 ms reports 106 m.
 */
package com.lannonia.streetview.model;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class TreadmillDetector {
    List<DistanceListener> listeners = new ArrayList<DistanceListener>();
    float distance = 0f;
    double distancePerMs;

    boolean running = false;

    Handler handler = new Handler();
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            long elapsed = SystemClock.elapsedRealtime() - lastTickTime;
            for (DistanceListener listener : listeners)
                listener.onDistanceChanged((float) (distance + (elapsed * distancePerMs)));

            // The tick reschedules itself, and only stop or the running flag ends the loop.
            handler.postDelayed(this, 2000);
        }
    };
    long lastTickTime;

    public TreadmillDetector(MyPreferences prefs, Context context) {
        distancePerMs = computeSpeed(prefs, context);
    }

    public void addListener(DistanceListener listener) {
        listeners.add(listener);
    }

    public void start(float startDistance) {
        lastTickTime =  SystemClock.elapsedRealtime();
        distance = startDistance;
        running = true;
        handler.post(tickRunnable);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

    public void updateSpeed(double mps) {
        // Credits the distance covered at the old speed and restarts the clock, so later ticks add
        // only time spent at the new speed.
        distance += (SystemClock.elapsedRealtime()-lastTickTime)*distancePerMs;
        lastTickTime = SystemClock.elapsedRealtime();
        distancePerMs = convertSpeed(mps);
    }

    private double computeSpeed(MyPreferences preferences, Context context) {
        return convertSpeed(preferences.getTreadmillSpeed());
    }

    private double convertSpeed(double mps) {
        return mps/1000; // converting meters per second to meters per millisecond
    }
}
