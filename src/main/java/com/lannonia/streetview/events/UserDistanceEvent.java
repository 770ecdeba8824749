package com.lannonia.streetview.events;

/**
 * Sent when the user position changes by some distance.
 */
public class UserDistanceEvent {

    /**
     * The distance the user has moved.
     */
    public float distance;

    /**
     * Creates a new instance.
     * @param distance The distance that the user has moved.
     */
    public UserDistanceEvent(float distance) {
        this.distance = distance;
    }

}
