/*
 * Reads and writes the app's settings in SharedPreferences, with keys taken from string resources
 * and a default for each value that is missing. Each setter commits with apply, so the write
 * finishes in the background. Per-route start values use keys ending in the route id and carry a
 * save time from SystemClock.elapsedRealtime. getUserStart reports them only within an hour of
 * saving.
 */
package com.lannonia.streetview.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lannonia.streetview.R;

public class MyPreferences {
    SharedPreferences prefs;
    Context context;

    public MyPreferences(SharedPreferences prefs, Context context) {
        this.prefs = prefs;
        this.context = context;
    }

    public long getRouteId() {
        // Falls back to route 5 when no route has been chosen.
        return prefs.getLong(context.getString(R.string.route_id), 5);
    }

    public String getInputType() {
        // Treadmill is the default input type.
        return prefs.getString(context.getString(R.string.setting_input_type), context.getString(R.string.treadmill_input_type));
    }

    public Float getTreadmillSpeed() {
        // TreadmillDetector divides this value by 1000 as metres per second, whatever the key name
        // says.
        return prefs.getFloat(context.getString(R.string.setting_current_mph), 1.3411F);
    }

    public int getCurrentTab() {
        return prefs.getInt(context.getString(R.string.setting_current_tab), 0);
    }

    /**
     * Hard-coded to false, regardless of any stored setting.
     */
    public boolean isDebugMode() {
        return false;
    }

    /**
     * Missing values fall back to a fixed default target, zoom 14, and no tilt or bearing.
     */
    public CameraPosition getCameraPosition() {
        LatLng latLng = new LatLng(prefs.getFloat(context.getString(R.string.setting_map_latitude), 38.890137f),
                prefs.getFloat(context.getString(R.string.setting_map_longitude), -77.03571f));
        float bearing = prefs.getFloat(context.getString(R.string.setting_bearing), 0f);
        float tilt = prefs.getFloat(context.getString(R.string.setting_tilt), 0f);
        float zoom = prefs.getFloat(context.getString(R.string.setting_zoom), 14.0F);
        return new CameraPosition(latLng, zoom, tilt, bearing);
    }

    public Uri getRingtoneUri() {
        // The string "default", which is also the fallback, selects the system notification sound.
        // Any other stored string is parsed as a URI.
        String ringtone = prefs.getString(context.getString(R.string.ringtone_key), "default");
        if (ringtone.equals("default"))
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        else
            return Uri.parse(ringtone);
    }

    public void setRouteId(long id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(context.getString(R.string.route_id), id);
        editor.apply();
    }

    public void setInputType(String type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getString(R.string.setting_input_type), type);
        editor.apply();
    }

    public void setTreadmillSpeed(float speed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(context.getString(R.string.setting_current_mph), speed);
        editor.apply();
    }

    public void setCurrentTab(int tab) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getString(R.string.setting_current_tab), tab);
        editor.apply();
    }

    public void setCameraPosition(CameraPosition position) {
        SharedPreferences.Editor editor = prefs.edit();
        LatLng latLng = position.target;
        editor.putFloat(context.getString(R.string.setting_bearing), position.bearing);
        editor.putFloat(context.getString(R.string.setting_map_latitude), (float) latLng.latitude);
        editor.putFloat(context.getString(R.string.setting_map_longitude), (float) latLng.longitude);
        editor.putFloat(context.getString(R.string.setting_tilt), position.tilt);
        editor.putFloat(context.getString(R.string.setting_zoom), position.zoom);
        editor.apply();
    }

    /**
     * The save time comes from the clock since boot, which isUserStartExpired compares against.
     */
    public void saveUserStart(UserStartValues values, long routeId) {
        prefs.edit()
                .putLong(startTimeKey(routeId), values.startTime)
                .putFloat(startDistanceKey(routeId), values.startDistance)
                .putLong(saveTimeKey(routeId), SystemClock.elapsedRealtime())
                .apply();
    }

    public UserStartValues getUserStart(long routeId) {
        return isUserStartExpired(routeId) ? null : readUserStart(routeId);
    }

    private UserStartValues readUserStart(long routeId) {
        long time = prefs.getLong(startTimeKey(routeId), -1);
        float distance = prefs.getFloat(startDistanceKey(routeId), -1f);
        // A missing value reads as -1, and so does a stored -1, such as ModelService's unset
        // savedTime. Either one gives null.
        return distance == -1f || time == -1 ? null : new UserStartValues(time, distance);
    }

    private boolean isUserStartExpired(long routeId) {
        long saveTime = prefs.getLong(saveTimeKey(routeId), 0);
        long timePassed = SystemClock.elapsedRealtime() - saveTime;
        // For example, saved at 5,000,000 ms and read at 8,700,000 ms gives 3,700,000, which is
        // over 3,600,000 and so expired. After a reboot the clock restarts, the difference goes
        // negative, and the values are dropped. With no save time the default 0 makes the
        // difference the uptime.
        return (timePassed > 1000 * 60 * 60) || timePassed < 0;
    }

    private String saveTimeKey(long id) {
        return buildKey(R.string.setting_user_starts_save_time, id);
    }

    private String startDistanceKey(long routeId) {
        return buildKey(R.string.setting_user_start_distance, routeId);
    }

    private String startTimeKey(long routeId) {
        return buildKey(R.string.setting_user_start_time, routeId);
    }

    /**
     * For route 12 the key is the resource string with "12" appended, so each route keeps its own
     * values.
     */
    private String buildKey(int keyId, long routeId) {
        return context.getString(keyId) + routeId;
    }
}
