/*
 * Plain payload describing a finished walk: the route's name and picture URL plus distance and
 * duration, set once in the constructor but left publicly writable.
 */
package com.lannonia.streetview.events;

/**
 * Sent when the user reaches the end of a walk.
 */
public class UserReachedEndEvent {
    public String routeName;
    public String routePictureUrl;
    /**
     * The route's total distance in meters.
     */
    public float distance;
    /**
     * The walk time in milliseconds.
     */
    public long duration;

    public UserReachedEndEvent(String routeName, String routePictureUrl, float distance, long duration) {
        this.routeName = routeName;
        this.routePictureUrl = routePictureUrl;
        this.distance = distance;
        this.duration = duration;
    }
}
