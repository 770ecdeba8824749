/*
 * Shows the walk drawer's friend list in groups (walk mates, invited friends, friends on the
 * current route, then the rest) and lets the user invite a friend, ask to join a walk or leave the
 * group. Data arrives as FilteredFriendsEvent on the Otto bus, which is registered between
 * onResume and onPause. onFilteredFriendsEvent saves the pending request ids, reloads the route
 * when its id changes, resets per-event state, swaps a loading or empty adapter for a
 * WalkMatesListAdapter and fills it. The adapter reads the fragment's fields each time it draws a
 * row, and writes walkSessionId, inWalk, walkLeft, lastUpdateTime and pendingRequestIds back when
 * invites, join requests or leaving change them. Pending join requests persist in the default
 * shared preferences as a Gson JSON list, one key per route id.
 */
package com.lannonia.streetview.drawers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.lannonia.include.Constants;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.events.FilteredFriendsEvent;
import com.lannonia.streetview.events.LeaveGroupEvent;
import com.lannonia.streetview.events.LoginSkippedEvent;
import com.lannonia.streetview.events.MoreFriendsButtonLocationEvent;
import com.lannonia.streetview.friends.activities.AddFriendActivity;
import com.lannonia.streetview.friends.activities.SearchFriendActivity;
import com.lannonia.streetview.friends.fragments.EmptyListAdapter;
import com.lannonia.streetview.friends.fragments.LoadingListAdapter;
import com.lannonia.streetview.gae.WalkSessionInviter;
import com.lannonia.streetview.gae.WalkSessionInviterCallback;
import com.lannonia.streetview.gae.WalkSessionJoinRequester;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.apis.WalkSessionsAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalkMatesListFragment extends ListFragment {
	/**
	 * Pixel size that every row passes to VWUser.setProfilePicture. It is set in onCreateView,
	 * before any adapter exists.
	 */
	int profilePicSize;
	/**
	 * Every locally stored route, keyed by id and loaded once in onActivityCreated. A friend's
	 * latest route may be missing from it, so lookups can return null.
	 */
	Map<Long, Route> routesById;
	
	/** Time of the last local change (invite sent or group left); events older than this are ignored. */
	long lastUpdateTime = 0;
	
	/**
	 * Route of routeId, reloaded only when an event brings a new id. addRouteUsers and every user
	 * row read its total distance, so it must be set before rows are drawn.
	 */
	Route walkRoute;
	long routeId;
	/**
	 * Taken from each event. onSessionCreated replaces it when an invite opens a session, and
	 * onGroupLeft sets it to -1.
	 */
	long walkSessionId;
	/**
	 * True when the latest event had matched friends. onGroupLeft clears it, and the title row
	 * shows the leave button only while it is set.
	 */
	boolean inWalk;
	/**
	 * Once set, every row draws as NOT_IN_WALK. clearLists resets it on the next event.
	 */
	boolean walkLeft;
	
	/** Whether a "more friends" button row is appended at the end of the list. */
	boolean showMoreButton;
	/**
	 * noFriends and showMoreButton decide which positions getItemViewType treats as special rows,
	 * so populateList sets both before it notifies the adapter.
	 */
	boolean noFriends;
	/**
	 * Adapter position of the first row after the walk mates. With the title at 0 and two walk
	 * mates at 1 and 2, it is 3.
	 */
	int dividerPosition;
	/**
	 * Ids of users who have been sent a join request that has not been answered, saved per route.
	 */
	List<Long> pendingRequestIds = new ArrayList<Long>();
	List<Long> inWalkUserIds = new ArrayList<Long>();
	/**
	 * Holds a LoadingListAdapter while a logged-in user waits, an EmptyListAdapter for the login
	 * prompt, and then a WalkMatesListAdapter. updateAdapter and onListItemClick test which of
	 * these it is.
	 */
	ArrayAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		profilePicSize = getResources().getDimensionPixelSize(R.dimen.walk_mate_profile_pic_size);
		return inflater.inflate(R.layout.walk_mate_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// A logged-in user sees a loading list until the first friends event arrives, and any
		// other user gets the login prompt at once. Routes are loaded in both cases.
		if (LoginHelper.getInstance().isLoggedIn()) {
			adapter = new LoadingListAdapter(getActivity());
			setListAdapter(adapter);
		}
		else {
			showLoginPrompt();
		}
		
		routesById = loadRoutes();
		
		// Keeps this fragment instance, its adapter and its loaded state across configuration
		// changes instead of building them anew.
		setRetainInstance(true);
		super.onActivityCreated(savedInstanceState);
	}
	
	private void showLoginPrompt() {
		adapter = new EmptyListAdapter(getActivity(), "Log in to walk with friends.");
		setListAdapter(adapter);
	}
	
	@Subscribe
	public void onLoginSkipped(LoginSkippedEvent event) {
		showLoginPrompt();
	}

	/**
	 * A tapped friend opens the friend's walks. The title, no-friends and more-friends rows hold
	 * no item.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (adapter instanceof WalkMatesListAdapter && adapter.getItem(position) != null) {
			((MainActivity) getActivity()).onFriendClicked(((WalkMatesItem) adapter.getItem(position)).user);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so events posted while the fragment is paused do not
		// reach it and the list keeps what the last received event showed.
		BusProvider.getBus().register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saved before unregistering, under the current routeId, so the requests outlive the
		// fragment.
		savePendingRequests();
		BusProvider.getBus().unregister(this);
	}
	
	@Subscribe
	public void onFilteredFriendsEvent(FilteredFriendsEvent event) {
		// An event whose loadTime is older than the last local change would undo an invite or a
		// leave already shown, so it is dropped. A logged-out user keeps the prompt.
		if (isStaleEvent(event) || !LoginHelper.getInstance().isLoggedIn()) {
			return;
		}		
		
		// Must run before routeId changes, so the ids are saved under their own route, and before
		// clearLists(), which empties the list that is saved here.
		savePendingRequests();
		// The route id is carried in event.routeId. The route is reloaded only when it changes,
		// and rows read walkRoute for their progress.
		if (routeId != event.routeId) {
			// The route is loaded before routeId changes, so it follows the id the event brings.
			walkRoute = loadRoute(event.routeId);
			routeId = event.routeId;
		}
		
		// clearLists empties the pending ids, and applyWalkState refills them from preferences
		// only when not in a walk. While in a walk, pending requests therefore start empty.
		clearLists();
		applyWalkState(event);
		// Must run before populateList, which adds rows to whichever adapter is current.
		updateAdapter();
		populateList(event);
	}
	
	/**
	 * Replaces pendingRequestIds with the list stored for the current routeId. When nothing is
	 * stored the list stays as it is, which is empty after clearLists.
	 */
	private void loadPendingRequests() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String s = prefs.getString("setting_join_requests" + routeId, null);
		if (s != null) {
			Type type = new TypeToken<List<Long>>(){}.getType();
			// The generic type captured by TypeToken lets Gson build Long elements rather than its
			// default number type.
			pendingRequestIds = new Gson().fromJson(s, type);
		}
	}
	
	private void savePendingRequests() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The key is the prefix plus the route id: routeId 42 gives "setting_join_requests42".
		// apply writes in the background.
		prefs.edit().putString("setting_join_requests" + routeId, new Gson().toJson(pendingRequestIds)).apply();
	}
	
	private void updateAdapter() {
		// The first event replaces a loading or empty adapter with a WalkMatesListAdapter, and
		// later events reuse that adapter.
		if (adapter instanceof LoadingListAdapter || adapter instanceof EmptyListAdapter) {
			adapter = new WalkMatesListAdapter(this, getActivity());
			setListAdapter(adapter);
		}
		else {
			// Notification is switched off so that clearing and refilling do not redraw a
			// half-filled list. notifyDataSetChanged at the end of populateList switches it back
			// on.
			adapter.setNotifyOnChange(false);
			adapter.clear();
		}
	}
	
	/**
	 * Row state: IN_WALK for walk mates, PENDING for invited friends or a sent request,
	 * NOT_IN_WALK for everyone else. updateItemState may overwrite it whenever the row is drawn.
	 */
	enum InWalkState {
		IN_WALK,
		PENDING,
		NOT_IN_WALK
	}
	
	/**
	 * One user row. state is mutable because drawing and invite callbacks change it in place.
	 */
	static class WalkMatesItem {
		VWUser user;
		InWalkState state;
		
		WalkMatesItem(VWUser user, InWalkState state) {
			this.user = user;
			this.state = state;
		}
	}
	
	/**
	 * Per-row facts that createUserView derives from the user's entry for the current route. All
	 * three stay false when the user has no entry for it.
	 */
	static class UserState {
		boolean hasBuddies;
		boolean onRoute;
		boolean recentlyActive;
	}
	
	/**
	 * Kept as the row view's tag, so a recycled row skips the view lookups.
	 */
	static class ViewHolder {
		ImageView profilePic;
		TextView displayName;
		TextView userStatusText;
		TextView activeText;
		ProgressBar progressBar;
		TextView progressText;
		Button inviteButton;
		ImageView inGroupIcon;
		View inWalkDivider;
		View notInWalkDivider;
		ImageView activeCircle;
		ImageView cantWalkIcon;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Resets per-event state before applyWalkState runs. populateList sets dividerPosition,
	 * noFriends and showMoreButton again.
	 */
	private void clearLists() {
		pendingRequestIds.clear();
		inWalkUserIds.clear();
		walkLeft = false;
	}
	
	/**
	 * Order of the rows: the title, walk mates, invited friends shown as PENDING, friends on this
	 * route, friends whose latest route is unknown here or not in progress, then the rest of
	 * event.otherFriends. The two route passes remove their users from event.otherFriends, so
	 * each user appears only once.
	 */
	private void populateList(FilteredFriendsEvent event) {
		// Position 0 is always the title row, held by a null item.
		adapter.add(null);
		
		if (event.matchedFriends.isEmpty() && event.otherFriends.isEmpty() && event.invitedFriends.isEmpty()) {
			noFriends = true;
			// Placeholder item at position 1, shown as the 'No Friends Yet!' row.
			adapter.add(null);
		} else {
			noFriends = false;
			addUsers(event.matchedFriends, InWalkState.IN_WALK);
			// Index just past the title and the matched friends: 3 when there are two walk mates.
			dividerPosition = adapter.getCount();
			addUsers(event.invitedFriends, InWalkState.PENDING);
			addRouteUsers(event);
			addLatestRouteUsers(event);
			addUsers(event.otherFriends, InWalkState.NOT_IN_WALK);
		} 
		
		updateMoreFriendsButton();
		
		adapter.notifyDataSetChanged();
	}

	private void updateMoreFriendsButton() {
		// The count includes the title row and, with no friends, the placeholder row. Title plus
		// four friends gives 5 and adds the button row, while title plus three gives 4 and does
		// not. The bus event reports whether the button is listed.
		if (adapter.getCount() >= 5) {
			showMoreButton = true;
			adapter.add(null);
			BusProvider.getBus().post(new MoreFriendsButtonLocationEvent(true));
		} else {
			showMoreButton = false;
			BusProvider.getBus().post(new MoreFriendsButtonLocationEvent(false));
		}
	}
	
	private boolean isStaleEvent(FilteredFriendsEvent event) {
		// Equal times count as fresh. lastUpdateTime comes from SystemClock.elapsedRealtime, so
		// the check means something only when loadTime uses that same clock.
		if (event.loadTime < lastUpdateTime) {
			return true;
		}
		
		return false;
	}
	
	private void addRouteUsers(FilteredFriendsEvent event) {
		// Moves from otherFriends everyone who is partway along the current route or walking with
		// more than one buddy on it. The iterator's remove keeps the loop valid while the list
		// shrinks.
		for (Iterator<VWUser> iter = event.otherFriends.iterator(); iter.hasNext(); ) {
			VWUser user = iter.next();
			// user.routes, distances, numWalkingBuddies, lastDistanceTimes and walkSessions are
			// read with the same index, so they are treated as parallel lists.
			int index = user.routes.indexOf(routeId);
			if (index != -1 && (isOnRoute(user, walkRoute.getTotalDistance(), index) || 
					user.numWalkingBuddies.get(index) > 1)) {
				adapter.add(new WalkMatesItem(user, InWalkState.NOT_IN_WALK));
				iter.remove();
			}
		}
	}
	
	/**
	 * Users with no latest distance time, and users on some other route in progress, are left in
	 * otherFriends and are added after this pass.
	 */
	private void addLatestRouteUsers(FilteredFriendsEvent event) {
		// Takes each remaining user's most recent route and looks it up locally. Users whose route
		// is unknown here, or who are not partway along it, are listed now.
		for (Iterator<VWUser> iter = event.otherFriends.iterator(); iter.hasNext();) {
			VWUser user = iter.next();
			int index = user.getLatestDistanceTimeIndex();
			if (index == -1) continue;
			Route route = routesById.get(user.routes.get(index));
			if (route == null || !isOnRoute(user, route.getTotalDistance(), index)) {
				adapter.add(new WalkMatesItem(user, InWalkState.NOT_IN_WALK));
				iter.remove();
			}
		}
	}
	
	private Map<Long, Route> loadRoutes() {
		return new RouteDataAccess(getActivity()).getRoutesById();
	}

	private void applyWalkState(FilteredFriendsEvent event) {
		// The walk session id comes with the event. Having any matched friend means being in
		// a walk.
		walkSessionId = event.walkSessionId;
		// One matched friend makes inWalk true and leaves pendingRequestIds empty. With none, the
		// requests saved for routeId are loaded.
		inWalk = !event.matchedFriends.isEmpty();
		if (!inWalk) {
			loadPendingRequests();
		}
	}
	
	private void addUsers(List<VWUser> users, InWalkState state) {
		for (VWUser user: users) {
			adapter.add(new WalkMatesItem(user, state));
		}
	}
	
	/**
	 * True only when the distance lies strictly between 0 and distanceNow. With a total of 5000, a
	 * distance of 1200 counts, while 0 (not started) and 5000 (finished) do not.
	 */
	final boolean isOnRoute(VWUser user, Float distanceNow, int index) {
		return user.distances.get(index) > 0 && 
				user.distances.get(index) < distanceNow;
	}
	
	private Route loadRoute(long routeId) {
		return Util.getRoute(getActivity(), routeId);
	}

	/**
	 * Draws the rows that populateList adds. Null items stand for the title, placeholder and
	 * button rows, and getItemViewType tells them apart by position.
	 */
	public static class WalkMatesListAdapter extends ArrayAdapter<WalkMatesItem> {
		ProgressDialog loadingDialog;
		final WalkMatesListFragment fragment;

		public WalkMatesListAdapter(WalkMatesListFragment fragment, Context context) {
			// Resource id 0 because getView inflates every layout itself.
			super(context, 0);
			this.fragment = fragment;
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Title, button and no-friends rows are inflated anew each time. Only user rows reuse
			// convertView.
			switch (getItemViewType(position)) {
			case 0:
				convertView = createTitleView(position, parent);
				break;
			case 1:
				convertView = createUserView(position, convertView, parent);
				break;
			case 2:
				convertView = createMoreFriendsView(position, parent);
				break;
			case 3:
				convertView = createNoFriendsView(position, parent);
				break;
			default:
				convertView = null;
				break;
			}
			return convertView;
		}

		private View createNoFriendsView(int position, ViewGroup parent) {
			View noFriendsView = LayoutInflater.from(getContext()).inflate(R.layout.text_list_item, parent, false);
			TextView text = (TextView) noFriendsView.findViewById(R.id.text_view);
			text.setText("No Friends Yet!");
			return noFriendsView;
		}

		private View createMoreFriendsView(int position, ViewGroup parent) {
			View moreFriendsView = LayoutInflater.from(getContext()).inflate(R.layout.walk_mates_list_item_more_friends, parent, false);
			Button btnMoreFriends = (Button) moreFriendsView.findViewById(R.id.more_friends_button);
			btnMoreFriends.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Add More Friends clicked: Walk Mates");
					if (LoginHelper.getInstance().isFacebookSessionValid()) {
						showAddFriendActivity();
					}
					else {
						showSearchFriendActivity();
					}
					fragment.getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
				}

				private void showSearchFriendActivity() {
					getContext().startActivity(new Intent(getContext(), SearchFriendActivity.class));
				}

				private void showAddFriendActivity() {
					getContext().startActivity(new Intent(getContext(), AddFriendActivity.class));
				}
			});
			return moreFriendsView;
		}

		private View createTitleView(int position, ViewGroup parent) {
			View titleView = LayoutInflater.from(getContext()).inflate(R.layout.walk_mates_list_item_title, parent, false);
			Button btnLeaveGroup = (Button) titleView.findViewById(R.id.leave_group_button);
			updateLeaveButton(btnLeaveGroup);
			btnLeaveGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Leave Group clicked");
					confirmLeaveGroup();
				}
			});
			return titleView;
		}

		private void updateLeaveButton(Button btnLeaveGroup) {
			// INVISIBLE keeps the button's space in the title layout.
			if (!fragment.inWalk) {
				btnLeaveGroup.setVisibility(View.INVISIBLE);
			} else {
				btnLeaveGroup.setVisibility(View.VISIBLE);
			}
		}

		final void confirmLeaveGroup() {
			DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						FlurryAgent.logEvent("Leave Group confirmed");
						leaveGroup();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						FlurryAgent.logEvent("Leave Group canceled");
						break;
					}
				}
			};

			new AlertDialog.Builder(fragment.getActivity())
			.setMessage("Are you sure you want to leave this group?")
			.setPositiveButton("Yes", handler)
			.setNegativeButton("No", handler)
			.show();
		}
		
		final void leaveGroup() {
			// The progress dialog is kept so that leaveGroupCallback can dismiss it on success or
			// failure. The request deletes the session in walkSessionId for the logged-in user.
			loadingDialog = ProgressDialog.show(fragment.getActivity(), "", "Leaving Group");
			WalkSessionsAPI api = Util.createApiService(WalkSessionsAPI.class, true);
			api.deleteWalkSession(LoginHelper.getInstance().getUser().user, fragment.walkSessionId, leaveGroupCallback);
		}
		
		/**
		 * Success updates the fragment before posting LeaveGroupEvent, so subscribers see the
		 * group already left.
		 */
		private Callback<Void> leaveGroupCallback = new Callback<Void>() {

			@Override
			public void success(Void unused, Response response) {
				onGroupLeft();
				BusProvider.getBus().post(new LeaveGroupEvent());
				loadingDialog.dismiss();
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// Toasts only while the fragment is still attached, choosing the message by
				// network error, server error or other.
				loadingDialog.dismiss();
				HttpError error = new HttpError(retrofitError);
				if (fragment.getActivity() != null) {
					if (error.isNetworkError()) {
						Toast.makeText(
								fragment.getActivity(),
								"Network error when leaving walk. Please try again later",
								Toast.LENGTH_LONG).show();
					} else if (error.isServerError()) {
						Toast.makeText(
								fragment.getActivity(),
								"Temporary server error when leaving walk. Please try again later",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								fragment.getActivity(),
								"Could not leave walk: " + error.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		
		final void onGroupLeft() {
			// -1 marks no session. Setting lastUpdateTime makes every friends event loaded before
			// this moment stale, and notifyDataSetChanged redraws every row as NOT_IN_WALK.
			fragment.walkSessionId = -1L;
			fragment.walkLeft = true;
			fragment.lastUpdateTime = SystemClock.elapsedRealtime();
			fragment.inWalk = false;
			fragment.adapter.notifyDataSetChanged();
		}

		private View createUserView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row stores its holder as the tag and a recycled row returns it, which
				// works because every user row uses the same layout.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.walk_mates_list_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WalkMatesItem item = getItem(position);
			VWUser user = item.user;

			// Runs before the state is read below, so leaving the group, a pending request or walk
			// mate status changes how the row looks.
			updateItemState(item, user);

			UserState state = new UserState();
			// -1 when the user has no entry for the current route. UserState then stays all false
			// and the progress text is not updated.
			int index = user.routes.indexOf(fragment.routeId);
			if (index != -1) {
				state.hasBuddies = user.numWalkingBuddies.get(index) > 1;
				// A user with buddies counts as on the route even without progress, for example at
				// distance 0 with 2 walking buddies.
				state.onRoute = fragment.isOnRoute(user, fragment.walkRoute.getTotalDistance(), index) ||
						state.hasBuddies;
				// Active if the last distance update is less than two minutes old.
				state.recentlyActive = System.currentTimeMillis() - 
						user.lastDistanceTimes.get(index)
						< Constants.ACTIVE_TIMEOUT;
			}

			loadProfilePicture(holder, user);
			setDisplayName(holder, user);
			updateStatusText(holder, user, item.state, state);
			updateActiveViews(holder, item.state, state);
			// Progress is measured against walkRoute, the current route, for walk mates too.
			updateProgressViews(holder, user, fragment.walkRoute, index, state, item.state);
			setItemBackground(convertView, item.state);
			updateButton(holder, item, index, user, state);
			updateInGroupIcon(holder, state, item.state);
			updateDividers(holder, item, position);

			return convertView;
		}

		private void updateDividers(ViewHolder holder, WalkMatesItem item, int position) {
			// The row at dividerPosition shows no divider, walk mates show the in-walk divider,
			// and every other row shows the other divider. With two walk mates, rows 1 and 2 get
			// the in-walk divider and row 3 gets none.
			if (position == fragment.dividerPosition) {
				holder.inWalkDivider.setVisibility(View.INVISIBLE);
				holder.notInWalkDivider.setVisibility(View.INVISIBLE);
			} else if (item.state == InWalkState.IN_WALK) {
				holder.inWalkDivider.setVisibility(View.VISIBLE);
				holder.notInWalkDivider.setVisibility(View.INVISIBLE);
			} else {
				holder.inWalkDivider.setVisibility(View.INVISIBLE);
				holder.notInWalkDivider.setVisibility(View.VISIBLE);
			}
		}

		private void updateItemState(WalkMatesItem item, VWUser user) {
			// Checked in order: a left group wins, then a pending request, then a walk mate id. If
			// none applies, the state set by populateList or a callback is kept.
			if (fragment.walkLeft) {
				item.state = InWalkState.NOT_IN_WALK;
			} else if (fragment.pendingRequestIds.contains(user.user)) {
				item.state = InWalkState.PENDING;
			} else if (fragment.inWalkUserIds.contains(user.user)) {
				item.state = InWalkState.IN_WALK;
			}
		}

		private void loadProfilePicture(ViewHolder holder, VWUser user) {
			user.setProfilePicture(getContext(), fragment.profilePicSize, holder.profilePic);
		}

		private void setDisplayName(ViewHolder holder, VWUser user) {
			holder.displayName.setText(user.displayName);
		}

		private void updateActiveViews(ViewHolder holder, InWalkState state, UserState userState) {
			if (state == InWalkState.IN_WALK && userState.recentlyActive) {
				holder.activeText.setVisibility(View.VISIBLE);
				holder.activeCircle.setVisibility(View.VISIBLE);
			} else {
				holder.activeText.setVisibility(View.INVISIBLE);
				holder.activeCircle.setVisibility(View.INVISIBLE);
			}
		}

		private void updateStatusText(ViewHolder holder, VWUser user, InWalkState state, UserState userState) {
			// The trailing separator for a recently active walk mate runs into activeText, which
			// updateActiveViews shows under the same condition.
			if (state == InWalkState.IN_WALK) {
				if (userState.recentlyActive) {
					holder.userStatusText.setText("is walking with me  |  ");
				} else {
					holder.userStatusText.setText("is walking with me");
				}
			} else {
				if (userState.onRoute) {
					holder.userStatusText.setText("is walking this walk!");
				} else {
					updateWaitingStatus(holder, user);
				}
			}
		}

		private void updateWaitingStatus(ViewHolder holder, VWUser user) {
			// For friends not on this route: names their latest route when they are partway along
			// it. Otherwise the text ends with "!" when a latest route exists, and without it when
			// there is no distance time at all.
			int index = user.getLatestDistanceTimeIndex();
			if (index != -1) {
				Route route = fragment.routesById.get(
						user.routes.get(index));
				if (route != null && fragment.isOnRoute(user, route.getTotalDistance(), index)) {
					holder.userStatusText.setText("is walking: " + route.getShortName());
				} else {
					holder.userStatusText.setText("waiting for invite!");
				}
			} else {
				holder.userStatusText.setText("waiting for invite");
			}
		}

		private void updateProgressViews(ViewHolder holder, VWUser user, Route route, int index, UserState userState, InWalkState state) {
			if (state == InWalkState.IN_WALK || userState.onRoute) {
				showProgress(holder);
				updateProgressText(holder, user, route, index);
			} else {
				hideProgress(holder);
			}
		}

		private void updateProgressText(ViewHolder holder, VWUser user, Route route, int index) {
			// Only a user with an entry for the current route has a distance to show.
			if (index != -1) {
				String distance = Util.formatDistanceValue(user.distances.get(index), getContext());
				String total = Util.formatDistanceValue(route.getTotalDistance(), getContext());
				String unit = Util.getShortDistanceUnit(getContext());
				// Distance 1200 of 5000 gives 24.0. For 24.6 the text shows 25, because
				// DecimalFormat rounds, while the bar gets 24, because the cast truncates.
				double percent = (user.distances.get(index)/route.getTotalDistance() * 100.0);
				DecimalFormat df = new DecimalFormat("##");
				String percentString = df.format(percent);
				holder.progressText.setText(distance + "/" + total + unit + " (" + percentString + "%)");
				holder.progressBar.setProgress((int)percent);
			}
		}

		private void hideProgress(ViewHolder holder) {
			holder.progressText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			alignInviteBelowStatus(holder);
		}

		private void showProgress(ViewHolder holder) {
			holder.progressText.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			alignInviteBelowProgress(holder);
		}

		private void alignInviteBelowStatus(ViewHolder holder) {
			// addRule replaces the button's BELOW anchor in place, so each draw sets the anchor
			// for the current row's layout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.inviteButton.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.walk_mate_status_text);
		}

		private void alignInviteBelowProgress(ViewHolder holder) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.inviteButton.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.walk_mate_progress_text);
		}

		private void setItemBackground(View convertView, InWalkState state) {
			if (state == InWalkState.IN_WALK) {
				convertView.setBackgroundColor(
						fragment.getResources().getColor(R.color.green_in_walk_background));
			} else {
				convertView.setBackgroundColor(
						fragment.getResources().getColor(R.color.green_not_in_walk_background));
			}
		}

		private void updateButton(final ViewHolder holder, WalkMatesItem item, final int index, VWUser user, UserState userState) {
			// Hidden first because only setRequestToJoinButton shows it and rows are recycled.
			holder.cantWalkIcon.setVisibility(View.INVISIBLE);

			if (item.state == InWalkState.IN_WALK) {
				holder.inviteButton.setVisibility(View.GONE);
			} else if (item.state == InWalkState.PENDING) {
				setRequestPendingButton(holder);
				holder.inviteButton.setVisibility(View.VISIBLE);
			} else { 
				// For a friend who is walking with others: while already in a walk, the button
				// only explains that the group must be left first, and otherwise it sends a join
				// request. Every other NOT_IN_WALK friend gets an invite.
				if (userState.hasBuddies && fragment.inWalk) {
					holder.inviteButton.setVisibility(View.VISIBLE);
					setRequestToJoinButton(holder);
				} else if (index != -1 && userState.hasBuddies) {
					holder.inviteButton.setVisibility(View.VISIBLE);
					setJoinButton(holder, item, index, user, userState);
				} else {
					holder.inviteButton.setVisibility(View.VISIBLE);
					setInviteButton(holder, item, index, user, userState);
				}
			}
		}

		private void setInviteButton(final ViewHolder holder, final WalkMatesItem item, final int index,
				final VWUser user, final UserState userState) {
			holder.inviteButton.setText("Invite to Walk");
			holder.inviteButton.setBackgroundResource(R.drawable.invite_to_walk_selector);
			setInviteClickListener(holder, item, user, index, userState);
		}

		private void setJoinButton(final ViewHolder holder, final WalkMatesItem item, final int index,
				final VWUser user, final UserState userState) {
			holder.inviteButton.setText("Request to Join");
			holder.inviteButton.setBackgroundResource(R.drawable.join_request_selector);
			setInviteClickListener(holder, item, user, index, userState);
		}

		private void setRequestToJoinButton(final ViewHolder holder) {
			holder.inviteButton.setText("Request to Join");
			holder.cantWalkIcon.setVisibility(View.VISIBLE);
			holder.inviteButton.setBackgroundResource(R.drawable.button_request_to_join);
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Request to join INVALID button clicked: Walk Mates");
					new AlertDialog.Builder(getContext())
					.setMessage("Cannot request to join walk when walking with others already. Leave group first.")
					.setNegativeButton(fragment.getString(R.string.OK), null)
					.show();
				}
			});
		}

		private void setInviteClickListener(final ViewHolder holder, final WalkMatesItem item,
				final VWUser user, final int index, final UserState userState) {
			// One callback serves both paths. Success turns the row PENDING, failure drops the
			// user from pendingRequestIds, and a newly created session id is kept. A rejected
			// invite becomes a join request to the friend's session when the friend has a route
			// entry and this user is not in a walk.
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WalkSessionInviterCallback callback = new WalkSessionInviterCallback() {

						@Override
						public void onSuccess() {
							// Kept in the item, so the row shows it when drawn again. The holder
							// may show another user by now: the redraw puts each row right.
							item.state = InWalkState.PENDING;
							setRequestPendingButton(holder);
							fragment.lastUpdateTime = SystemClock.elapsedRealtime();
							notifyDataSetChanged();
						}

						@Override
						public void onFailure() {
							fragment.pendingRequestIds.remove(user.user);
						}

						@Override
						public void onSessionCreated(long walkSessionId) {
							fragment.walkSessionId = walkSessionId;
						}

						@Override
						public void onInviteRejected() {
							if (index != -1 && !fragment.inWalk) {
								WalkSessionJoinRequester joinRequester = new WalkSessionJoinRequester(
										getContext(), this);
								joinRequester.requestJoin(user,
										user.walkSessions.get(index));
							} else {
								Util.showErrorDialog(
										"Friend is already walking with others for this walk.",
										getContext());
							}
						}
					};

					// The choice repeats the one in updateButton, so the join and invite buttons
					// both use this listener.
					if (index != -1 && userState.hasBuddies) {
						FlurryAgent.logEvent("Request to Join Clicked: Walk Mates");
						WalkSessionJoinRequester joinRequester = new WalkSessionJoinRequester(
								getContext(), callback);
						joinRequester.requestJoin(user,
								user.walkSessions.get(index));
						// Added as soon as the request is sent, so the row reads PENDING at its
						// next draw even before success. onFailure removes it again.
						fragment.pendingRequestIds.add(user.user);
					} else {
						FlurryAgent.logEvent("Invite On Walk Clicked: Walk Mates");
						WalkSessionInviter inviter = new WalkSessionInviter(
								getContext(), callback);
						// Invites the friend to the current walkSessionId and routeId. If the
						// inviter starts a new session, onSessionCreated stores its id.
						inviter.invite(user, fragment.walkSessionId, fragment.routeId);
					}
				}

			});
		}

		final void setRequestPendingButton(final ViewHolder holder) {
			holder.inviteButton.setText("Request Pending");
			holder.inviteButton.setBackgroundResource(R.drawable.walk_mates_leave_group_button);
			// A recycled row must not keep the last user's invite or join.
			holder.inviteButton.setOnClickListener(null);
		}

		private void updateInGroupIcon(ViewHolder holder, UserState userState, InWalkState inWalkState) {
			if (userState.hasBuddies && inWalkState != InWalkState.IN_WALK) {
				holder.inGroupIcon.setVisibility(View.VISIBLE);
			} else {
				holder.inGroupIcon.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// 0 -> Title
			// 1 -> User info
			// 2 -> More friends button
			// 3 -> No Friends
			if (position == 0) {
				// Checked in order, so position 0 is the title even when there are no friends.
				// With noFriends the count is 2, which is below 5, so the button row never
				// competes with the placeholder at position 1.
				return 0;
			} else if (position == getCount() - 1 && fragment.showMoreButton) {
				return 2;
			} else if (position == 1 && fragment.noFriends) {
				return 3;
			} else {
				return 1;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Covers every value getItemViewType returns (0 to 3), so the ListView keeps a
			// recycling pool per type and createUserView only ever receives user rows.
			return 4;
		}
	}
}
