package com.lannonia.streetview.events;

import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.List;

/**
 * Friends split for the walk mates list and the map: in the walk session (matched), invited to it,
 * and the others, with the route and session they were sorted for.
 */
public class FilteredFriendsEvent {
    public List<VWUser> matchedFriends;
    public List<VWUser> invitedFriends;
    public List<VWUser> otherFriends;

    // loadTime is the elapsedRealtime when the load started.
    public long routeId;
	public long walkSessionId;
	public long loadTime;

}
