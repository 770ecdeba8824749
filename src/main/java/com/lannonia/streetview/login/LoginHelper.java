/*
 * Keeps the app's single login state: the current VWUser, whether someone is logged in, and
 * whether login was skipped. The user is mirrored as JSON under VWUSER and the skip flag under
 * SKIPPED_LOGIN in default shared preferences. init must run before getInstance returns anything.
 * register then subscribes to the bus, restores any saved user and replays login or skip events.
 * Email logins go to a UserRegistrar, whose results come back through the UserRegistrarCallback
 * methods and end in a LoginEvent. The UI context is used only for dialogs.
 */
package com.lannonia.streetview.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;

import com.facebook.Request;
import com.facebook.Session;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.lannonia.streetview.events.EmailLoginEvent;
import com.lannonia.streetview.events.FacebookLoginEvent;
import com.lannonia.streetview.events.LoginEvent;
import com.lannonia.streetview.events.LoginSkippedEvent;
import com.lannonia.streetview.events.SkipLoginPressedEvent;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import retrofit.RetrofitError;

public class LoginHelper implements UserRegistrarCallback {

	private Bus bus = BusProvider.getBus();
	private ProgressDialog progressDialog;
	private VWUser user;
	private boolean loggedIn = false;
	private boolean loginSkipped = false;
	/**
	 * Set once by init; any later init call, even with another context, is ignored.
	 */
	private static LoginHelper instance;
	private Context uiContext;
	Context appContext;
	private boolean forceFacebookLogin = false;

	private LoginHelper(Context context) {
		this.appContext = context;
	}

	public static LoginHelper getInstance() {
		return instance;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new LoginHelper(context);
		}
	}

	public VWUser getUser() {
		return user;
	}

	public boolean isLoggedIn() {
		return (loggedIn && user != null);
	}

	public boolean isFacebookSessionValid() {
		Session session = Session.getActiveSession();
		return (null != user && null != user.FacebookId && session != null && session.isOpened());
	}

	@Subscribe
	public void onEmailLogin(EmailLoginEvent event) {
		showProgress("Logging in...");
		loginSkipped = false;
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("SKIPPED_LOGIN", loginSkipped).apply();
		new UserRegistrar(appContext, this).register(event.user);
	}

	@Subscribe
	public void onFacebookLoginEvent(FacebookLoginEvent event) {
		if (isFacebookLoginSuccessful(event)) {
			// Skips the request when a user is already known, such as one restored in register,
			// unless setForceFacebookLogin asked for a fresh one. The force flag is used up by a
			// single request.
			if (null == user || forceFacebookLogin) {
				forceFacebookLogin = false;
				showProgress("Logging in...");
				Session session = event.session;
				Request request = Request.newMeRequest(session, new FbRequestCallback(this, session));
				Request.executeBatchAsync(request);
			}
		} else {
			// A failed login or missing session removes the saved user from preferences and posts
			// a logged-out LoginEvent.
			clearSavedUser();
			resetLoginState();
		}
	}

	private boolean isFacebookLoginSuccessful(FacebookLoginEvent event) {
		return event.loggedIn && event.session != null;
	}

	@Subscribe
	public void onSkipLoginPressedEvent(SkipLoginPressedEvent event) {
		loginSkipped = true;
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("SKIPPED_LOGIN", loginSkipped).apply();
		bus.post(new LoginSkippedEvent());
	}

	@Override
	public void onRegistrationDone() {
		if (progressDialog != null) {
			// Registration is done, but the dialog stays up with a new message until onRegistered
			// or an error hides it.
			progressDialog.setMessage("Syncing walk history");
		}
	}

	@Override
	public void onRegistered(VWUser user) {
		hideProgress();
		saveUser(user);
		this.user = user;
		saveUser(this.user);
		// Passing false marks this as a fresh login rather than one restored from preferences.
		notifyLogin(false);
	}

	public void setForceFacebookLogin() {
		this.forceFacebookLogin = true;
	}

	@Override
	public void onError(RetrofitError error) {
		handleError(new HttpError(error));
		return;
	}

	private void handleError(HttpError error) {
		String message;
		// For other errors, the HttpError's own message is both logged and shown. If that message
		// is null, showLoginError falls back to a generic text.
		if (error.isNetworkError()) {
			message = "Network Error, please try again later.";
		} else {
			message = error.getMessage();
		}
		showLoginError(message, message);
	}

	final void showLoginError(String logMessage, String displayMessage) {
		if (null == displayMessage) {
			Util.showErrorDialog("Unable to login, please try again later.", uiContext);
		} else {
			Util.showErrorDialog(displayMessage, uiContext);
		}
		Util.logError(logMessage);
		hideProgress();
	}

	final void resetLoginState() {
		loggedIn = false;
		loginSkipped = false;
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("SKIPPED_LOGIN", loginSkipped).apply();
		bus.post(new LoginEvent(false, null, false));
	}

	private void notifyLogin(boolean oldUser) {
		// The guard keeps a second call, for example register after a login, from posting a
		// duplicate LoginEvent. resetLoginState clears it.
		if (!loggedIn) {
			loggedIn = true;
			bus.post(new LoginEvent(true, user, oldUser));
		}
	}

	private void saveUser(VWUser user) {
		if (null != user) {
			Gson gson = new Gson();
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("VWUSER", gson.toJson(user)).apply();
		}
	}

	private VWUser loadSavedUser() {
		VWUser user = null;
		Gson gson = new Gson();
		String jsonString = PreferenceManager.getDefaultSharedPreferences(appContext).getString("VWUSER", null);
		// No saved JSON means no user. Stored text that Gson cannot parse makes fromJson throw.
		if (null != jsonString) {
			user = gson.fromJson(jsonString, VWUser.class);
			return user;
		}
		return null;
	}

	private void clearSavedUser() {
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().remove("VWUSER").apply();
	}

	private void showProgress(String message) {
		// With no UI context attached, nothing is shown and progressDialog keeps its previous
		// value.
		if (null != uiContext) {
			progressDialog = ProgressDialog.show(uiContext, "", message);
		}
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.hide();
		}
	}

	public void register() {
		bus.register(this);
		user = loadSavedUser();
		if (null != user) {
			// A restored user is reported with oldUser true, so listeners can tell it apart from a
			// fresh login.
			notifyLogin(true);
		}
		// The skip choice kept under SKIPPED_LOGIN. With none kept, a guest counts as skipped (the
		// app opens without the log-in screen) and a restored user does not.
		loginSkipped = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("SKIPPED_LOGIN", null == user);
		if (loginSkipped) {
			bus.post(new LoginSkippedEvent());
		}
	}

	public void unregister() {
		bus.unregister(this);
		// Writes the current user back; a null user leaves the saved JSON as it is.
		saveUser(user);
	}

	public void setProfilePicUrl(String s) {
		user.profilePicUrl = s;
		saveUser(user);
	}

	public boolean isLoginSkipped() {
		return loginSkipped;
	}

	/**
	 * Only dialogs use this context; preferences and UserRegistrar use the context given to init.
	 */
	public void attachContext(Context context) {
		this.uiContext = context;
	}

	public void detachContext() {
		uiContext = null;
	}

}
