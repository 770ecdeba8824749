package com.lannonia.streetview.friends.fragments;

/**
 * Must be implemented by any activity hosting AddFriendsSelectorListFragment; onAttach enforces
 * this.
 */
public interface AddFriendsSelectorCallback {

	/**
	 * Called with the key of the tapped option: "facebook", "search", "mail" or "scan_contacts".
	 */
	public void onOptionSelected(String option);
}
