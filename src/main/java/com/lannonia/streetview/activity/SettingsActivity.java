/*
 * Builds its screen from R.xml.settings; values chosen there are stored in the app's default
 * shared preferences, which other code reads.
 */
package com.lannonia.streetview.activity;

import android.os.Bundle;

import com.lannonia.streetview.R;
import com.lannonia.streetview.flurry.FlurryPreferencesActivity;

/**
 * The settings screen: input type, picture quality and notification sound. ModelService follows
 * a changed input type.
 */
public class SettingsActivity extends FlurryPreferencesActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
