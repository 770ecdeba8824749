/*
 * Finishes the password reset that ResetPasswordFragment sends. Both outcomes end in the same
 * clean-up, and only failure shows an error first. Success shows no message of its own; the
 * cleared preferences and the bus event are its only signal.
 */
package com.lannonia.streetview.login;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lannonia.streetview.R;
import com.lannonia.streetview.events.ResetPasswordEvent;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.util.HttpError;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Result handler for the reset call. Success and failure both end in finishReset.
 */
class ResetPasswordCallback implements Callback<Void>
{
    /**
     * All UI and preference access goes through this fragment, so each step depends on it still
     * being attached.
     */
    final ResetPasswordFragment fragment;
    
    ResetPasswordCallback(final ResetPasswordFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void success(final Void result, final Response response) {
        this.finishReset();
    }
    
    @Override
    public void failure(final RetrofitError error) {
        new HttpError(error);
        // Failure still runs finishReset, so the reset flag and temp password are cleared whether
        // or not the server accepted the new password.
        this.fragment.showError("Server Error: Password not reset. You will have to request temp password again if you log out.");
        this.finishReset();
    }
    
    private void finishReset() {
        // Without an activity the preferences cannot be reached. In that case the flag, the temp
        // password and the event all stay untouched, and the dialog's window went with the
        // activity, so it is not dismissed again.
        if (this.fragment.getActivity() != null) {
            // resetPassword sets progressDialog before the call is made, so it is non-null here.
            this.fragment.progressDialog.dismiss();
            // Clear the reset flag and the temporary password.
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity());
            // The temp password is overwritten with an empty string rather than removed, so its
            // key stays in the preferences.
            defaultSharedPreferences.edit().putBoolean(this.fragment.getString(R.string.setting_reset_password), false).putString(this.fragment.getString(R.string.setting_temp_password), "").apply();
            // Posted only after the preference edit is applied, so listeners see the reset flag
            // already cleared.
            BusProvider.getBus().post(new ResetPasswordEvent());
        }
    }
}
