package com.lannonia.streetview.friends.filters;

import java.util.List;

/**
 * Receives the loaded contacts on the main thread, in display-name order.
 */
public interface ContactsProvider$ContactsProviderListener {
	public void onContactsLoaded(List<ContactsProvider$Contact> contacts);
}
