/*
 * Names a session, user, friend and route for one posted request.
 */
package com.lannonia.streetview.retrofit.dto;

public class WalkSessionPost {

	public Long walkSessionId;
	public Long user;
	public Long friendId;
	public Long route_id;
    public boolean joinRequest = false;

}
