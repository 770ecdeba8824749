package com.lannonia.streetview.events;

/**
 * Carries the time that has elapsed since the walk was started.
 */
public class UserTimeEvent {

    /**
     * The elapsed time.
     */
    public long time;

    /**
     * Creates a new instance.
     * @param time The elapsed time.
     */
    public UserTimeEvent(long time) {
        // Stored as given. The unit of the elapsed time is set by the sender.
        this.time = time;
    }

}
