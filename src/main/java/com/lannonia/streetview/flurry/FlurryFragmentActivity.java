package com.lannonia.streetview.flurry;

import android.annotation.SuppressLint;

import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;
import com.lannonia.streetview.debug.ViewServerFragmentActivity;

/**
 * A FragmentActivity subclass that starts and stops the Flurry session
 * together with the activity.
 */
@SuppressLint("Registered")
public class FlurryFragmentActivity extends ViewServerFragmentActivity {

    /**
     * Widened to public here. Java allows an override to widen access, but not to narrow it.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart() and passes this activity and the flurry_api_key string
        // resource.
        FlurryAgent.onStartSession(this,
                                 this.getString(R.string.flurry_api_key));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after super.onStop(). It pairs with the call in onStart for the same activity.
        FlurryAgent.onEndSession(this);
    }

}
