/*
 * Turns HistoryEntry items into rows of the history list. getItemViewType picks the row kind and
 * getView builds the row. Entry and date rows use the view-holder pattern on recycled views,
 * keeping the holder in the view's tag. The totals row is a new HistoryTotalsView every time.
 * Route rows look up the Route by id, load its title picture through a resized Thumbor URL with
 * Picasso, and show a medal for a completed walk.
 */
package com.lannonia.streetview.statsfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;
import com.lannonia.streetview.view.HistoryTotalsView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Rows come in three view types: 0 is totals, 1 is a route entry and 2 is a date header.
 */
class HistoryAdapter extends ArrayAdapter<HistoryEntry> {
	
	/**
	 * Read for routeImageWidth, frameHeight and getActivity while rows are drawn.
	 */
	final HistoryFragment fragment;

	public HistoryAdapter(HistoryFragment fragment, Context context) {
		// Resource id 0 works because getView inflates every row itself, so ArrayAdapter's own
		// view creation is never used.
		super(context, 0);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			// The totals view is built fresh on every call and convertView is ignored.
			return createTotalsView(position);
		case 1:
			return getEntryView(position, convertView, parent);
		case 2:
			return getDateView(position, convertView, parent);

		default:
			// Not reached while getItemViewType returns only 0, 1 or 2.
			return null;
		}
	}

	private View getDateView(int position, View convertView, ViewGroup parent) {
        ViewHolderDate holder;
        // A recycled view handed in here is of the date type, so its tag holds a ViewHolderDate.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.history_date_header, parent, false);
            holder = new ViewHolderDate(convertView);
            convertView.setTag(holder);
        }
        else holder = (ViewHolderDate) convertView.getTag();

        final HistoryEntry item = getItem(position);
        // Uses the default locale and time zone. A header's time is the end time of the first stat
        // grouped into that day.
        final String date = DateFormat.getDateInstance().format(new Date(item.getTime()));
        holder.dateText.setText(date);

        // The day's distance and user time come from the same entry as the date.
        final String distance = Util.formatDistanceLong(item.getDistance(), getContext());
        holder.milesText.setText(distance);

        final String duration = Util.formatDuration(item.getUserTime());
        holder.timeText.setText(duration);

        return convertView;
	}

	private View getEntryView(int position, View convertView, ViewGroup parent) {
        ViewHolderEntry holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.history_entry, parent, false);
            holder = new ViewHolderEntry(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderEntry)convertView.getTag();
        }

        final HistoryEntry entry = getItem(position);
        // getRoute() yields a route id, and the Route is resolved from it on every bind.
        final Route route = Util.getRouteById(entry.getRoute(), getContext());

        loadRouteImage(holder, route);
        Util.setHistoryText(entry, holder.progressText, getContext());
        holder.routeTitle.setText(route.getShortName());
        // Entries carry 0 or 1 completed walks, so a medal shows only for a finished walk.
        holder.medal.setImageResource(entry.getNumCompletedWalks() == 1 ? R.drawable.medal : R.drawable.medal_placeholder);

        return convertView;
	}

    private void loadRouteImage(ViewHolderEntry holder, Route route) {
        // The picture URL is wrapped into a Thumbor URL, so the server crops it to the row size.
        // smart() asks for content-aware cropping.
        String imageUrl = route.getTitlePictureURL();
        // The image is requested at the fragment's routeImageWidth by frameHeight, so both must be
        // set before rows are drawn.
        String thumborUrl = Util.getThumbor().buildImage(imageUrl)
                .resize(fragment.routeImageWidth, fragment.frameHeight)
                .smart()
                .toUrl();

        // Picasso cancels an earlier request for the same ImageView, so a recycled row does not
        // end up with the previous route's picture.
        PicassoUtils.getPicasso(getContext()).load(thumborUrl).into(holder.routeImage);
    }

    private View createTotalsView(int position) {
		HistoryTotalsView totalsView = new HistoryTotalsView(getContext());
		
		// position is 0 here, because getItemViewType gives type 0 only there.
		HistoryEntry totals = getItem(position);
		totalsView.setCheckpoints(totals.getNumCheckpoints());
		totalsView.setCompletedWalkMedals(totals.getNumCompletedWalks(), fragment.getActivity());
		totalsView.setDistance(totals.getDistance());
		totalsView.setUserTime(totals.getUserTime());

        // The profile is set only for a logged-in user.
        if(LoginHelper.getInstance().isLoggedIn())
            totalsView.setUserProfile(LoginHelper.getInstance().getUser());

		return totalsView;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 to 2), so ListView only recycles
		// convertViews into rows of the same type.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the totals row. This holds only while the totals entry is added
		// before all others.
		if (position == 0)
			return 0;
		else{
			HistoryEntry entry = getItem(position);
			// Any entry that is not ENTRY_TYPE becomes a date header, type 2.
			return entry.getType() == HistoryEntry.EntryType.ENTRY_TYPE ? 1 : 2;
		}
	}
	
}
