package com.lannonia.streetview.events;

/**
 * Sent when the activity has bound to its service.
 */
public class ServiceBoundEvent {

}
