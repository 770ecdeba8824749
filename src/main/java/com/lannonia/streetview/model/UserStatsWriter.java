/*
 * Records one walk's stats through UserStatDataAccess. startSession inserts a row and keeps its
 * Uri, distance, time and map-point callbacks update that row, and endSession writes final values,
 * uploads and clears the Uri. Each write checks statUri, so callbacks before startSession or after
 * endSession are ignored. Distance and time writes are throttled, and a WalkSessionEvent received
 * over the Otto bus between register and unregister decides whether distance writes also upload.
 */
package com.lannonia.streetview.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.lannonia.streetview.events.UserPositionEvent;
import com.lannonia.streetview.events.WalkSessionEvent;
import com.lannonia.streetview.gae.PostDataOnline;
import com.lannonia.streetview.otto.BusProvider;

public class UserStatsWriter implements DistanceListener, MapPointNotifier.MapPointListener, UserPositionNotifier.UserPositionListener, UserTimeDetector.UserTimeListener {

    private UserStatDataAccess dataAccess;
    private Uri statUri;

    private float lastDistance = 0;
    private float lastTime = 0;

    private Context context;
    private boolean multiUserSession = false;

    public UserStatsWriter(UserStatDataAccess dataAccess, Context context) {
        this.dataAccess = dataAccess;
        this.context = context;
    }

    public void register() {
        BusProvider.getBus().register(this);
    }

    public void unregister() {
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onWalkSessionEvent(WalkSessionEvent sessionEvent) {
        // A session with more than one user counts as multi-user.
        if (sessionEvent.session.users.size() > 1) {
            multiUserSession = true;
        } else {
            multiUserSession = false;
        }
    }

    public void startSession(long routeId, float startDistance, long startTime, String inputType) {

        this.statUri = dataAccess.insertStat(routeId, startDistance, startTime, inputType);
        // The throttles count from this session's start, not from an earlier walk's values.
        lastDistance = startDistance;
        lastTime = startTime;
    }

    @Override
    public void onDistanceChanged(float distance) {
        if (statUri !=null) {

            // Writes only when distance has grown by more than 20 since the last write: with 100
            // stored, 115 is skipped and 121 is written and becomes the new base.
            if (distance - lastDistance > 20) {
                Log.d(this.getClass().getName(), "Writing distance to database");
                dataAccess.updateEndDelta(statUri, distance);
                lastDistance = distance;

                if (multiUserSession) {
                    // Each upload builds a new PostDataOnline.
                    PostDataOnline postDataOnline = new PostDataOnline(context);
                    postDataOnline.uploadStats();
                }
            }
        }
    }

    @Override
    public void onUserTimeChanged(long userTime) {
        if (statUri != null) {
            // userTime counts milliseconds, so this writes at most about once per 10 seconds of
            // walk time.
            if (userTime - lastTime > 10000) {
                Log.d(this.getClass().getName(), "Writing user time to database");
                dataAccess.updateUserEndTime(statUri, userTime);
                lastTime = userTime;
            }
        }
    }

    @Override
    public void onMapPointReached(MapPoint point, int index) {
        // Point types are matched against string resources, so a type matching neither leaves the
        // stat unchanged.
        if (point.getType().equals(context.getString(R.string.type_checkpoint))) {
            writeCheckpoint();
        } else if (point.getType().equals(context.getString(R.string.type_panopoint))) {
            writePanorama();
        }
    }

    private void writeCheckpoint() {
        if (statUri != null) {
            // The two counts are passed as checkpoint then panorama, so this adds one checkpoint
            // and writePanorama adds one panorama.
            dataAccess.addCheckpoints(statUri, 1, 0);
        }
    }

    private void writePanorama() {
        if (statUri != null) {
            dataAccess.addCheckpoints(statUri, 0, 1);
        }
    }

    @Override
    public void onUserPositionChanged(UserPositionEvent position) {
    }

    /**
     * Marks the row finished but keeps the Uri, so later updates still reach that row.
     */
    public void finishStat() {
        if (statUri != null) {
            dataAccess.markFinished(statUri);
        }
    }

    /**
     * Final values are written without the throttles, and the upload runs whether or not the
     * session is multi-user.
     */
    public void endSession(long userTime, float distance) {
        if (statUri != null) {
            dataAccess.updateUserEndTime(statUri, userTime);
            dataAccess.updateEndDelta(statUri, distance);

            PostDataOnline postDataOnline = new PostDataOnline(context);
            postDataOnline.uploadStats();
        }
        // Runs even when no session was open, leaving statUri null either way.
        clearStat();
    }

    private void clearStat() {
        statUri = null;
    }
}
