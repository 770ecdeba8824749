/*
 * Each load chains server requests: the friendships list, then the current user, then one invites
 * lookup for each friend outside the user's session on the selected route. The plain friends list
 * is posted as soon as it arrives and kept for late subscribers through the producer. The sorted
 * friends and a session summary are posted only when the last invite answer is in. The load's
 * start time from elapsedRealtime travels through every callback, and OnUserResponse counts
 * outstanding invite answers so the final post waits for all of them. Every failure is reported
 * through HttpError and ends that step.
 */
package com.lannonia.streetview.friends;

import android.os.SystemClock;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.events.FilteredFriendsEvent;
import com.lannonia.streetview.events.ForceSyncEvent;
import com.lannonia.streetview.events.FriendsEvent;
import com.lannonia.streetview.events.LeaveGroupEvent;
import com.lannonia.streetview.events.LoginEvent;
import com.lannonia.streetview.events.ServiceBoundEvent;
import com.lannonia.streetview.events.WalkSelectedEvent;
import com.lannonia.streetview.events.WalkSessionEvent;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.apis.FriendshipsAPI;
import com.lannonia.streetview.retrofit.apis.UserAPI;
import com.lannonia.streetview.retrofit.apis.WalkSessionInvitesAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.retrofit.dto.WalkSession;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads the logged-in user's friends and walk session from the server and hands them on: the
 * friends to the feed (FriendsEvent), the friends sorted by the selected walk to the walk mates
 * list and the map (FilteredFriendsEvent) and the user's walk session to the stats writer
 * (WalkSessionEvent). Loads again on log-in, binding, a walk selected, a group left and
 * ForceSyncEvent.
 */
public class FriendsLoader {

    /**
     * Source of the bound model service, whose route id decides which walk the friends are sorted
     * by.
     */
    private MainActivity activity;

    /** The last friends loaded, handed to subscribers that register later; null while loading. */
    private FriendsEvent friendsEvent;

