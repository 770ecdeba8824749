package com.lannonia.streetview.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;
import com.lannonia.streetview.retrofit.apis.ResetPasswordAPI;
import com.lannonia.streetview.retrofit.dto.ResetPassword;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;

/**
 * Form that replaces a temporary password. It takes the temp password and email as arguments and
 * sends the new password to the server.
 */
public class ResetPasswordFragment extends SherlockFragment {

	/**
	 * Assigned by ButterKnife.inject in onCreateView and cleared by the injector's reset. They are
	 * package-visible so the injector can set them.
	 */
	EditText password;
	EditText verifyPassword;

	ProgressDialog progressDialog;
	private String tempPassword;
	private String email;
	/**
	 * One handler serves every reset request. It dismisses progressDialog, so progressDialog must
	 * be set before a request is sent.
	 */
	private Callback<Void> resetCallback = new ResetPasswordCallback(this);

	public ResetPasswordFragment() {
		// this constructor is needed
	}

	/**
	 * creates a new instance of ResetPasswordFragment.
	 */
	public static ResetPasswordFragment newInstance(String tempPassword, String email) {

		// first we create a bundle to bundle up our arguments.
		Bundle bundle = new Bundle();
		// These keys must match the ones read back in onCreateView.
		bundle.putString("TEMP_PASSWORD", tempPassword);
		bundle.putString("EMAIL", email);

		// create the new fragment.
		ResetPasswordFragment fragment = new ResetPasswordFragment();

		// and pass it the arguments
		fragment.setArguments(bundle);

		// now return the fragment.
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// load the layout.
		View v = inflater.inflate(R.layout.reset_password, container, false);

		// This must run before password or verifyPassword is read. It throws if a required view is
		// missing from the layout.
		ButterKnife.inject(this, v);

		// get the arguments passed at the creation of this fragment
		tempPassword = getArguments().getString("TEMP_PASSWORD");
		email = getArguments().getString("EMAIL");

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onOptionsItemSelected is never called for the action bar.
		setHasOptionsMenu(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is treated as back; the item itself is never checked.
		FlurryAgent.logEvent("Back From Email Clicked");

		getActivity().onBackPressed();
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((SherlockFragmentActivity) getActivity()).getSupportActionBar()
				.setTitle("Reset Password");

		// hide the home icon on the action bar while resetting.
		((SherlockFragmentActivity) getActivity()).getSupportActionBar()
				.setDisplayShowHomeEnabled(false);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// show the home icon again.
		((SherlockFragmentActivity) getActivity()).getSupportActionBar()
				.setDisplayShowHomeEnabled(true);
	}

	/**
	 * Bound to the reset button. When validation fails, only an error is shown and no request is
	 * made.
	 */
	protected void resetPassword() {

		//Verify fields are correct
		if (isValid()) {
			//Show spinner for user while resetting the password
			progressDialog = ProgressDialog.show(getActivity(), "", "Resetting password...");
			Util.createApiService(ResetPasswordAPI.class, false).resetPassword(
					new ResetPassword(password.getText().toString(), tempPassword, email),
					resetCallback);
		}

	}

	private boolean isValid() {
		// Short-circuits, so only the first failing check shows its error.
		return isPasswordLongEnough() && passwordsMatch();
	}

	private boolean isPasswordLongEnough() {
		// Fewer than 6 characters is rejected and exactly 6 passes. An empty field fails here
		// before the match check runs.
		if (password.getText().toString().length() < 6) {
			showError("Password must be at least 6 characters long");
			return false;
		}
		return true;
	}

	private boolean passwordsMatch() {
		if (!verifyPassword.getText().toString()
				.equals(password.getText().toString())) {
			showError("Passwords do not match!");
			return false;
		}
		return true;
	}

	/**
	 * Always logs. The toast is skipped once the fragment has no activity.
	 */
	final void showError(String errorMsg) {
		Log.e(this.getClass().getName(), errorMsg);
		if (getActivity() != null) {
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
		}
	}
}
