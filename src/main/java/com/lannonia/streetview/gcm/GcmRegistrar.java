/*
 * Makes sure the device has a GCM registration id that matches the current app version. register()
 * looks up the id in default SharedPreferences. If none is stored, or it was saved under a
 * different versionCode, it starts RegistrationIdTask with this registrar.
 * sendRegistrationToServer and storeRegistrationId are package-private and are not called within
 * this class; sendRegistrationToServer posts the id with userId and hands the outcome to
 * DeviceRegistrationCallback.
 */
package com.lannonia.streetview.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lannonia.streetview.retrofit.apis.RegisterAndroidDeviceAPI;
import com.lannonia.streetview.retrofit.dto.DeviceID;
import com.lannonia.streetview.util.Util;

public class GcmRegistrar {

    Context context;
    Long userId;

    /**
     * Static, so all registrars share it, and each register() call replaces it.
     */
    static GoogleCloudMessaging gcm;

    public GcmRegistrar(Context context, Long userId) {
        this.context = context;
        this.userId = userId;
    }

    public void register() {
        gcm = GoogleCloudMessaging.getInstance(context);
        String regId = getRegistrationId();
        if (regId.isEmpty()) {
            // Runs only when no valid id is stored; otherwise register does nothing, not even
            // resend the id to the server.
            new RegistrationIdTask(this).execute((Void) null, null, null);
        }
    }

    final void sendRegistrationToServer(String regId) {
        RegisterAndroidDeviceAPI api = Util.createApiService(RegisterAndroidDeviceAPI.class, true);
        // The id is also handed to the callback, so the callback's code can use it once the server
        // replies.
        api.registerDevice(new DeviceID(regId, userId), new DeviceRegistrationCallback(this, regId));
    }

    final void storeRegistrationId(String regId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = getAppVersion();
        Log.i(getClass().getName(), "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        // Saving the version next to the id lets getRegistrationId notice an app upgrade.
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    // A stored id is only valid for the app version it was registered with
    private String getRegistrationId() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(getClass().getName(), "Registration not found.");
            return "";
        }
        // A missing version reads as Integer.MIN_VALUE and so counts as a mismatch. For example,
        // an id stored under version 3 and read under version 4 returns "", and register fetches a
        // new one.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            Log.i(getClass().getName(), "App version changed.");
            return "";
        }
        return registrationId;
    }

    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so a failure is rethrown
            // unchecked instead of being handled.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
