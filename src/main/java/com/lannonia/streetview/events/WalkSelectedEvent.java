package com.lannonia.streetview.events;

/**
 * Sent when a walk has been selected.
 */
public class WalkSelectedEvent {

    /**
     * The ID of the selected walk.
     */
    public long walkId;

    /**
     * Creates a new instance.
     * @param walkId The id of the selected walk.
     */
    public WalkSelectedEvent(long walkId) {
        // The id is stored as given. Zero or negative values are not rejected.
        this.walkId = walkId;
    }

}
