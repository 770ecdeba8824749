/*
 * Builds rows for the friend activity list from FriendActivityItem objects, with two row layouts:
 * an activity entry and a date header. getItemViewType maps each item's HistoryEntry type to 0 or
 * 1, getViewTypeCount declares both, and getView dispatches on that value. Each branch inflates
 * its layout once and keeps a view holder in the view's tag, so a recycled view handed back by the
 * list is bound without new lookups. Entry rows read the paired user's picture and name, which
 * date items do not have.
 */
package com.lannonia.streetview.statsfragment;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.statsfragment.FriendActivityFragment.ViewHolder;
import com.lannonia.streetview.util.Util;

import java.text.DateFormat;
import java.util.Date;

class FriendActivityAdapter extends ArrayAdapter<FriendActivityItem> {

	final FriendActivityFragment fragment;

	public FriendActivityAdapter(FriendActivityFragment fragment, Context context) {
		super(context, 0);
		this.fragment = fragment;
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Because getViewTypeCount returns 2, the list recycles only views of the same type, so
		// each branch below can cast the recycled view's tag to its own holder class.
		int viewType = getItemViewType(position);
		switch (viewType) {
			case 0:
				view = getEntryView(position, view, parent);
				break;
			case 1:
				view = getDateView(position, view, parent);
				break;
		}
		return view;
	}

	private View getDateView(int position, View view, ViewGroup parent) {
		ViewHolderDate viewHolder;

		if(view != null)
		{
			viewHolder = (ViewHolderDate) view.getTag();
		}
		else {
			view = LayoutInflater.from(getContext()).
				inflate(R.layout.history_date_header, parent, false);

			viewHolder = new ViewHolderDate(view);
			view.setTag(viewHolder);
		}

		// Only the first row gets the top margin, so a date header at the very top is spaced from
		// the list edge while later headers are not.
		if(position == 0){
			viewHolder.topMargin.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.topMargin.setVisibility(View.GONE);
		}

		HistoryEntry entry = getItem(position).entry;
		DateFormat dateFormat = DateFormat.getDateInstance();

		Date date = new Date(entry.getTime());
		String dateStr = dateFormat.format(date);

		viewHolder.dateText.setText(dateStr);
		// INVISIBLE rather than GONE keeps the header's layout spacing while the shared layout's
		// distance and time columns stay empty for friend activity.
		viewHolder.milesText.setVisibility(View.INVISIBLE);
		viewHolder.timeText.setVisibility(View.INVISIBLE);

		return view;
	}

	private View getEntryView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;

		if(view != null)
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		else {
			view = LayoutInflater.from(getContext()).
					inflate(R.layout.friend_activity_entry, parent, false);

			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		}

		FriendActivityItem item = getItem(position);
		HistoryEntry entry = item.entry;
		// The route is looked up from the entry's route id each time the row is bound.
		Route route = Util.getRouteById(entry.getRoute(), getContext());

		viewHolder.routeName.setText(route.getShortName());
		// An entry recording exactly one completed walk shows a fixed message and the medal; any
		// other count shows distance and time and hides the medal while keeping its space.
		if(entry.getNumCompletedWalks() == 1) {
			viewHolder.progressText.setText("Completed a walk!");
			viewHolder.medal.setVisibility(View.VISIBLE);
		}
		else {
			bindEntry(viewHolder, entry);
			viewHolder.medal.setVisibility(View.INVISIBLE);
		}

		// The item's user is present here because the fragment adds entry rows only when a
		// matching friend is found.
		item.user.setProfilePicture(getContext(), fragment.profilePicSize, viewHolder.profilePic);
		viewHolder.userName.setText(item.user.displayName);

		return view;
	}

	private void bindEntry(ViewHolder viewHolder, HistoryEntry entry) {
		String distance = Util.formatDistanceValue(entry.getDistance(), getContext());
		String distanceUnit = Util.getLongDistanceUnit(getContext());
		String time = Util.formatDuration(entry.getUserTime());
		// For distance D, unit U and time T this builds "<b>D</b> U in <b>T</b>", which
		// Html.fromHtml renders with the numbers in bold.
		String text = "<b>" + distance + "</b> " + distanceUnit + " in <b>" + time + "</b>";

		viewHolder.progressText.setText(Html.fromHtml(text));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).entry.getType() == HistoryEntry.EntryType.ENTRY_TYPE ? 0 : 1;
	}
}
