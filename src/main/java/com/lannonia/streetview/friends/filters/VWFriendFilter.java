/*
 * Produces the app friends to show, dropping anyone already in vwFriends, anyone with a pending
 * request, and the logged-in user. The constructor starts the pending-requests and friendships
 * loads. onFriendsLoaded stores the friend list and runs onDataReady once isDataReady sees
 * friends, pendingRequests and vwFriends all non-null.
 */
package com.lannonia.streetview.friends.filters;

import android.content.Context;

import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.apis.FriendshipsAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.Util;

import java.util.Iterator;
import java.util.List;

public class VWFriendFilter extends FriendFilter {

	private List<VWUser> friends = null;

	public VWFriendFilter(Context context, VWFriendFilterCallback callback) {
		this.callback = callback;
		this.context = context;
		
		loadPendingRequests();
		loadFriends();
	}
	
	protected void loadFriends() {
		FriendshipsAPI friendshipsAPI = Util.createApiService(FriendshipsAPI.class, false);
		friendshipsAPI.getFriendships(LoginHelper.getInstance().getUser().user, new OnLannoNiaFriendsResponse(this));
	}

	/**
	 * Public so the response handler can deliver the list; a null list leaves the filter waiting.
	 */
	public void onFriendsLoaded(List<VWUser> friends) {
		this.friends  = friends;
		if(isDataReady())
			onDataReady();
	}
	
	@Override
	protected boolean isDataReady() {		
		return friends != null 
				&& pendingRequests != null
				&& vwFriends != null;
	}

	@Override
	protected void onDataReady() {
		VWUser user = LoginHelper.getInstance().getUser();
		// Filters the stored list in place through its iterator, which avoids
		// ConcurrentModificationException. Matching depends on VWUser's equals, and the callback
		// receives this same list object.
		Iterator<VWUser> iter = friends.iterator();
		while(iter.hasNext()) {
			VWUser friend = iter.next();			
			if(vwFriends.contains(friend) || 
					pendingRequests.contains(friend) ||
					friend.equals(user))
				iter.remove();
		}
		((VWFriendFilterCallback)callback).onVWFriends(friends);
	}
}
