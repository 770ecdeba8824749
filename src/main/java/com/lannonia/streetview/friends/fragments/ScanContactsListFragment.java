/*
 * onActivityCreated creates a VWFriendFilter and starts a ContactsProvider task. onContactsLoaded
 * stores the contacts and sends them to QueryUsersAPI, and usersCallback records every returned
 * user's email before handing the users to the filter. The filter answers through onVWFriends or
 * onError, and either one replaces the LoadingListAdapter set in onCreateView. userEmails is
 * shared state between usersCallback and isUser, and contacts is set before the query that
 * eventually leads to onVWFriends.
 */
package com.lannonia.streetview.friends.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonia.streetview.R;
import com.lannonia.streetview.friends.AddOnClickListener;
import com.lannonia.streetview.friends.filters.ContactsProvider;
import com.lannonia.streetview.friends.filters.Contact;
import com.lannonia.streetview.friends.filters.ContactsProviderListener;
import com.lannonia.streetview.friends.filters.VWFriendFilter;
import com.lannonia.streetview.friends.filters.VWFriendFilterCallback;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.apis.QueryUsersAPI;
import com.lannonia.streetview.retrofit.dto.FriendRequest;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;
import com.lannonia.streetview.view.RoundedTransformation;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Scans the device contacts. Contacts the server knows as users get an add button, unless they are
 * friends or have a pending request already; the other contacts get a mail invite.
 */
