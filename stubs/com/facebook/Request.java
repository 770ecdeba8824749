// Stand-in for the Facebook Android SDK 3.x com.facebook.Request, which no registry serves.
// Requests are answered locally from the session they are made with, never over a network:
// without an open session they answer with an error; "me" gives the session's user, "me/friends"
// its friends, and a POST (which needs the publish_actions permission) a new object id.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private static final AtomicLong lastObjectId = new AtomicLong(System.currentTimeMillis());

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * parameters is not kept, so they never reach the answer, unlike the SDK, which sends them
     * with the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.result, response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((List<GraphUser>) response.result, response);
            }
        });
    }

    /**
     * Answers on the main thread once the caller's current work is done.
     */
    public void executeAsync() {
        executeBatchAsync(this);
    }

    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    // Each answer comes from the request's session on this device, with no network
                    // call, unlike the SDK's Graph requests.
                    Response response = request.answer();
                    if (request.callback != null) {
                        request.callback.onCompleted(response);
                    }
                }
            }
        });
    }

    /**
     * An id for a post made through the stand-in.
     */
    private static String newObjectId() {
        return String.valueOf(lastObjectId.incrementAndGet());
    }

    private Response answer() {
        if (session == null || !session.isOpened()) {
            return error(FacebookRequestError.Category.AUTHENTICATION, "No open Facebook session");
        }
        if (httpMethod == HttpMethod.POST) {
            if (!session.getPermissions().contains("publish_actions")) {
                return error(FacebookRequestError.Category.PERMISSION, "Posting to " + graphPath + " needs publish_actions");
            }
            // A POST answers with the bare id string, where the SDK answers with a Graph object
            // holding the new id.
            return new Response(newObjectId(), null);
        }
        if ("me".equals(graphPath)) {
            return new Response(session.user, null);
        }
        if ("me/friends".equals(graphPath)) {
            return new Response(new ArrayList<GraphUser>(session.friends), null);
        }
        return error(FacebookRequestError.Category.BAD_REQUEST, "Unknown path " + graphPath);
    }

    private static Response error(FacebookRequestError.Category category, String message) {
        return new Response(null, new FacebookRequestError(category, message));
    }
}
