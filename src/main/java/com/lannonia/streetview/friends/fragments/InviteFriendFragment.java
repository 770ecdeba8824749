/*
 * Shows the invite screen for one friend: the friend's route progress, sorted into sections in a
 * list, plus the friend's stats and the current user. newInstance stores the friend as JSON in the
 * fragment arguments, and onActivityCreated reads it back, starts three asynchronous server
 * requests and builds the list at once from the friend data and the local route database. Each
 * request reports to a callback object that holds this fragment, and buildList is public so it can
 * be run again once results arrive.
 */
package com.lannonia.streetview.friends.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.apis.UserAPI;
import com.lannonia.streetview.retrofit.apis.UserStatsAPI;
import com.lannonia.streetview.retrofit.apis.WalkSessionInvitesAPI;
import com.lannonia.streetview.retrofit.dto.UserStat;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.retrofit.dto.WalkSession;
import com.lannonia.streetview.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;

/**
 * The public totals are plain fields with no logic here, so code outside this class can set them.
 */
public class InviteFriendFragment extends SherlockListFragment {

	public long totalUserTime;
	public float distance;
	public int checkpoints;
	public int completedWalks;
	
	int routeImageWidth;
	int frameHeight;
	boolean loadingStats;
	
	VWUser friendUser;
	
	/**
	 * Field initializers run at construction, so these objects and the callbacks below exist
	 * before onActivityCreated starts any request.
	 */
	List<WalkSession> pendingSessions = new ArrayList<WalkSession>();
	VWUser currentUser = new VWUser();
	
	/**
	 * Passing the friend through arguments instead of a field lets a recreated fragment restore it
	 * from the same JSON.
	 */
	public static InviteFriendFragment newInstance(VWUser friend) {
		Bundle bundle = new Bundle();
		bundle.putString("FRIEND", new Gson().toJson(friend));
		InviteFriendFragment fragment = new InviteFriendFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.generic_list, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}
	
	/**
	 * Every menu item, not only the logo, goes back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		getActivity().onBackPressed();
		return true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle("Invite");
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.logo_back);
		
		// The size call rounds to whole pixels and the offset call truncates.
		frameHeight = getResources().getDimensionPixelSize(R.dimen.friend_invite_frame_height);
		routeImageWidth = getResources().getDimensionPixelOffset(R.dimen.friend_invite_route_image_width);
		
		String json = getArguments().getString("FRIEND");
		friendUser = new Gson().fromJson(json, VWUser.class);
		
		// The three requests are asynchronous, so buildList runs before any of their results have
		// arrived.
		loadWalkSessions();
		loadUserStats();
		loadCurrentUser();
		
		buildList();
		
	}
	
	private void loadWalkSessions() {
		WalkSessionInvitesAPI api = Util.createApiService(WalkSessionInvitesAPI.class, false);
		api.getWalkSessionInvites(friendUser.user, null, sessionsCallback);
	}
	
	private void loadCurrentUser() {
		UserAPI api = Util.createApiService(UserAPI.class, false);
		api.getUser(LoginHelper.getInstance().getUser().user, userCallback);
	}
	
	private void loadUserStats() {
		// This flag is set before the request, so it is true while the stats request is
		// outstanding.
		loadingStats = true;
		UserStatsAPI api = Util.createApiService(UserStatsAPI.class, false);
		api.getUserStats(friendUser.user, null, 0L, statsCallback);
	}
	
	private Callback<List<WalkSession>> sessionsCallback = new PendingSessionsCallback(this);
	
	private Callback<VWUser> userCallback = new CurrentUserCallback(this);
	
	private Callback<List<UserStat>> statsCallback = new FriendStatsCallback(this);
	
	public void buildList() {
		List<InviteFriendItem> walks = new ArrayList<InviteFriendItem>();
		List<InviteFriendItem> groups = new ArrayList<InviteFriendItem>();
		List<InviteFriendItem> notStarted = new ArrayList<InviteFriendItem>();
		List<InviteFriendItem> complete = new ArrayList<InviteFriendItem>();
		
		List<Long> walkedRoutes = new ArrayList<Long>();
		
		RouteDataAccess access = new RouteDataAccess(getActivity());
		// The friend's routes, distances, buddy counts, times and session lists are read at the
		// same index i, so they must all be at least as long as routes; route ids not found in the
		// local database are skipped.
		for (int i = 0; i < friendUser.routes.size(); i++) {
			Route route = access.getRoute(friendUser.routes.get(i).longValue());
			if (route != null) {
				walkedRoutes.add(friendUser.routes.get(i));
				
				InviteFriendItem item = createItem(i, route);
				
				// The order of these checks sets priority: a finished route is complete even with
				// buddies, and 0 distance with 3 buddies counts as a group rather than not
				// started.
				if (item.distance >= route.getTotalDistance()) {
					complete.add(item);
				}
				else if (item.numWalkingBuddies >= 2) {
					groups.add(item);
				}
				else if (item.distance > 0) {
					walks.add(item);
				}
				else {
					notStarted.add(item);
				}
			}
		}
		
		// Unlocked routes the friend never walked also land in not started, after the friend's own
		// not started routes.
		addUnwalkedRoutes(notStarted, walkedRoutes, access.getUnlockedRoutes());
		
		HistoryAdapter adapter = new HistoryAdapter(this, getActivity());
		// placeholders for the totals header and the walks title
		adapter.add(null);
		// Real items begin at position 2, and the sections follow in the order walks, groups, not
		// started, complete.
		adapter.add(null);
		
		addItems(walks, adapter);
		addItems(groups, adapter);
		addItems(notStarted, adapter);
		addItems(complete, adapter);
		
		setListAdapter(adapter);
	}
	
	private InviteFriendItem createItem(int i, Route route) {
		return new InviteFriendItemBuilder()
			.setRoute(route)
			.setDistance(friendUser.distances.get(i).doubleValue())
			.setNumWalkingBuddies(friendUser.numWalkingBuddies.get(i).intValue())
			.setLastDistanceTime(friendUser.lastDistanceTimes.get(i).longValue())
			.setWalkSessionId(friendUser.walkSessions.get(i).longValue()).build();
	}
	
	/**
	 * Unwalked routes get distance 0, no buddies, time 0 and session id -1.
	 */
	private void addUnwalkedRoutes(List<InviteFriendItem> notStarted, List<Long> walkedRoutes, List<Route> allRoutes) {
		for (Route r : allRoutes) {
			if (!walkedRoutes.contains(r.getId())) {
				InviteFriendItem item = new InviteFriendItemBuilder()
					.setRoute(r)
					.setDistance(0.0)
					.setNumWalkingBuddies(0)
					.setLastDistanceTime(0L)
					.setWalkSessionId(-1L).build();
				
				notStarted.add(item);
			}
		}
	}
	
	private void addItems(List<InviteFriendItem> items, HistoryAdapter adapter) {
		for (InviteFriendItem item : items) {
			adapter.add(item);
		}
	}	
}
