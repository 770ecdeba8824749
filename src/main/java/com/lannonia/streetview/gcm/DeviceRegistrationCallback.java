/*
 * Handles the backend's reply to a device registration request. Success logs and persists the id
 * captured at construction through the registrar, and failure only logs, leaving nothing stored.
 */
package com.lannonia.streetview.gcm;

import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Server reply to the device registration. regId is captured at construction so it can be stored
 * on success.
 */
class DeviceRegistrationCallback implements Callback<Void> {
    /**
     * The registrar owns storage of the id; this callback never stores anything itself.
     */
    final GcmRegistrar registrar;
    final String regId;

    DeviceRegistrationCallback(GcmRegistrar gcmRegistrar, String regId) {
        super();
        registrar = gcmRegistrar;
        this.regId = regId;
    }

    public void onRegistered(Void result, Response response) {
        Log.i(getClass().getName(), "Device registered succesfully");
        // This is the only place an id is stored. After a failure, the next register call fetches
        // and sends again.
        registrar.storeRegistrationId(regId);
    }

    public void failure(RetrofitError error) {
        Log.e(getClass().getName(), "Failure to register device with error: " + error.getMessage());
    }

    @Override
    public void success(Void result, Response response) {
        // Retrofit's success entry point only forwards, so the storing step lives in onRegistered
        // alone.
        onRegistered(result, response);
    }
}
