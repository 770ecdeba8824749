/*
 * Shows a feed of friends' walk activity, built once two inputs have both arrived: stats loaded
 * over the network in onCreate and the friends list delivered on the event bus. Each arrival
 * stores its data and calls refreshList, which only proceeds when both lists and an attached
 * activity are present, so the arrival order does not matter. Until then the list shows a loading
 * adapter set in onActivityCreated. refreshList turns the stats into HistoryEntry objects, pairs
 * each activity entry with its friend, and installs a fresh FriendActivityAdapter.
 */
package com.lannonia.streetview.statsfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.events.FriendsEvent;
import com.lannonia.streetview.friends.fragments.LoadingListAdapter;
import com.lannonia.streetview.login.FbLoginFragment;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.apis.UserStatsAPI;
import com.lannonia.streetview.retrofit.dto.UserStat;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendActivityFragment extends SherlockListFragment {

	/**
	 * Set by statsCallback; null until the stats request succeeds.
	 */
	List<UserStat> userStats;
	/**
	 * Set by the first FriendsEvent only; null until then.
	 */
	List<VWUser> friends;

	/**
	 * Pixel size read from resources in onActivityCreated and read by the adapter for picture size
	 * and corner transform.
	 */
	int profilePicSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.generic_list, container, false);
		v.setSoundEffectsEnabled(false);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A retained instance keeps userStats and friends across activity recreation, and onCreate
		// does not run again, so stats are requested once per fragment instance.
		setRetainInstance(true);

		// Without a logged-in user there is no user id to query, so loading is skipped and
		// onActivityCreated swaps in the login screen.
		if(LoginHelper.getInstance().isLoggedIn()) {
			loadStats();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.side_menu_icon);
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle("Feed");

		if(!LoginHelper.getInstance().isLoggedIn())
			getActivity().getSupportFragmentManager().
					beginTransaction().
					setCustomAnimations(0, 0).
					replace(R.id.main_fragment_container, FbLoginFragment.newInstance()).
					commit();

		profilePicSize = getResources().getDimensionPixelSize(R.dimen.friend_activity_profile_pic_size);

		setListAdapter(new LoadingListAdapter(getActivity()));

		// Covers the case where both lists were already filled before the views were created, such
		// as after a retained-instance recreation.
		refreshList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the home logo, opens the side menu.
		getMainActivity().onSideMenuTapped();
		return true;
	}

	private MainActivity getMainActivity(){
		return (MainActivity) getActivity();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Registration is limited to resumed time, so friends events posted while paused are not
		// received here.
		BusProvider.getBus().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getBus().unregister(this);
	}

	@Subscribe
	public void onFriendsEvent(FriendsEvent event) {
		// Later events are ignored once a list is held, so the feed is built from the first
		// friends list received.
		if(friends == null) {
			Log.i(getClass().getName(), "Received friends event.");
			this.friends = event.friends;
			refreshList();
		}
	}

	private void refreshList() {
		// getActivity() is checked because the network callback or bus event can arrive while the
		// fragment is detached.
		if(friends != null && userStats != null && getActivity() != null) {
			List<HistoryEntry> entries;
			UserEntryProcessor entryProcessor = new UserEntryProcessor(getActivity());
			entries = entryProcessor.buildHistoryEntries(userStats);

			FriendActivityAdapter friendActivityAdapter = new FriendActivityAdapter(this, getActivity());

			for (HistoryEntry entry : entries) {
				addEntry(friendActivityAdapter, entry);
			}

			setListAdapter(friendActivityAdapter);
		}
	}

	private void addEntry(FriendActivityAdapter friendActivityAdapter, HistoryEntry entry) {
		if(entry.getType() == HistoryEntry.EntryType.DATE_TYPE)
			addDateHeader(friendActivityAdapter, entry);
		else
			addActivityEntry(friendActivityAdapter, entry);
	}

	private void addDateHeader(FriendActivityAdapter friendActivityAdapter, HistoryEntry entry) {
		// Date headers carry a null user; the adapter's header branch never reads it.
		friendActivityAdapter.add(new FriendActivityItem(entry, null));
	}

	private void addActivityEntry(FriendActivityAdapter friendActivityAdapter, HistoryEntry entry) {
		// Entries whose user matches no friend are dropped, and the first match wins; matching
		// uses the friend's numeric user id.
		for (VWUser friend : friends) {
			if (friend.user.equals(entry.getUser())) {
				friendActivityAdapter.add(new FriendActivityItem(entry, friend));
				break;
			}
		}
	}

	private Callback<List<UserStat>> statsCallback = new Callback<List<UserStat>>() {
		@Override
		public void success(List<UserStat> stats, Response response) {
			userStats = stats;
			refreshList();
		}

		@Override
		public void failure(RetrofitError error) {
			// On failure only a log line is written; userStats stays null, so refreshList never
			// builds and the loading list remains.
			Log.e(getClass().getName(), "Friends' stats failed to load: " + error.getMessage());
		}
	};
	private void loadStats()
	{
		// The callback runs refreshList itself, so the result is used whether or not friends have
		// arrived yet.
		Util.createApiService(UserStatsAPI.class, false).getUserStats(
				null,
				LoginHelper.getInstance().getUser().user,
				0L,
				statsCallback);
	}

	// Fields are filled in by FriendActivityFragment$ViewHolder$$ViewInjector
	static class ViewHolder {
		ImageView profileBorder;
		ImageView profilePic;
		TextView userName;
		TextView progressText;
		TextView routeName;
		ImageView medal;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
