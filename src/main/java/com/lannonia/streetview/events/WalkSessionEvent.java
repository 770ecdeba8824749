package com.lannonia.streetview.events;

import com.lannonia.streetview.retrofit.dto.WalkSession;

/**
 * Carries a walk session.
 */
public class WalkSessionEvent {

    /**
     * The active walk session.
     */
    public WalkSession session;

}
