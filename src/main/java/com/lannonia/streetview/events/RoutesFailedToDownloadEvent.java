package com.lannonia.streetview.events;

/**
 * Sent when the routes database fails to update.
 */
public class RoutesFailedToDownloadEvent {

}
