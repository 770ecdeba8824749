package com.lannonia.streetview.model;

/**
 * GPS signal states reported by GPSDetectorWalking and GPSSignalDetector.
 */
public interface GPSStatusListener {
    /**
     * A fix arrived after a start, a search or a weak spell.
     */
    void onGpsAcquired();

    /**
     * No fix has arrived for a while: the signal is weak.
     */
    void onGpsWeak();

    /**
     * No fix arrived for so long during a walk that the walking detector gave up. Implementers
     * treat it as "no signal" and stop the walk.
     */
    void onGpsTimedOut();

    /**
     * The GPS provider is switched off.
     */
    void onGpsDisabled();
}
