package com.lannonia.streetview.debug;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's fragment activities (see flurry/FlurryFragmentActivity).
 */
public class ViewServerFragmentActivity extends SherlockFragmentActivity {
}
