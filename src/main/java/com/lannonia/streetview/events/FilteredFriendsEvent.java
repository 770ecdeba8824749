package com.lannonia.streetview.events;

import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.List;

/**
 * Friends sorted by the selected walk, with that walk's route and session and the load's time.
 */
public class FilteredFriendsEvent {
    public List<VWUser> matchedFriends;
    public List<VWUser> rejectedFriends;
    public List<VWUser> pendingFriends;

    // loadTime is the elapsedRealtime when the load started.
    public long routeId;
	public long walkSessionId;
	public long loadTime;

}
