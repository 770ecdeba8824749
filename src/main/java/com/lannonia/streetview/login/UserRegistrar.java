/*
 * Registers a user with the server and then prepares the local stats for that user. register
 * builds a RestAdapter whose request interceptor receives this registrar and the user, then sends
 * createUser with a RegistrationCallback. setServerUser, migrateData and syncStats are
 * package-level steps open to that callback. syncStats starts a UserStatsSyncer with this object
 * as its callback, so onSyncComplete and onError pass the outcome to the UserRegistrarCallback.
 * serverUser must be set before syncStats, because both the syncer and onRegistered read it.
 */
package com.lannonia.streetview.login;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lannonia.streetview.R;
import com.lannonia.streetview.contentprovider.DatabaseConstants;
import com.lannonia.streetview.gae.PostDataOnline;
import com.lannonia.streetview.retrofit.apis.UserAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class UserRegistrar implements UserStatsSyncerCallback {

    Context context;
    UserRegistrarCallback callback;
    VWUser serverUser;
    VWUser pendingUser;
    private Callback<VWUser> registerCallback = new RegistrationCallback(this);

    public UserRegistrar(Context context, UserRegistrarCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void register(VWUser user) {
        // The submitted user is stored before the request is sent.
        pendingUser = user;

        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Util.host("https://service.example"))
                .setRequestInterceptor(new FacebookTokenInterceptor(this, user))
                .build();
        UserAPI userAPI = adapter.create(UserAPI.class);
        userAPI.createUser(user, registerCallback);

    }

    final void setServerUser(VWUser serverUser) {
        this.serverUser = serverUser;
    }

    final void migrateData(VWUser user) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // On the first registration on this device, local stats are tagged with the user, to be
        // uploaded once the user is logged in (onSyncComplete). On later registrations local stats
        // are deleted instead.
        if (!settings.getBoolean(context.getString(R.string.setting_migrated_data), false)) {
            saveUserLocally(user);
            settings.edit().putBoolean(context.getString(R.string.setting_migrated_data), true).apply();
        } else {
            deleteLocalData();
        }
    }

    final void syncStats() {
        // Writing 0 first makes the syncer request stats from time 0, which is the user's whole
        // history rather than only stats newer than the last download.
        clearLastDownloadTime();
        new UserStatsSyncer(context, this).sync(serverUser);
    }


    @Override
    public void onSyncComplete() {
        callback.onRegistered(serverUser);
        new PostDataOnline(context).uploadStats();
    }

    @Override
    public void onError(RetrofitError error) {
        callback.onError(error);
    }

    private void clearLastDownloadTime() {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSettings.edit().putLong("lastDownloadTime", 0L).apply();
    }

    private void saveUserLocally(VWUser user) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();

        // Value 0 keeps these rows apart from downloaded stats, which UserStatsSyncer writes with
        // 1.
        contentValues.put(context.getString(R.string.synched_with_server), 0);
        contentValues.put(context.getString(R.string.user), user.user);

        // With a null selection the update hits every row, so every existing local stat gets this
        // user.
        contentResolver.update(
                DatabaseConstants.DataEntry.userStatDataUri, contentValues, null, null);
    }

    private void deleteLocalData() {
        ContentResolver resolver = context.getContentResolver();
        // With a null selection every local stat row is deleted.
        resolver.delete(DatabaseConstants.DataEntry.userStatDataUri, null, null);
    }
}
