/*
 * Registered as one detector's DistanceListener, it passes each total on unchanged, so several
 * consumers share one source.
 */
package com.lannonia.streetview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every distance it receives from an input detector on to all of its listeners, in the
 * order they were added.
 */
public class DistanceNotifier implements DistanceListener {

    private List<DistanceListener> listeners = new ArrayList<DistanceListener>();

    /**
     * Duplicates are not filtered, so a listener added twice hears each distance twice.
     */
    public void addListener(DistanceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onDistanceChanged(float distance) {
        for (DistanceListener listener : listeners)
            listener.onDistanceChanged(distance);
    }
}
