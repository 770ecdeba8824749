// Stand-in for the Facebook Android SDK 3.x com.facebook.SessionState, which no registry serves:
// the state a Session.StatusCallback is told of.
package com.facebook;

public enum SessionState {
    OPENED
}
