/*
 * Keeps a static reference to the running application, sets up LoginHelper with this context and
 * registers it at start, loads the saved auth token from default preferences into a shared static
 * field, and unregisters LoginHelper on terminate.
 */
package com.lannonia.streetview.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lannonia.streetview.R;
import com.lannonia.streetview.login.LoginHelper;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class MyApplication extends Application{

	private static MyApplication instance;

    public MyApplication() {
        instance = this;
    }

    public static String authToken = "";

	@Override
	public void onCreate() {
		super.onCreate();
		LoginHelper.getInstance();
		LoginHelper.init(this);
		LoginHelper.getInstance().register();

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Leaves the token empty when nothing is stored under that key.
        authToken = mSharedPreferences.getString(getString(R.string.setting_token),"");
	}

    @Override
    public void onTerminate() {
        super.onTerminate();
        LoginHelper.getInstance().unregister();
    }

}
