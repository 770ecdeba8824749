/*
 * Shows the stored walk history as a list. After the activity is created it titles the action bar
 * and reads two pixel sizes. loadHistory then turns every stored UserStat, through
 * UserEntryProcessor, into headers and entries that fill a new HistoryAdapter behind a totals row.
 * Tapping a row of view type 1 pushes HistoryDetailsFragment for that entry onto the back stack,
 * and any options item opens the side menu.
 */
package com.lannonia.streetview.statsfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.lannonia.streetview.retrofit.dto.UserStat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryFragment extends SherlockListFragment {

    /**
     * Pixel sizes that stay zero until onActivityCreated reads them, which it does before
     * loadHistory builds the adapter that is handed this fragment.
     */
    int frameHeight;
    int routeImageWidth;

    public static HistoryFragment newInstance(){
		return new HistoryFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.generic_list, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onOptionsItemSelected below would never be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((SherlockFragmentActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.History));
		((SherlockFragmentActivity)getActivity()).getSupportActionBar().setLogo(R.drawable.side_menu_icon);

        frameHeight = getResources().getDimensionPixelSize(R.dimen.history_entry_frame_height);
        routeImageWidth  = getResources().getDimensionPixelOffset(R.dimen.history_entry_route_image_width);

		loadHistory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, whichever it is, opens the side menu; returning true marks it handled.
		getMainActivity().onSideMenuTapped();
        return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		FlurryAgent.logEvent("History Entry Selected");
		// Only rows of adapter view type 1 navigate, and their item is cast to HistoryEntry; other
		// rows are only logged.
		if(getListAdapter().getItemViewType(position) == 1)
			getActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
					.addToBackStack(null)
					.replace(R.id.main_fragment_container, HistoryDetailsFragment.newInstance((HistoryEntry)getListAdapter().getItem(position)))
					.commit();
	}

	private MainActivity getMainActivity(){
		return (MainActivity)getActivity();
	}
		
	
	/**
	 * Each call builds a fresh adapter and replaces the current one.
	 */
	public void loadHistory() {
        List<UserStat> userStats = loadUserStats();
        UserEntryProcessor processor = new UserEntryProcessor(getActivity());
        List<HistoryEntry> historyEntries = processor.buildHistoryEntries(userStats);

        showEntries(historyEntries);
    }

    private void showEntries(List<HistoryEntry> historyEntries) {
        HistoryAdapter adapter = new HistoryAdapter(this, getActivity());
        // Totals go in before the entries, so that row sits at position 0.
        fillTotals(adapter, historyEntries);
        for (HistoryEntry historyEntry : historyEntries) {
            adapter.add(historyEntry);
        }
        setListAdapter(adapter);
    }


    private List<UserStat> loadUserStats() {
		return new UserStatDataAccess(getActivity(), getActivity().getContentResolver()).getAllStats();
	}
	
	/**
	 * Sums only ENTRY_TYPE rows, since date headers already hold their day's sums and would double
	 * the totals; time stays 0 for the totals row.
	 */
	private void fillTotals(HistoryAdapter adapter, List<HistoryEntry> historyEntries) {
		long time = 0, duration = 0;
		float distance = 0;
		// Used as a set of route ids, so completed walks on routes 7, 7 and 9 give completedRoutes
		// 2.
		Map<Long,Boolean> checkedRoutes = new HashMap<Long,Boolean>();

		int checkpoints = 0;
		
		for(HistoryEntry e : historyEntries){
			if(e.getType() != HistoryEntry.EntryType.ENTRY_TYPE)
				continue;

            duration += e.getUserTime();
            distance += e.getDistance();
            checkpoints += e.getNumCheckpoints();

            if (e.getNumCompletedWalks() > 0) {
                checkedRoutes.put(e.getRoute(), true);
            }
		}
		
		int completedRoutes = checkedRoutes.size(); 
		HistoryEntry totals = new HistoryEntry.Builder()
			.setTime(time)
			.setDistance(distance)
			.setUserTime(duration)
			.setNumCompletedWalks(completedRoutes)
			.setNumCheckpoints(checkpoints)
			.setType(HistoryEntry.EntryType.TOTAL_TYPE).build();
		
		adapter.add(totals);
	}
	
}
