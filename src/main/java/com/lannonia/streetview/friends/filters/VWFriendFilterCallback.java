/*
 * Success half of the server-user filter's callback; errors from any of its loads go through the
 * inherited onError.
 */
package com.lannonia.streetview.friends.filters;

import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.List;

/**
 * Receives the user list after friends, pending requests and the signed-in user are removed.
 */
public interface VWFriendFilterCallback extends FriendFilterCallback {
	public void onVWFriends(List<VWUser> friends);
}
