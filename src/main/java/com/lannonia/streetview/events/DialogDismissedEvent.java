/*
 * An empty event class with no fields, so its type alone carries the signal.
 */
package com.lannonia.streetview.events;

public class DialogDismissedEvent {
}
