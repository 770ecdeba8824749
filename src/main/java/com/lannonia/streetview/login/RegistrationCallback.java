/*
 * Finishes user registration on the app side. On success it reads the server's response headers to
 * store the user id, the temp-password flags and the auth token, then notifies the registrar's
 * callback and starts migration and stats sync. On failure it only passes the error on. All shared
 * state lives on UserRegistrar: its context, callback, pendingUser and serverUser.
 */
package com.lannonia.streetview.login;

import android.preference.PreferenceManager;
import android.util.Log;

import com.lannonia.streetview.R;
import com.lannonia.streetview.application.MyApplication;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Handles the create-user response. A failure goes straight to the registrar's callback.
 */
class RegistrationCallback implements Callback<VWUser> {
    /**
     * Provides the context, the callback and the pendingUser and serverUser fields that the steps
     * below read and write.
     */
    final UserRegistrar registrar;

    RegistrationCallback(final UserRegistrar registrar) {
        super();
        this.registrar = registrar;
    }

    @Override
    public void success(final VWUser vwUser, final Response response) {
        this.handleRegistration(vwUser, response);
    }

    @Override
    public void failure(final RetrofitError retrofitError) {
        // A failure skips every storing step, and onRegistrationDone is not called.
        this.registrar.callback.onError(retrofitError);
    }

    /**
     * Order matters. storeUserId sets serverUser, which saveResetPasswordFlags and syncStats read.
     * onRegistrationDone fires before migration, and onRegistered fires only after the sync.
     */
    private void handleRegistration(final VWUser vwUser, final Response response) {
        Log.i(this.getClass().getName(), "User successfully registered.");
        // If no user header arrives, nothing is set here, and the later steps see whatever
        // serverUser held before.
        this.storeUserId(vwUser, response);
        this.checkTempPassword(response);
        this.storeToken(response);
        this.registrar.callback.onRegistrationDone();
        this.registrar.migrateData(vwUser);
        this.registrar.syncStats();
    }

    private void storeToken(final Response response) {
        // When the header is absent nothing is written, so both the stored token and
        // MyApplication.authToken keep their previous values.
        final String headerValue = Util.getHeaderValue(response, "token");
        if (headerValue != null) {
            PreferenceManager.getDefaultSharedPreferences(this.registrar.context).edit().putString(this.registrar.context.getString(R.string.setting_token), headerValue).apply();
            // The token is kept both in preferences and in MyApplication.authToken.
            MyApplication.authToken = headerValue;
        }
    }

    private void checkTempPassword(final Response response) {
        // For example, "TRUE" sets the flags, while "1" or "yes" does not.
        final String headerValue = Util.getHeaderValue(response, "tempPassword");
        // Only a header value of "true", in any case, sets the flags. Boolean.valueOf treats any
        // other value as false.
        if (headerValue != null && Boolean.valueOf(headerValue)) {
            this.saveResetPasswordFlags();
        }
    }

    /**
     * apply writes to disk in the background, but the new values are visible to readers of the
     * same preferences at once.
     */
    private void saveResetPasswordFlags() {
        // Stores the password sent at registration under the temp password key, together with the
        // email, for the later reset.
        PreferenceManager.getDefaultSharedPreferences(this.registrar.context).edit().putBoolean(this.registrar.context.getString(R.string.setting_reset_password), true).putString(this.registrar.context.getString(R.string.setting_email), this.registrar.serverUser.email).putString(this.registrar.context.getString(R.string.setting_temp_password), this.registrar.pendingUser.password).apply();
    }

    /**
     * The response body object itself is changed in place to carry the id before it becomes the
     * registrar's serverUser.
     */
    private void storeUserId(final VWUser vwUser, final Response response) {
        for (final Header header : response.getHeaders()) {
            // Header names are compared ignoring case, and the first match wins.
            if (Util.equalsIgnoreCaseNullSafe(header.getName(), "user")) {
                // Long.valueOf throws NumberFormatException if the value is not numeric.
                vwUser.user = Long.valueOf(header.getValue());
                // For example, a header "User: 42" sets vwUser.user to 42, and that same object
                // becomes serverUser.
                this.registrar.setServerUser(vwUser);
                break;
            }
        }
    }
}
