package com.lannonia.streetview.login;

import retrofit.RetrofitError;

/**
 * After each sync, exactly one of these is called: onError if the request fails, onSyncComplete
 * otherwise.
 */
public interface UserStatsSyncerCallback {
    /**
     * Received error callback from network call during stat syncing
     */
    void onError(RetrofitError error);

    /**
     * Finished syncing stats
     */
    void onSyncComplete();
}
