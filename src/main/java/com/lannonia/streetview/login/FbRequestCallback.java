/*
 * Completes Facebook login. A usable "me" result becomes a VWUser, which a new UserRegistrar
 * registers; otherwise the helper shows an error and resets its login state. Success and failure
 * both report through LoginHelper, and nothing is retried.
 */
package com.lannonia.streetview.login;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.lannonia.streetview.retrofit.dto.VWUser;

// Registers the Facebook user with the backend once the "me" request completes.
class FbRequestCallback implements Request.GraphUserCallback {

	final LoginHelper helper;
	/**
	 * Compared by reference with the active session, so only the exact same session object counts
	 * as current.
	 */
	Session session;

	FbRequestCallback(LoginHelper helper, Session session) {
		this.helper = helper;
		this.session = session;
	}

	/**
	 * Handles the result of the Facebook "me" request.
	 */
	@Override
	public void onCompleted(GraphUser user, Response rsp) {
		FacebookRequestError error = rsp.getError();
		// The active session may have changed while the request ran. A result for an older session
		// is treated as a failure.
		boolean isCurrentSession = session == Session.getActiveSession();
		// Any one of the three causes is enough to abandon the login; a stale session fails even
		// when a user was returned.
		if (null != error || !isCurrentSession || user == null) {
			// The log message lists each cause, while the user sees only the generic text because
			// displayMessage is null.
			String message = buildErrorMessage(user, error, isCurrentSession);
			helper.showLoginError(message, null);
			helper.resetLoginState();
		} else {
			VWUser vwUser = new VWUser();
			// Only the Facebook id and name are sent, with no email or password.
			vwUser.FacebookId = user.getId();
			vwUser.displayName = user.getName();
			// A fresh UserRegistrar is built for each completed login, using the helper's
			// appContext and the helper itself.
			new UserRegistrar(helper.appContext, helper).register(vwUser);
		}
	}

	/**
	 * Each cause appends its own text. For example, no error, a current session and a null user
	 * give "Failed to get facebook ID:  User returned is null", with two spaces.
	 */
	private String buildErrorMessage(GraphUser graphUser, FacebookRequestError error, boolean isCurrentSession) {
		return "Failed to get facebook ID: " +
				((null != error) ? error.getErrorMessage() : "") +
				((!isCurrentSession) ? " Not active session" : "") +
				((null == graphUser) ? " User returned is null" : "");
	}
}
