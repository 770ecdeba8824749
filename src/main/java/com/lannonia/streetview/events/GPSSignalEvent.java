/*
 * Carries one signal value as a String, set through the constructor.
 */
package com.lannonia.streetview.events;

public class GPSSignalEvent {
	
	public GPSSignalEvent(String signal) {
		this.signal = signal;
	}

	public String signal;
	
}
