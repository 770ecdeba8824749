package com.lannonia.streetview.events;

/**
 * Sent when the location of the "More Friends" button has changed.
 */
public class MoreFriendsButtonLocationEvent {

    /**
     * Indicates whether the button is visible or not.
     */
    public boolean visible;

    /**
     * Creates a new instance.
     * @param visible See {@link #visible} documentation.
     */
    public MoreFriendsButtonLocationEvent(boolean visible) {
        // Only visibility is carried. The event holds no coordinates for the button.
        this.visible = visible;
    }

}
