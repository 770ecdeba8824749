/*
 * Shows one form for both creating an account and logging in by email, with a boolean argument
 * picking the mode. The mode shows or hides the display-name field and the forgot-password link,
 * and relabels the button and the action bar. On submit, each field is checked in turn and a
 * failure is shown as a toast. A valid entry becomes a VWUser posted on the bus as an
 * EmailLoginEvent instead of being sent from here. The forgot-password path checks only the email
 * before handing it to a ForgotPasswordAPI service.
 */
package com.lannonia.streetview.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;
import com.lannonia.streetview.events.EmailLoginEvent;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.apis.ForgotPasswordAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;

public class EmailLoginFragment extends SherlockFragment {

	// Views are bound by EmailLoginFragment$$ViewInjector.
	EditText emailInput;

	EditText passwordInput;

	EditText displayNameInput;

	Button signUpButton;

	TextView displayNameLabel;

	TextView forgotPasswordText;

	ProgressDialog progressDialog;
	/**
	 * Read from the NEW_ACCOUNT argument in onCreateView and used to pick the analytics event in
	 * signUpUser. createUser goes by the display-name field's visibility instead.
	 */
	private boolean newAccount;

	/**
	 * The mode goes into the arguments Bundle rather than a constructor parameter, so it survives
	 * the system re-creating the fragment and onCreateView can read it back.
	 */
	public static EmailLoginFragment newInstance(boolean isNewAccount) {
		Bundle b = new Bundle();
		b.putBoolean("NEW_ACCOUNT", isNewAccount);

		EmailLoginFragment frag = new EmailLoginFragment();
		frag.setArguments(b);

		return frag;
	}

	/**
	 * The display-name visibility set here later decides whether a display name is required and
	 * sent. Needs the views bound and the fragment attached to a SherlockFragmentActivity.
	 */
	private void setSignUpMode(boolean isSignUp) {
		if (isSignUp) {
			this.displayNameInput.setVisibility(View.VISIBLE);
			this.displayNameLabel.setVisibility(View.VISIBLE);
			this.forgotPasswordText.setVisibility(View.GONE);
			signUpButton.setText("Sign Up");
			((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle("Sign Up");
		} else {
			this.displayNameInput.setVisibility(View.GONE);
			this.displayNameLabel.setVisibility(View.GONE);
			this.forgotPasswordText.setVisibility(View.VISIBLE);
			signUpButton.setText("Log In");
			((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle("Log In");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.email_login, container, false);
		// This must run before any view field is touched below; an id missing from email_login
		// throws IllegalStateException here.
		ButterKnife.inject(this, view);
		this.forgotPasswordText.setClickable(true);
		SpannableString content = new SpannableString("Forgot Password?");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		forgotPasswordText.setText(content);
		// Precondition: the fragment was made by newInstance. Otherwise getArguments() returns
		// null and this line throws.
		newAccount = getArguments().getBoolean("NEW_ACCOUNT");
		setSignUpMode(newAccount);
		// When the debug_login string resource is exactly "true", the three fields are prefilled
		// for testing.
		if (getString(R.string.debug_login).equals("true")) {
			displayNameInput.setText("alex sample");
			emailInput.setText("alex.sample@mail.example");
			passwordInput.setText("YOUR_PASSWORD");
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FlurryAgent.logEvent("Back From Email Clicked");
		getActivity().onBackPressed();
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.logo_back);
	}

	/**
	 * Hides the keyboard through whichever view in the activity has focus, and skips this when
	 * none does. It posts only when createUser returns a user, so an invalid form sends nothing.
	 */
	protected void signUpUser() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		if (newAccount) {
			FlurryAgent.logEvent("Sign up with email clicked: after entering fields");
		} else {
			FlurryAgent.logEvent("Log In with email clicked: after entering fields");
		}
		VWUser user = createUser();
		if (null != user) {
			BusProvider.getBus().post(new EmailLoginEvent(user));
		}
	}

	public void recoverPassword() {
		FlurryAgent.logEvent("Forgot password clicked");
		ForgotPasswordAPI api = Util.createApiService(ForgotPasswordAPI.class, false);
		if (!isEmailValid()) {
			showMessage("Please enter email to recover password");
		} else {
			// Kept in progressDialog so ForgotPasswordCallback can dismiss it when the request ends.
			progressDialog = ProgressDialog.show(getActivity(), "", "Recovering Password...");
			api.requestPasswordReset(emailInput.getText().toString(), resetPasswordCallback);
		}
	}

	private Callback<Void> resetPasswordCallback = new ForgotPasswordCallback(this);

	/**
	 * Returns null when any check fails. In log-in mode the display-name field is hidden, so
	 * displayName stays unset.
	 */
	private VWUser createUser() {
		VWUser user = null;
		if (isInputValid()) {
			user = new VWUser();
			user.email = emailInput.getText().toString();
			user.password = passwordInput.getText().toString();
			if (displayNameInput.getVisibility() == View.VISIBLE) {
				user.displayName = displayNameInput.getText().toString();
			}
		}
		return user;
	}

	private boolean isInputValid() {
		// The checks short-circuit, so only the first failure shows a toast. For example, an empty
		// display name hides the invalid-email message.
		return isDisplayNameValid() && isEmailValid() && isPasswordValid();
	}

	private boolean isDisplayNameValid() {
		if (displayNameInput.getVisibility() == View.VISIBLE && displayNameInput.getText().toString().length() == 0) {
			showMessage("Please insert display name");
			FlurryAgent.logEvent("Toast: No display name");
			return false;
		}
		return true;

	}

	private boolean isEmailValid() {
		// Empty text also fails the pattern, which is how recoverPassword detects that no email
		// was entered.
		if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
			FlurryAgent.logEvent("Toast: Email invalid");
			showMessage("Please insert valid email address");
			return false;
		}

		return true;
	}

	private boolean isPasswordValid() {
		if (passwordInput.getText().toString().length() < 6) {
			FlurryAgent.logEvent("Toast: Password too short");
			showMessage("Password must be at least 6 characters long");
			return false;
		}
		return true;
	}

	void showMessage(String message) {
		Log.e(getClass().getName(), message);
		// With the fragment detached, getActivity() is null and the message is only logged.
		if(getActivity() != null){
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
	}

}
