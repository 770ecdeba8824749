/*
 * Bus payload carrying login state; FriendsLoader clears its cached friends and reloads whenever
 * one is posted, whatever its fields hold.
 */
package com.lannonia.streetview.events;

import com.lannonia.streetview.retrofit.dto.VWUser;

/**
 * Sent when the user logs in or out. oldUser marks a login restored from the saved user.
 */
public class LoginEvent {
    public boolean loggedIn;
    public VWUser user;
    public boolean oldUser;

    public LoginEvent(boolean loggedIn, VWUser user, boolean oldUser) {
        this.loggedIn = loggedIn;
        this.user = user;
        this.oldUser = oldUser;
    }
}
