package com.lannonia.streetview.flurry;

import android.annotation.SuppressLint;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;

/**
 * A PreferenceActivity subclass that starts and stops the Flurry session
 * together with the activity.
 */
@SuppressLint("Registered")
public class FlurryPreferencesActivity extends SherlockPreferenceActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart() and passes this activity and the flurry_api_key string
        // resource.
        FlurryAgent.onStartSession(this,
                      this.getString(R.string.flurry_api_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after super.onStop(). It pairs with the call in onStart for the same activity.
        FlurryAgent.onEndSession(this);
    }

}
