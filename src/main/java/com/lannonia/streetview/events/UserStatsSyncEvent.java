package com.lannonia.streetview.events;

/**
 * Sent when the user's walk stats should be synchronized with the server.
 */
public class UserStatsSyncEvent {

}
