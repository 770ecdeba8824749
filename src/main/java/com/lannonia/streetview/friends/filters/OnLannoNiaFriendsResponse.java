/*
 * Retrofit callback for one of the filter's parallel loads: it writes its result straight into the
 * filter's vwFriends field and lets the filter decide whether every part has arrived.
 */
package com.lannonia.streetview.friends.filters;

import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the existing friendships as vwFriends and finishes the filter if the other loads are
 * done.
 */
class OnLannoNiaFriendsResponse implements Callback<List<VWUser>> {
	
	final VWFriendFilter filter;
	
	OnLannoNiaFriendsResponse(VWFriendFilter filter) {
		this.filter = filter;
	}
	
	@Override
	public void success(List<VWUser> vwFriendsList, Response response) {
		handleFriends(vwFriendsList, response);
    }

	/**
	 * Each load checks readiness after storing its own part, so whichever answer comes last
	 * triggers onDataReady, whatever the arrival order.
	 */
	public void handleFriends(List<VWUser> vwFriendsList, Response response) {
		// A null body leaves vwFriends null, so the filter never becomes ready.
		filter.vwFriends = vwFriendsList;
		if (filter.isDataReady()) {
			filter.onDataReady();
		}
	}

	@Override
	public void failure(RetrofitError error) {
		// Failures go to the filter's callback, and vwFriends stays null.
		filter.callback.onError(new HttpError(error));
    }
}
