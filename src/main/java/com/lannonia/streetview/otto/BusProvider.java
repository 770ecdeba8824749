/*
 * Holds the one Otto Bus shared across the app; posters and subscribers meet only through getBus.
 */
package com.lannonia.streetview.otto;

import com.squareup.otto.Bus;

public final class BusProvider {
	private static final Bus bus = new Bus();

	public static Bus getBus() {
		return bus;
	}
}
