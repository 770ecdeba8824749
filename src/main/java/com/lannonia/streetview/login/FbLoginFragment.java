/*
 * Shows the opening screen with a custom-font title and three choices. Skip posts a
 * SkipLoginPressedEvent on the bus, while the two email choices swap in an EmailLoginFragment in
 * sign-up or log-in mode. The action bar is hidden while this screen is resumed and shown again on
 * pause, so the email form it opens gets its bar back.
 */
package com.lannonia.streetview.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;
import com.lannonia.streetview.events.SkipLoginPressedEvent;
import com.lannonia.streetview.otto.BusProvider;

public class FbLoginFragment extends Fragment {
	
	// Views are bound by FbLoginFragment$$ViewInjector.
	Button signUpWithEmailButton;
	
	Button signInButton;
	
	TextView titleView;
	
	TextView skipText;
	
	public static FbLoginFragment newInstance() {
		return new FbLoginFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fb_login, container, false);
		ButterKnife.inject(this,view);
		// Loads the font from the app's assets each time the view is created.
		Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "Lemon-Regular.ttf");
		titleView.setTypeface(myFont);
		
		skipText.setClickable(true);
		SpannableString content = new SpannableString("Skip");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		skipText.setText(content);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((SherlockFragmentActivity)getActivity()).getSupportActionBar().hide();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((SherlockFragmentActivity)getActivity()).getSupportActionBar().show();
	}

	/**
	 * This only posts the event; LoginHelper subscribes to it and records the skip in preferences.
	 */
	protected void skipLogin() {
		FlurryAgent.logEvent("Skip login pressed");
		BusProvider.getBus().post(new SkipLoginPressedEvent());
	}

	protected void signUpWithEmail() {
		FlurryAgent.logEvent("Sign up with Email Pressed");
		// replace together with addToBackStack lets back return to this screen, and the last two
		// animations play on that pop.
		getActivity().getSupportFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.enter_from_right,
				R.anim.exit_to_left,
				R.anim.enter_from_left,
				R.anim.exit_to_right).replace(R.id.main_fragment_container,EmailLoginFragment.newInstance(true)).addToBackStack(null).commit();
	}

	protected void signInWithEmail() {
		FlurryAgent.logEvent("Sign in pressed");
		// Same transaction as signUpWithEmail, but with the form in log-in mode.
		EmailLoginFragment frag = EmailLoginFragment.newInstance(false);
		getActivity().getSupportFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.enter_from_right,
				R.anim.exit_to_left,
				R.anim.enter_from_left,
				R.anim.exit_to_right).replace(R.id.main_fragment_container,frag).addToBackStack(null).commit();	}

}
