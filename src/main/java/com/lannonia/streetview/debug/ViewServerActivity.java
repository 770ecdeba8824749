package com.lannonia.streetview.debug;

import android.app.Activity;

/**
 * Base of the app's plain activities (see flurry/FlurryActivity).
 */
public class ViewServerActivity extends Activity {
}
