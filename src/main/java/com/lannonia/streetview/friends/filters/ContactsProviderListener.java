/*
 * Single-method callback through which loaded contacts are delivered as one list.
 */
package com.lannonia.streetview.friends.filters;

import java.util.List;

/**
 * Receives the loaded contacts on the main thread, in display-name order.
 */
public interface ContactsProviderListener {
	public void onContactsLoaded(List<Contact> contacts);
}
