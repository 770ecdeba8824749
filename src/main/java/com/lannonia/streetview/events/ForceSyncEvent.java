package com.lannonia.streetview.events;

/**
 * Used to force synchronization of walk user data.
 */
public class ForceSyncEvent {

}
