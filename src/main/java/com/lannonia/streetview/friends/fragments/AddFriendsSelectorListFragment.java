/*
 * Shows a fixed four-row list of ways to add friends and reports the tapped row's key to the host
 * activity. OPTIONS and LABELS are parallel arrays read by position, so adding or reordering an
 * option means editing both in step. The host is cast to the callback in onAttach, so a wrong host
 * fails when the fragment attaches rather than on the first tap.
 */
package com.lannonia.streetview.friends.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannonia.streetview.R;

/**
 * Lists the ways to add friends. A tap hands the option's key to the hosting activity.
 */
public class AddFriendsSelectorListFragment extends ListFragment {

	/** Option keys, in list order. */
	static final String[] OPTIONS = { "facebook", "search", "mail", "scan_contacts" };

	/** Row labels, one for each key above. */
	static final String[] LABELS = { "Invite Facebook Friends", "Search by Name", "Invite by Email", "Scan Contacts" };

	/**
	 * Set in onAttach and read on every tap.
	 */
	private AddFriendsSelectorCallback callback;

	public static AddFriendsSelectorListFragment newInstance() {
		return new AddFriendsSelectorListFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (AddFriendsSelectorCallback) activity;
		} catch (final ClassCastException e) {
			// Rethrown with the host's description so the failure says which activity lacks the
			// interface.
			throw new ClassCastException(activity.toString()
					+ " must implement AddFriendsSelectorCallback");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every row uses one layout with the label in its text_view.
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.text_list_item, R.id.text_view, LABELS));
		return inflater.inflate(R.layout.generic_list, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes OPTIONS directly, which holds because the adapter shows LABELS in the
		// same order.
		callback.onOptionSelected(OPTIONS[position]);
	}
}
