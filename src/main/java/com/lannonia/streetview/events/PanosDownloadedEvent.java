package com.lannonia.streetview.events;

/**
 * Sent when panorama data has been downloaded.
 */
public class PanosDownloadedEvent {

}
