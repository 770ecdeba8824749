package com.lannonia.streetview.events;

import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.List;

/**
 * The counts are set apart from the lists. Nothing here keeps them equal to the list sizes.
 */
public class FilteredFriendsEvent {
    public List<VWUser> matchedFriends;
    public List<VWUser> rejectedFriends;
    public List<VWUser> pendingFriends;

    // Read as the route id, the walk session id and the elapsedRealtime of the update.
    public long totalCount;
	public long filteredCount;
	public long unfilteredCount;

}
