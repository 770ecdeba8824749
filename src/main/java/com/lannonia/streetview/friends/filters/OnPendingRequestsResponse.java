/*
 * Retrofit callback that fills the pendingRequests part of a FriendFilter and, when it is the last
 * part to arrive, triggers the filter's finish.
 */
package com.lannonia.streetview.friends.filters;

import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the pending friend requests and finishes the filter if the other loads are already done.
 */
class OnPendingRequestsResponse implements Callback<List<VWUser>> {

	final FriendFilter filter;
	
	OnPendingRequestsResponse(FriendFilter filter) {
		this.filter = filter;
	}
	
	@Override
	public void success(List<VWUser> friendRequests, Response response) {
		handleFriends(friendRequests, response);
	}

	/**
	 * Follows the same store-then-check pattern as the friends callback, so the order in which the
	 * two answers arrive does not matter.
	 */
	public void handleFriends(List<VWUser> friendRequests, Response response) {
		// A null body leaves pendingRequests null, so the filter never becomes ready.
		filter.pendingRequests = friendRequests;
		if (filter.isDataReady()) {
			filter.onDataReady();
		}
	}

	@Override
	public void failure(RetrofitError error) {
		// Failures go to the filter's callback, and pendingRequests stays null.
		filter.callback.onError(new HttpError(error));
	}
	
}
