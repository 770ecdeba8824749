package com.lannonia.streetview.events;

import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.List;

/**
 * Carries the user's friends.
 */
public class FriendsEvent {
    
    /**
     * The friends of the user.
     */
    public List<VWUser> friends;
    
}
