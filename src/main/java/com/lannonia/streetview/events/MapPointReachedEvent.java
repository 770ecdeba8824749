package com.lannonia.streetview.events;

/**
 * Contains information about a map point that has been reached by the user.
 */
public class MapPointReachedEvent {

    /**
     * The index of the map point that was reached.
     */
    public int index;

    /**
     * Creates a new instance.
     * @param index The index of the map point that was reached.
     */
    public MapPointReachedEvent(int index) {
        // The index is stored without a range check against the map points.
        this.index = index;
    }

}
