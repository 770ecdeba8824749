/*
 * Pairs one history entry with the friend it belongs to; the friend is null for date headers.
 */
package com.lannonia.streetview.statsfragment;

import com.lannonia.streetview.retrofit.dto.VWUser;

class FriendActivityItem {
	final HistoryEntry entry;
	final VWUser user;

	FriendActivityItem(HistoryEntry entry, VWUser user) {
		this.entry = entry;
		this.user = user;
	}
}
