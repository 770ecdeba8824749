/*
 * Shared base for the friend filters. It holds the context, the callback, and the pending-request
 * and app-friend lists that subclasses fill asynchronously. Subclasses define when all inputs are
 * present (isDataReady) and what to do then (onDataReady).
 */
package com.lannonia.streetview.friends.filters;

import android.content.Context;

import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.apis.FriendRequestsAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.Util;

import java.util.List;

public abstract class FriendFilter {
	protected Context context;
	protected FriendFilterCallback callback;
	protected List<VWUser> pendingRequests;
	protected List<VWUser> vwFriends;

	/**
	 * Runs asynchronously for the logged-in user. pendingRequests stays null until a response is
	 * applied, and the subclasses' readiness checks rely on that.
	 */
	protected void loadPendingRequests() {
		FriendRequestsAPI friendRequestsAPI = Util.createApiService(FriendRequestsAPI.class, false);
		friendRequestsAPI.getFriendRequests(LoginHelper.getInstance().getUser().user, null, new OnPendingRequestsResponse(this));
	}

	protected abstract boolean isDataReady();

	protected abstract void onDataReady();
}
