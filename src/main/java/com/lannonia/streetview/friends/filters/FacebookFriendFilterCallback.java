/*
 * Success half of the Facebook filter's callback; failures arrive through the inherited onError
 * instead.
 */
package com.lannonia.streetview.friends.filters;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Receives the filtered Facebook friends list, sorted by name.
 */
public interface FacebookFriendFilterCallback extends FriendFilterCallback {
	public void onFacebookFriends(List<GraphUser> friends);
}
