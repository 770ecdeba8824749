package com.lannonia.streetview.events;

/**
 * Sent when the routes database has finished updating.
 */
public class RoutesDatabaseUpdateEvent {

}
