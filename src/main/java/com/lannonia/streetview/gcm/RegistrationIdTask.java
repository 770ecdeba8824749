/*
 * doInBackground and onPostExecute only delegate, to fetchRegId and onRegistrationIdReceived, so
 * the network step and the hand-off to the registrar can be read on their own. The task shares the
 * static GcmRegistrar.gcm instance with the registrar and lazily creates it from the registrar's
 * context.
 */
package com.lannonia.streetview.gcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets a GCM registration id off the UI thread, then hands it to the registrar on the UI thread.
 */
class RegistrationIdTask extends AsyncTask<Void, Void, String> {
    final GcmRegistrar registrar;

    RegistrationIdTask(GcmRegistrar gcmRegistrar) {
        super();
        registrar = gcmRegistrar;
    }

    /**
     * Returns "" when register throws an IOException. onPostExecute sends only a real id on.
     */
    protected String fetchRegId(Void... params) {
        String regId = "";
        try {
            // gcm is static and may be unset if register was not called first.
            if (GcmRegistrar.gcm == null)
                GcmRegistrar.gcm = GoogleCloudMessaging.getInstance(registrar.context);
            // register blocks on the network, which is why it runs in doInBackground and never on
            // the UI thread.
            regId = GcmRegistrar.gcm.register("YOUR_GCM_SENDER_ID");
        } catch (IOException e) {
            Log.e(getClass().getName(), "Error obtaining device regid from Google Cloud Messaging");
        }
        return regId;
    }

    protected void onRegistrationIdReceived(String regId) {
        // With no id (the error above), nothing is sent or stored; the next register asks again.
        if (!regId.isEmpty()) {
            // sendRegistrationToServer runs in onPostExecute, so the request starts on the UI
            // thread.
            registrar.sendRegistrationToServer(regId);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchRegId(params);
    }

    @Override
    protected void onPostExecute(String regId) {
        onRegistrationIdReceived(regId);
    }
}
