/*
 * Shows the invite-friends screen. On creation it places a selector list fragment in the
 * container, and that fragment reports the picked option back through onOptionSelected. Depending
 * on the option, it opens the friend search screen, shares the app by mail, pushes the contacts
 * scan fragment onto the back stack, or shows the Facebook requests dialog for the active session.
 * Choosing any action bar item goes back with a slide-to-right animation.
 */
package com.lannonia.streetview.friends.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.lannonia.streetview.R;
import com.lannonia.streetview.flurry.FlurryFragmentActivity;
import com.lannonia.streetview.friends.fragments.AddFriendsSelectorListFragment;
import com.lannonia.streetview.friends.fragments.AddFriendsSelectorCallback;
import com.lannonia.streetview.friends.fragments.ScanContactsListFragment;
import com.lannonia.streetview.util.Util;

public class AddFriendActivity extends FlurryFragmentActivity implements
		AddFriendsSelectorCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_activity);
		setupActionBar();
		showSelectorFragment();
	}

	private void showSelectorFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager
				.findFragmentById(R.id.fragment_container);
		// The container is only empty on a fresh start; after a configuration change the fragment
		// manager restores the existing fragment, and adding another would stack a duplicate.
		if (fragment == null) {
			Fragment addFriendsSelectorFragment = AddFriendsSelectorListFragment
					.newInstance();
			fragmentManager
					.beginTransaction()
					.replace(R.id.fragment_container, addFriendsSelectorFragment)
					.commit();
			// Runs the commit at once, so the selector is attached before onCreate returns rather
			// than on a later pass of the main loop.
			fragmentManager.executePendingTransactions();
		}
	}

	private void setupActionBar() {
		getSupportActionBar().setLogo(R.drawable.logo_back);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Invite Friends");
	}

	/**
	 * Any menu item, not only home, is handled as back navigation. The reverse slide animation is
	 * set right after onBackPressed so it applies to the closing transition.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionSelected(String option) {
		// Option keys are compared as exact strings. An unknown key does nothing, and a null key
		// would throw on equals.
		if (option.equals("facebook")) {
			shareWithFacebook();
		} else if (option.equals("search")) {
			Intent intent = new Intent(this, SearchFriendActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
		} else if (option.equals("mail")) {
			Util.shareApp(this, null, null);
		} else if (option.equals("scan_contacts")) {
			showFragment(ScanContactsListFragment.newInstance());
		}
	}

	private void showFragment(Fragment fragment) {

		// Adding to the back stack lets Back pop the contacts fragment and return to the selector.
		// The four animations are enter and exit, then the reverse pair used when popping.
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_to_left, R.anim.enter_from_left,
						R.anim.exit_to_right).addToBackStack(null)
				.replace(R.id.fragment_container, fragment).commit();
	}

	private void shareWithFacebook() {
		Bundle params = new Bundle();
		params.putString("message", "Walk with me on Virtual Walk");

		// The dialog is bound to whatever session Session.getActiveSession returns at the moment
		// it is built.
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
				Session.getActiveSession(), params)).setOnCompleteListener(
				new OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// The toast appears only when there is no error and the result carries a
						// request id. A result without an id shows nothing.
						if (error == null) {
							// When the request completes successfully show a
							// success toast.
							final String requestId = values
									.getString("request");
							if (requestId != null) {
								Toast.makeText(getApplicationContext(),
										"Request sent", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}).build();
		requestsDialog.show();
	}
}
