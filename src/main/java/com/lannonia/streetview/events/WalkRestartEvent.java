package com.lannonia.streetview.events;

/**
 * Sent when the user has selected to restart the walk.
 */
public class WalkRestartEvent {

}
