package com.lannonia.streetview.events;

/**
 * Sent when an item is selected in the side menu.
 */
public class SideMenuItemSelectedEvent {

    /**
     * The title of the item selected in the side menu.
     */
    public String itemTitle;

    /**
     * Creates a new instance.
     * @param itemTitle The title of the item selected in the side menu.
     */
    public SideMenuItemSelectedEvent(String itemTitle) {
        // The title is stored as given, with no null or empty check.
        this.itemTitle = itemTitle;
    }

}
