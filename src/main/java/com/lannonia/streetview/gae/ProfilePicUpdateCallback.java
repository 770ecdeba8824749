/*
 * Retrofit calls success, which forwards to onUploadSuccess, or failure. The shared state is
 * task.prefs, where a boolean keyed by the photo path marks an upload as pending. Only success
 * writes it, setting it to false with apply, which changes the in-memory value at once and writes
 * to disk asynchronously.
 */
package com.lannonia.streetview.gae;

import android.util.Log;

import com.lannonia.streetview.events.ProfilePicUploadedEvent;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.util.CameraPhotoUtil;
import com.lannonia.streetview.util.HttpError;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the reply to the user update sent by StorageAsyncTask.updateUserProfilePic.
 */
class ProfilePicUpdateCallback implements Callback<Void> {
    final StorageAsyncTask task;

    ProfilePicUpdateCallback(StorageAsyncTask storageAsyncTask) {
        super();
        task = storageAsyncTask;
    }

    /**
     * Clears the pending-upload flag, keyed by the photo path, before posting the event. Anything
     * reacting to ProfilePicUploadedEvent therefore already sees it cleared.
     */
    public void onUploadSuccess(Void result, Response response) {
        Log.i("", "user uploaded success!");
        // The key is whatever getPhotoToUploadPath returns when the reply arrives, not the path
        // when the upload started.
        task.prefs.edit().putBoolean(CameraPhotoUtil.getPhotoToUploadPath(), false).apply();
        BusProvider.getBus().post(new ProfilePicUploadedEvent());
    }

    /**
     * Only logs, so the pending-upload flag stays set.
     */
    public void failure(RetrofitError error) {
        HttpError httpError = new HttpError(error);
        // Logged with an empty tag, like the success line.
        Log.e("", "Error calling user API (PUT): " + httpError.getMessage());
    }

    @Override
    public void success(Void result, Response response) {
        onUploadSuccess(result, response);
    }
}
