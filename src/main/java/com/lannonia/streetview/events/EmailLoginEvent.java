/*
 * Wraps one VWUser in a public field that the constructor sets.
 */
package com.lannonia.streetview.events;

import com.lannonia.streetview.retrofit.dto.VWUser;

public class EmailLoginEvent {
    public EmailLoginEvent(VWUser user) {
        this.user = user;
    }

    public VWUser user;
}
