package com.lannonia.streetview.events;

/**
 * Sent when a user has left the group that they were traveling in.
 */
public class LeaveGroupEvent {

}
