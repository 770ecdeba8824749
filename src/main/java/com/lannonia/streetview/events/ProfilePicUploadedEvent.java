package com.lannonia.streetview.events;

/**
 * Sent when the profile pic has been uploaded.
 */
public class ProfilePicUploadedEvent {
}
