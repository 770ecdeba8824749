/*
 * Holds a user id together with a friend identified either by numeric id or by Facebook id string,
 * all set by the constructor.
 */
package com.lannonia.streetview.retrofit.dto;

public class FriendRequest {

	public Long user;
	public Long friendId;
	public String friendFbId;
	public FriendRequest(Long user, Long friendId, String friendFbId)
	{
		this.user = user;
		this.friendId = friendId;
		this.friendFbId = friendFbId;
	}
}
