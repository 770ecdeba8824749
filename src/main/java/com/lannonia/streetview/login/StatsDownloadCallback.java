/*
 * Receives the result of the user-stats download for the UserStatsSyncer it was built with. The
 * syncer supplies the download-time parsing, the storing, the context and the callback. A failed
 * request goes straight to onError. A successful one runs handleResponse, which stores the stats
 * and records the time under "lastDownloadTime" in the default shared preferences.
 */
package com.lannonia.streetview.login;

import android.preference.PreferenceManager;
import android.util.Log;

import com.lannonia.streetview.retrofit.dto.UserStat;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class StatsDownloadCallback implements Callback<List<UserStat>> {
    final UserStatsSyncer syncer;

    StatsDownloadCallback(final UserStatsSyncer syncer) {
        super();
        this.syncer = syncer;
    }

    @Override
    public void success(final List<UserStat> list, final Response response) {
        this.handleResponse(list, response);
    }

    @Override
    public void failure(final RetrofitError retrofitError) {
        this.syncer.callback.onError(retrofitError);
    }

    /**
     * Without a download time, nothing is stored and lastDownloadTime is not advanced, but
     * onSyncComplete still fires. With one, the time advances even if the list is empty.
     */
    private void handleResponse(final List<UserStat> list, final Response response) {
        Log.w(this.getClass().getName(), "Received " + list.size() + " userStats");
        final long downloadTime = this.syncer.parseDownloadTime(response);
        if (downloadTime != -1L) {
            if (!list.isEmpty()) {
                this.syncer.storeStats(list);
            }
            // remember the download time for the next call
            PreferenceManager.getDefaultSharedPreferences(this.syncer.context).edit().putLong("lastDownloadTime", downloadTime).apply();
        }
        // apply() writes the preference to disk in the background, so onSyncComplete can fire
        // before the new time is on disk.
        this.syncer.callback.onSyncComplete();
    }
}
