package com.lannonia.streetview.login;

import com.lannonia.streetview.retrofit.dto.VWUser;

import retrofit.RetrofitError;

/**
 * On success the calls come in order: onRegistrationDone, then onRegistered after the stats sync.
 * onError can come from either network call.
 */
public interface UserRegistrarCallback {
    /**
     * Finished registering the user and syncing the stats
     */
    void onRegistered(VWUser user);

    /**
     * Received error callback from network call during registration
     */
    void onError(RetrofitError error);

    /**
     * The server accepted the registration
     */
    void onRegistrationDone();
}
