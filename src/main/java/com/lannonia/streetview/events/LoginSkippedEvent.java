package com.lannonia.streetview.events;

/**
 * Sent when the user skips login.
 */
public class LoginSkippedEvent {

}
