// Stand-in for the Facebook Android SDK 3.x com.facebook.Session, which no registry serves.
// There is no Facebook sign-in here: the active session stays closed unless a test opens one
// with openActiveSessionForTest, which tells the callbacks added to the active session, as an
// opening session does. Nothing talks to a network.
package com.facebook;

import android.app.Activity;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {

    private static Session activeSession = new Session(null, null, new GraphUser[0]);

    /** Null while the session is closed. */
    private final String accessToken;
    final GraphUser user;
    final List<GraphUser> friends;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private Session(String accessToken, GraphUser user, GraphUser[] friends) {
        this.accessToken = accessToken;
        this.user = user;
        this.friends = Arrays.asList(friends);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * For tests: makes an open session for the given user, with the given friends, the active one.
     */
    public static Session openActiveSessionForTest(String accessToken, GraphUser user, GraphUser... friends) {
        Session session = new Session(accessToken, user, friends);
        session.callbacks.addAll(activeSession.callbacks);
        activeSession = session;
        for (StatusCallback callback : new ArrayList<StatusCallback>(session.callbacks)) {
            callback.call(session, SessionState.OPENED, null);
        }
        return activeSession;
    }

    /**
     * For tests: makes a closed session the active one again.
     */
    public static void closeActiveSessionForTest() {
        activeSession = new Session(null, null, new GraphUser[0]);
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    /**
     * An open session's user grants what is asked; a closed session has no user to ask.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // Permissions are granted at once, with no dialog and no status callback, unlike the SDK,
        // which asks the user and tells the callbacks of the token update.
        if (isOpened()) {
            for (String permission : request.permissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
    }

    public static class NewPermissionsRequest {

        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }
    }
}
