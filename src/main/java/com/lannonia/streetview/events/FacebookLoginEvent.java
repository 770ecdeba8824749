/*
 * Pairs a Facebook Session with a loggedIn flag; until assigned, these are null and false.
 */
package com.lannonia.streetview.events;

import com.facebook.Session;

public class FacebookLoginEvent {
    public Session session;
    public boolean loggedIn;
}
