/*
 * Shows the friend search screen. It puts a search results list fragment in the container and,
 * once the options menu is built, sets that fragment as the query listener of the action bar
 * search field. When the list is scrolled, onUserScrolled takes focus off the search field. Both
 * the home button and Back leave with a slide-to-right animation.
 */
package com.lannonia.streetview.friends.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lannonia.streetview.R;
import com.lannonia.streetview.flurry.FlurryFragmentActivity;
import com.lannonia.streetview.friends.fragments.SearchFriendsListFragment;
import com.lannonia.streetview.friends.fragments.OnUserScrollListener;

public class SearchFriendActivity extends FlurryFragmentActivity implements
		OnUserScrollListener {

	/**
	 * Must be set by setupFragment before onCreateOptionsMenu runs, because it becomes the search
	 * field's query listener.
	 */
	SearchFriendsListFragment listFragment;
	private SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_activity);
		setupActionBar();
		setupFragment();
	}

	private void setupFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The cast assumes whatever sits in the container is the search list; after a
		// configuration change that is the restored instance.
		listFragment = (SearchFriendsListFragment) fragmentManager
				.findFragmentById(R.id.fragment_container);
		if (listFragment == null) {
			listFragment = SearchFriendsListFragment.newInstance();
			fragmentManager
					.beginTransaction()
					.replace(R.id.fragment_container, listFragment).commit();
			// Executing now attaches the fragment before the options menu is created and asks for
			// it.
			fragmentManager.executePendingTransactions();
		}
	}

	private void setupActionBar() {
		getSupportActionBar().setLogo(R.drawable.logo_back);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Invite Friends");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Overriding here gives the home button and the hardware Back key the same exit animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchMenu = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenu.getActionView();
        searchView.setOnQueryTextListener(listFragment);
        // Keeping the field expanded and focusing its plate shows a text box ready for typing as
        // soon as the screen opens.
        searchView.setIconifiedByDefault(false);
        searchView.findViewById(R.id.abs__search_plate).requestFocus();
		return true;
	}

	@Override
	public void onUserScrolled() {
		// searchView is only assigned in onCreateOptionsMenu, so this relies on the menu having
		// been built before the user scrolls.
		if(searchView.hasFocus()) searchView.clearFocus();
	}

}
