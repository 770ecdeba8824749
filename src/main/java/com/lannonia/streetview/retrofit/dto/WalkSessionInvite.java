/*
 * Describes one invitation or, when joinRequest is true, a join request.
 */
package com.lannonia.streetview.retrofit.dto;

public class WalkSessionInvite {

	public Long id;
	public Long user;
	public Long friendId;
	public Long route_id;
    public boolean joinRequest = false;
}
