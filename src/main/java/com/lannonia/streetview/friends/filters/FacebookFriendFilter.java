/*
 * Builds the list of Facebook friends who can still be invited, leaving out existing app friends
 * and people with pending friend requests. The constructor starts three asynchronous loads:
 * pending requests through the base class, app friendships, and the Graph friend list for the
 * active session. Each callback stores its result and calls onDataReady only once isDataReady sees
 * all three lists non-null, so the order of completion does not matter. onDataReady removes
 * matches by Facebook id, sorts the rest and hands them to the callback. A failed load reports an
 * HttpError instead.
 */
package com.lannonia.streetview.friends.filters;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.apis.FriendshipsAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class FacebookFriendFilter extends FriendFilter {

	/**
	 * Stays null until the Graph request answers.
	 */
	List<GraphUser> facebookFriends;
	
	public FacebookFriendFilter(Context context, FacebookFriendFilterCallback callback) {
		this.callback = callback;
		this.context = context;

		loadPendingRequests();
		loadVWFriends();
		requestFriends(Session.getActiveSession()) ;
	}

	private void requestFriends(Session session) {
		Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					// On a Graph error facebookFriends stays null, so onDataReady is never reached
					// for this filter.
					callback.onError(new HttpError(error));
				} else if (users != null) {
					facebookFriends = new ArrayList<GraphUser>(users);
					
					if (isDataReady()) {
						onDataReady();
					}
				} else {
					// A null user list without an error is stored as empty, so readiness can still
					// be reached.
					facebookFriends = new ArrayList<GraphUser>();
					if (isDataReady()) {
						onDataReady();
					}
				}
			}
		});
		request.executeAsync();
	}

	private Callback<List<VWUser>> responseCallback = new Callback<List<VWUser>>() {
		@Override
		public void success(List<VWUser> vwFriendsList, retrofit.client.Response response) {
			handleFriends(vwFriendsList, response);
		}

		public void handleFriends(List<VWUser> vwFriendsList, retrofit.client.Response response) {
			// Fills the inherited vwFriends field that the readiness check reads.
			vwFriends = vwFriendsList;
			if(isDataReady()) {
				onDataReady();
			}
		}

		@Override
		public void failure(RetrofitError error) {
			callback.onError(new HttpError(error));
		}
	};
	
	public void loadVWFriends() {
		FriendshipsAPI friendshipsAPI = Util.createApiService(FriendshipsAPI.class, false);
		friendshipsAPI.getFriendships(LoginHelper.getInstance().getUser().user, responseCallback);
	}

	@Override
	protected boolean isDataReady() {		
		return facebookFriends != null
				&& pendingRequests!= null
				&& vwFriends != null;
	}

	@Override
	protected void onDataReady() {
		removeVWFriends();
		removeRequestFriends();
		sortFriends();
		((FacebookFriendFilterCallback)callback).onFacebookFriends(facebookFriends);
	}

	private void removeRequestFriends() {
		for(VWUser user : pendingRequests) {
			// Users without a Facebook id cannot match a Graph user and are skipped.
			if(user.FacebookId != null)
				removeFriendById(user.FacebookId);
		}
	}

	private void removeVWFriends() {
		for(VWUser user : vwFriends) {
			if(user.FacebookId != null)
				removeFriendById(user.FacebookId);
		}
	}

	private void removeFriendById(String id) {
		// Compares a GraphUser's id against a bare id string, with both parsed as Long. A
		// non-numeric id makes Long.valueOf throw NumberFormatException.
		Comparator comp = new Comparator() {
			@Override
			public int compare(Object one, Object two) {
				GraphUser user = (GraphUser) one;
				String id = (String) two;
				Long userId = Long.valueOf(user.getId());
				Long twoId = Long.valueOf(id);
				return userId.compareTo(twoId);
			}
		};
		// A non-negative index means an equal id was found; a negative one means no match, so
		// nothing is removed. At most one entry is removed per id.
		int position = Collections.binarySearch(facebookFriends, id, comp );
		if(position >= 0)
			facebookFriends.remove(position);
	}

	private void sortFriends() {
		// GraphUserComparator sets the order in which the callback receives the list.
		Collections.sort(facebookFriends, new GraphUserComparator());
	}
}
