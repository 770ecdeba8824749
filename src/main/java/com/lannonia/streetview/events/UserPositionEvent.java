package com.lannonia.streetview.events;

import com.google.android.gms.maps.model.LatLng;

/**
 * Sent when the user position changes.
 */
public class UserPositionEvent {

    /**
     * The position of the user.
     */
    public LatLng position;

    /**
     * The new bearing for the user.
     */
    public float bearing;

    /**
     * Creates a new instance.
     * @param position The position of the user.
     * @param bearing The new bearing for the user.
     */
    public UserPositionEvent(LatLng position, float bearing) {
        // Position and bearing are stored as given. The bearing is not normalised to any range
        // here.
        this.position = position;
        this.bearing = bearing;
    }
}