    public FriendsLoader(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Registering makes the producer and subscribe methods live; the first load then starts at
     * once instead of waiting for an event.
     */
    public void register() {
        BusProvider.getBus().register(this);
        load();
    }

    /**
     * Only stops events reaching this loader; requests already sent still complete and still post
     * to the bus.
     */
    public void unregister() {
        BusProvider.getBus().unregister(this);
    }

    /**
     * Otto calls this when a FriendsEvent subscriber registers; a null return, before the first
     * answer or after a login change, delivers nothing.
     */
    @Produce
    public FriendsEvent produceFriendsEvent() {
        return friendsEvent;
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Another user's friends must not be handed on.
        friendsEvent = null;
        load();
    }

    /**
     * The walk-mates half of a load needs the model service's route id, so binding is when a full
     * load can first succeed.
     */
    @Subscribe
    public void onServiceBoundEvent(ServiceBoundEvent event) {
        load();
    }

    /**
     * A new walk changes which friends count as matched, so the sorting is redone from fresh data.
     */
    @Subscribe
    public void onWalkSelectedEvent(WalkSelectedEvent event) {
        load();
    }

    /**
     * Leaving a group changes the user's session, so the matched and invited sets must be
     * recomputed.
     */
    @Subscribe
    public void onLeaveGroupEvent(LeaveGroupEvent event) {
        load();
    }

    @Subscribe
    public void onForceSyncEvent(ForceSyncEvent event) {
        load();
    }

    /**
     * The load's start time goes with its FilteredFriendsEvent, so the walk mates list can drop a
     * load that started before its own last change.
     */
    private void load() {
        // Nothing is requested while logged out, so after a logout friendsEvent stays null and
        // nothing is posted.
        if (LoginHelper.getInstance().isLoggedIn()) {
            FriendshipsAPI api = Util.createApiService(FriendshipsAPI.class, false);
            // The time is taken when the request is sent, not when it answers, so a slow load
            // still carries its earlier start.
            api.getFriendships(LoginHelper.getInstance().getUser().user, new OnFriendsResponse(SystemClock.elapsedRealtime()));
        }
    }

    /**
     * First step of a load: publishes the raw friends list, then asks for the current user to work
     * out sessions.
     */
    class OnFriendsResponse implements Callback<List<VWUser>> {

        /**
         * Start time of this load, passed on unchanged to OnUserResponse.
         */
        private long time;

        OnFriendsResponse(long time) {
            this.time = time;
        }

        @Override
        public void success(List<VWUser> friends, Response response) {
            // Replaced rather than updated, so the producer always hands out the newest list.
            friendsEvent = new FriendsEvent();
            friendsEvent.friends = friends;
            // Posted before the walk-mates step so the feed does not wait on the further requests.
            BusProvider.getBus().post(friendsEvent);
            // The walk mates need the selected walk, which the bound service holds.
            if (activity.getModelService() != null) {
                // A fresh user record is fetched; its routes and walkSessions lists are what
                // sessionOnRoute reads.
                UserAPI api = Util.createApiService(UserAPI.class, false);
                // The route id is read now, so a walk selected later starts its own load instead
                // of changing this one.
                api.getUser(LoginHelper.getInstance().getUser().user,
                        new OnUserResponse(friends, activity.getModelService().getRouteId(), time));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A failed friendships request ends the load with no filtered or session event, and
            // friendsEvent keeps its previous list or stays null.
            new HttpError(error);
        }
    }

    /**
     * Finds the user's walk session on the route, then the friends invited to it and not yet in
     * it, one request for each friend outside the session.
     */
    class OnUserResponse implements Callback<VWUser> {

        private List<VWUser> friends;
        private long routeId;
        private long time;
        /**
         * -1 means the user has no session on this route, and the posted events carry it as such.
         */
        private long sessionId = -1;
        /**
         * Invite requests still unanswered; postFriends runs when this returns to zero.
         */
        private int pendingAnswers;
        /**
         * Ids of friends whose invite lists show them invited to the user's session.
         */
        private Set<Long> invitedIds = new HashSet<Long>();

        OnUserResponse(List<VWUser> friends, long routeId, long time) {
            this.friends = friends;
            this.routeId = routeId;
            this.time = time;
        }

        @Override
        public void success(VWUser user, Response response) {
            sessionId = sessionOnRoute(user);
            // Without a session there is nothing to be invited to, so no invite requests are sent.
            if (sessionId != -1) {
                WalkSessionInvitesAPI api = Util.createApiService(WalkSessionInvitesAPI.class, false);
                for (VWUser friend : friends) {
                    // Friends already in the session are skipped; each other friend costs one
                    // request, counted before it is sent.
                    if (sessionOnRoute(friend) != sessionId) {
                        pendingAnswers++;
                        api.getWalkSessionInvites(friend.user, String.valueOf(routeId), new OnInvitesResponse(this, friend));
                    }
                }
            }
            // Reached with zero when there is no session or every friend is already in it, so the
            // result is posted at once. Example: three friends, two in the session, send one
            // request and leave pendingAnswers at 1, so onInvites posts instead.
            if (pendingAnswers == 0) {
                postFriends();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A failed user request posts nothing for this load.
            new HttpError(error);
        }

        /**
         * routes and walkSessions are parallel lists, so the session id sits at the route's index.
         * Example: routes [7, 12], walkSessions [40, 55] and routeId 12 give 55; routeId 9 gives
         * -1.
         */
        private long sessionOnRoute(VWUser user) {
            int index = user.routes.indexOf(routeId);
            return index == -1 ? -1 : user.walkSessions.get(index);
        }

        /**
         * Called once for each invite request, on success or failure; a friend counts as invited
         * only if a returned session has this session's id and lists the friend in invited.
         */
        final void onInvites(VWUser friend, List<WalkSession> sessions) {
            for (WalkSession session : sessions) {
                if (session.id == sessionId && session.invited.contains(friend.user)) {
                    invitedIds.add(friend.user);
                }
            }
            // Decrementing before the test means only the last answer posts the result.
            if (--pendingAnswers == 0) {
                postFriends();
            }
        }

        /**
         * Friends in the session are matched, friends invited to it are invited (shown pending),
         * the rest are others. The event also carries the route, the session and the load's time.
         */
        private void postFriends() {
            FilteredFriendsEvent event = new FilteredFriendsEvent();
            event.matchedFriends = new ArrayList<VWUser>();
            event.invitedFriends = new ArrayList<VWUser>();
            event.otherFriends = new ArrayList<VWUser>();
            // A local summary for the stats writer, not a server record: the user plus the matched
            // friends.
            WalkSession session = new WalkSession();
            session.id = sessionId;
            session.route_id = routeId;
            // With no session the summary holds no users, since no friend can be matched either.
            if (sessionId != -1) {
                session.users.add(LoginHelper.getInstance().getUser().user);
            }
            for (VWUser friend : friends) {
                // The -1 check keeps friends with no session on the route, whose sessionOnRoute is
                // also -1, out of matched.
                if (sessionId != -1 && sessionOnRoute(friend) == sessionId) {
                    event.matchedFriends.add(friend);
                    session.users.add(friend.user);
                } else if (invitedIds.contains(friend.user)) {
                    event.invitedFriends.add(friend);
                } else {
                    event.otherFriends.add(friend);
                }
            }
            event.routeId = routeId;
            event.walkSessionId = sessionId;
            event.loadTime = time;
            BusProvider.getBus().post(event);

            // Posted after the filtered friends, with the same session id and with the matched
            // friends plus the user as members.
            WalkSessionEvent sessionEvent = new WalkSessionEvent();
            sessionEvent.session = session;
            BusProvider.getBus().post(sessionEvent);
        }
    }

    /**
     * Static and tied to one OnUserResponse, so answers from an older load only change that load's
     * count.
     */
    static class OnInvitesResponse implements Callback<List<WalkSession>> {

        private OnUserResponse load;
        private VWUser friend;

        OnInvitesResponse(OnUserResponse load, VWUser friend) {
            this.load = load;
            this.friend = friend;
        }

        @Override
        public void success(List<WalkSession> sessions, Response response) {
            load.onInvites(friend, sessions);
        }

        @Override
        public void failure(RetrofitError error) {
            new HttpError(error);
            // A failed lookup still counts as an answer with no sessions, so the friend is not
            // marked invited and the load can finish.
            load.onInvites(friend, new ArrayList<WalkSession>());
        }
    }
}
