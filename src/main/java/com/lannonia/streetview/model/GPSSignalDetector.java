/*
 * As a LocationListener it tracks locations during a search. As a GPSStatusListener it takes the
 * walking detector's onGpsDisabled, which marks a switch-off as already told. startSearch and
 * stopSearch bracket a search. Every location reposts the single weak timer. No timeout exists, so
 * a search runs until stopSearch. Timers and callbacks share the Handler of the creating thread.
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
 * Watches the GPS while no walk is running, so the signal state is known before a GPS walk
 * starts: acquired on a fix (again after a weak spell), weak after WEAK_SIGNAL_DELAY without a
 * fix once one was had, disabled when the provider is off.
 */
public class GPSSignalDetector implements LocationListener, GPSStatusListener {

    /**
     * Same value as GPSDetectorWalking's, so both detectors call the signal weak after the same
     * gap.
     */
    static final long WEAK_SIGNAL_DELAY = 20 * 1000;

    private List<GPSStatusListener> listeners = new ArrayList<GPSStatusListener>();
    private LocationManager locationManager;

    /**
     * Bound to the looper of the constructing thread. ModelService creates this in onCreate.
     */
    private Handler handler = new Handler();
    /**
     * True only between startSearch and stopSearch. Locations and switch-offs outside that window
     * are ignored.
     */
    private boolean searching = false;
    private boolean hasFix = false;
    /**
     * True means the next switch-off still has to be told. It is shared by the provider callbacks,
     * startSearch and the walking detector's onGpsDisabled.
     */
    private boolean gpsEnabled = true;

    private Runnable weakRunnable = new Runnable() {
        @Override
        public void run() {
            hasFix = false;
            for (GPSStatusListener listener : listeners)
                listener.onGpsWeak();
        }
    };

    private Runnable disabledRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared only when the report actually runs. A report posted by startSearch and
            // cancelled by stopSearch therefore leaves the switch-off to be told by the next
            // search.
            gpsEnabled = false;
            for (GPSStatusListener listener : listeners)
                listener.onGpsDisabled();
        }
    };

    public GPSSignalDetector(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addListener(GPSStatusListener listener) {
        listeners.add(listener);
    }

    public void startSearch() {
        // Clears the earlier registration and timers first, so repeated starts keep a single
        // registration.
        stopSearch();
        searching = true;
        // Acquired is reported again on the first location of every search, even if the previous
        // search had one.
        hasFix = false;
        // Stays registered while the provider is off, so a fix after it is switched on is heard.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        // A switch-off already told (gpsEnabled false) is not told again by a new search.
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Example: off and not yet told posts the report; off and already told leaves gpsEnabled
        // false; on sets it true so the next switch-off is reported.
        if (!enabled && gpsEnabled)
            handler.post(disabledRunnable);
        else
            gpsEnabled = enabled;
    }

    public void stopSearch() {
        searching = false;
        locationManager.removeUpdates(this);
        handler.removeCallbacks(weakRunnable);
        handler.removeCallbacks(disabledRunnable);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Locations queued before stopSearch are dropped.
        if (!searching) return;
        // Each location pushes the weak report 20 s further out. Unlike the walking detector, no
        // timeout follows it.
        handler.removeCallbacks(weakRunnable);
        handler.postDelayed(weakRunnable, WEAK_SIGNAL_DELAY);
        if (!hasFix) {
            hasFix = true;
            for (GPSStatusListener listener : listeners)
                listener.onGpsAcquired();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Reported once per switch-off, however often the platform repeats it.
        if (searching && gpsEnabled) {
            gpsEnabled = false;
            // Cancelled so that a weak report does not follow the disabled one. hasFix false lets
            // the next location report acquired.
            handler.removeCallbacks(weakRunnable);
            hasFix = false;
            disabledRunnable.run();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // The registration from startSearch is still in place, so locations resume without a new
        // search.
        gpsEnabled = true;
    }

    /**
     * The walking detector's report: the switch-off it told during a walk is not told again by
     * the search that follows the walk.
     */
    @Override
    public void onGpsDisabled() {
        gpsEnabled = false;
        // Drops a disabled report that startSearch posted but that has not run yet.
        handler.removeCallbacks(disabledRunnable);
    }

    /**
     * Acquired, weak and timed-out reports from the walking detector leave this detector's state
     * alone.
     */
    @Override
    public void onGpsAcquired() {
    }

    @Override
    public void onGpsWeak() {
    }

    @Override
    public void onGpsTimedOut() {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
