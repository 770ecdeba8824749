/*
 * All timers run on one Handler. Every location update cancels both pending timers and reposts the
 * weak timer. The weak timer then posts the timeout for the rest of SIGNAL_TIMEOUT, and stop
 * cancels everything. start always calls stop first, so a restart leaves no old timer or
 * registration behind. With the provider off at start, no updates are requested and only the
 * disabled report is posted.
 */
package com.lannonia.streetview.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures a GPS walk: from start, the distance between each GPS fix and the one before is added
 * to the start distance and reported. It also reports the signal: acquired on the first fix and on
 * each fix after a weak spell, weak after WEAK_SIGNAL_DELAY without a fix, and timed out (the
 * walk is given up) after SIGNAL_TIMEOUT without a fix.
 */
public class GPSDetectorWalking implements LocationListener {

    /**
     * Example: the signal turns weak 20 s after the last location, and the timeout follows 100 s
     * later, 120 s after it.
     */
    static final long WEAK_SIGNAL_DELAY = 20 * 1000;
    static final long SIGNAL_TIMEOUT = 120 * 1000;

    private List<DistanceListener> distanceListeners = new ArrayList<DistanceListener>();
    private List<GPSStatusListener> statusListeners = new ArrayList<GPSStatusListener>();
    private LocationManager locationManager;

    /**
     * Bound to the looper of the constructing thread. ModelService creates this in onCreate.
     */
    private Handler handler = new Handler();
    /**
     * Guards onLocationChanged and onProviderDisabled against callbacks that arrive after stop.
     */
    private boolean running = false;
    /**
     * False until the first location and again after the weak timer fires. Its flip to true is
     * what reports onGpsAcquired.
     */
    private boolean hasFix = false;
    /**
     * Keeps disabled reports to one per switch-off. onProviderEnabled sets it again.
     */
    private boolean gpsEnabled = true;
    private float distance;
    /**
     * Null after start, so the first location adds nothing and only sets the point that later
     * distances are measured from.
     */
    private Location lastLocation;

    private Runnable weakRunnable = new Runnable() {
        @Override
        public void run() {
            hasFix = false;
            // Posts the rest of the timeout: 120 000 − 20 000 = 100 000 ms after the weak report.
            handler.postDelayed(timeoutRunnable, SIGNAL_TIMEOUT - WEAK_SIGNAL_DELAY);
            for (GPSStatusListener listener : statusListeners)
                listener.onGpsWeak();
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // stop runs before the listeners are told, so no later location or timer reaches them
            // after onGpsTimedOut.
            stop();
            for (GPSStatusListener listener : statusListeners)
                listener.onGpsTimedOut();
        }
    };

    private Runnable disabledRunnable = new Runnable() {
        @Override
        public void run() {
            for (GPSStatusListener listener : statusListeners)
                listener.onGpsDisabled();
        }
    };

    public GPSDetectorWalking(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addDistanceListener(DistanceListener listener) {
        distanceListeners.add(listener);
    }

    public void addStatusListener(GPSStatusListener listener) {
        statusListeners.add(listener);
    }

    public void start(float startDistance) {
        stop();
        distance = startDistance;
        lastLocation = null;
        hasFix = false;
        running = true;
        // Read again at every start, so the one-report-per-switch-off rule holds only within one
        // walk.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            // Posted, so listeners hear of it after the walk has finished starting.
            handler.post(disabledRunnable);
            return;
        }
        // Asks for locations at most every 1000 ms with no minimum movement. Callbacks arrive on
        // the looper of the thread that calls start.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        // The timer starts now, so with no location at all the signal turns weak 20 s after start.
        handler.postDelayed(weakRunnable, WEAK_SIGNAL_DELAY);
    }

    public void stop() {
        running = false;
        locationManager.removeUpdates(this);
        handler.removeCallbacks(weakRunnable);
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(disabledRunnable);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Locations already queued when stop ran are dropped here.
        if (!running) return;
        if (lastLocation != null)
            distance += lastLocation.distanceTo(location);
        lastLocation = location;

        // Any location, even the first, cancels a pending timeout and restarts the 20 s weak
        // timer, so a weak spell ends as soon as one arrives.
        handler.removeCallbacks(weakRunnable);
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(weakRunnable, WEAK_SIGNAL_DELAY);
        // Acquired is reported before the distance, so listeners know the signal is back when the
        // new total arrives.
        if (!hasFix) {
            hasFix = true;
            for (GPSStatusListener listener : statusListeners)
                listener.onGpsAcquired();
        }
        for (DistanceListener listener : distanceListeners)
            listener.onDistanceChanged(distance);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Reported once per switch-off, however often the platform repeats it.
        if (running && gpsEnabled) {
            gpsEnabled = false;
            // Runs directly, unlike the posted report in start. The weak and timeout timers are
            // not cancelled, so they can still follow.
            disabledRunnable.run();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only sets gpsEnabled again. It does not register for updates or start any timer.
        gpsEnabled = true;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