public class ScanContactsListFragment extends ListFragment implements
		ContactsProviderListener,
		VWFriendFilterCallback {

	public static ScanContactsListFragment newInstance() {
		return new ScanContactsListFragment();
	}

	/** All device contacts, in display-name order. */
	List<Contact> contacts;

	/** Emails of every contact that is a user, friends included, so none of them gets a mail invite. */
	List<String> userEmails = new ArrayList<String>();

	/**
	 * Set in onActivityCreated before the contacts task starts, so it already exists when
	 * usersCallback uses it.
	 */
	private VWFriendFilter friendFilter;

	/** The size of the profile picture in pixels */
	int profilePicSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before any row is drawn, because both row binders size their pictures with it.
		profilePicSize = getActivity().getResources().getDimensionPixelSize(R.dimen.friend_profile_pic_size);
		// Shows a loading state until onVWFriends or onError replaces the adapter.
		setListAdapter(new LoadingListAdapter(getActivity()));
		return inflater.inflate(R.layout.generic_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The filter loads friends and pending requests while the contacts are read and matched.
		friendFilter = new VWFriendFilter(getActivity(), this);
		// Reads contacts off the UI thread. The provider reports back through onContactsLoaded.
		new ContactsProvider(getActivity(), this).execute();
	}

	@Override
	public void onContactsLoaded(List<Contact> contacts) {
		this.contacts = contacts;
		QueryUsersAPI api = Util.createApiService(QueryUsersAPI.class, false);
		// Sends the whole contact list in one query. The reply arrives in usersCallback.
		api.queryUsers(contacts, usersCallback);
	}

	/**
	 * Initialised when the fragment is constructed, so it is ready before onContactsLoaded can
	 * pass it to the query.
	 */
	private Callback<List<VWUser>> usersCallback = new Callback<List<VWUser>>() {

		@Override
		public void success(List<VWUser> users, Response response) {
			// Read before filtering, because the filter removes friends from the list in place.
			for (VWUser user : users) {
				// A user with a null email cannot be matched to a contact, so that user's contact
				// would also get an Invite row.
				if (user.email != null) {
					userEmails.add(user.email);
				}
			}
			// The filter answers through onVWFriends or onError.
			friendFilter.onFriendsLoaded(users);
		}

		@Override
		public void failure(RetrofitError error) {
			// Takes the same path as the filter's errors, so a failed query also ends in the
			// Network Error message.
			onError(new HttpError(error));
		}
	};

	/**
	 * Users that may be added come first, then the contacts to invite by mail.
	 */
	@Override
	public void onVWFriends(List<VWUser> friends) {
		// The answer can arrive after the fragment is detached, when there is no context to build
		// an adapter with.
		if (getActivity() == null) {
			return;
		}
		// A fresh adapter on each call, so a repeated call replaces the rows instead of appending
		// to them.
		ScanContactsAdapter adapter = new ScanContactsAdapter();
		for (VWUser friend : friends) {
			adapter.add(friend);
		}
		for (Contact contact : contacts) {
			// For example, with contacts A (a user) and B (not a user), only B gets an Invite row
			// here. A appears above, and only if the filter kept it.
			if (!isUser(contact)) {
				adapter.add(contact);
			}
		}
		if (adapter.isEmpty()) {
			// With no users and no contacts left, a single message row is shown instead of a blank
			// list.
			setListAdapter(new EmptyListAdapter(getActivity(), "No Contacts"));
		} else {
			setListAdapter(adapter);
		}
	}

	@Override
	public void onError(HttpError error) {
		if (getActivity() != null) {
			// Replaces the loading adapter. The error's details are not shown.
			setListAdapter(new EmptyListAdapter(getActivity(), "Network Error"));
		}
	}

	/**
	 * Case-insensitive linear scan over all user emails for each contact, so the cost grows as
	 * contacts times users. A contact with a null email matches nothing, because equalsIgnoreCase
	 * returns false for null.
	 */
	private boolean isUser(Contact contact) {
		for (String email : userEmails) {
			if (email.equalsIgnoreCase(contact.email)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rows of users (VWUser) and of contacts (Contact), both drawn with the
	 * add-friend row.
	 */
	class ScanContactsAdapter extends ArrayAdapter<Object> {

		ScanContactsAdapter() {
			// Resource 0 is passed because getView always inflates its own layout and never uses
			// ArrayAdapter's.
			super(getActivity(), 0);
		}

		@Override
		public int getViewTypeCount() {
			// Two types make the list recycle user rows and contact rows separately.
			return 2;
		}

		// 0: user, 1: contact
		@Override
		public int getItemViewType(int position) {
			// Anything that is not a VWUser is taken to be a Contact, matching the cast in
			// getView.
			return getItem(position) instanceof VWUser ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_friend_list_item, parent, false);
			}
			// Both types share one layout and no holder is cached, so the three views are looked
			// up on every call.
			ImageView profilePic = (ImageView) convertView.findViewById(R.id.add_friend_profile_pic);
			TextView name = (TextView) convertView.findViewById(R.id.add_friend_name);
			Button button = (Button) convertView.findViewById(R.id.add_friend_button);

			Object item = getItem(position);
			if (item instanceof VWUser) {
				bindUser((VWUser) item, profilePic, name, button);
			} else {
				bindContact((Contact) item, profilePic, name, button);
			}
			return convertView;
		}

		private void bindUser(VWUser user, ImageView profilePic, TextView name, Button button) {
			name.setText(user.displayName);
			user.setProfilePicture(getActivity(), profilePicSize, profilePic);
			button.setText("Add");
			button.setBackgroundResource(R.drawable.background_button);
			// The sender id is the logged-in user's id, so getUser must return a user here.
			Long thisUser = LoginHelper.getInstance().getUser().user;
			FriendRequest request = new FriendRequest(thisUser, user.user, null);
			// A new listener on every bind, because a recycled row may now show a different user.
			button.setOnClickListener(new AddOnClickListener(getActivity(), request, "scan contacts list"));
		}

		private void bindContact(final Contact contact, ImageView profilePic, TextView name, Button button) {
			name.setText(contact.name);
			// Both branches load into profilePic, so a recycled row never keeps the previous row's
			// picture.
			if (contact.photoThumbUri != null) {
				PicassoUtils.getPicasso(getActivity()).load(Uri.parse(contact.photoThumbUri))
						.placeholder(R.drawable.default_profile_pic)
						.transform(new RoundedTransformation(profilePicSize, 0)).into(profilePic);
			} else {
				PicassoUtils.getPicasso(getActivity()).load(R.drawable.default_profile_pic)
						.transform(new RoundedTransformation(profilePicSize, 0)).into(profilePic);
			}
			button.setText("Invite");
			// Text, background and listener are all set on every bind, so nothing carries over
			// from a recycled user row.
			button.setBackgroundResource(R.drawable.background_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the contact's name and email to the app-sharing flow.
					Util.shareApp(getActivity(), contact.name, contact.email);
				}
			});
		}
	}
}
