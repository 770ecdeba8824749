/*
 * Holds a pair of user ids, the user and one friend.
 */
package com.lannonia.streetview.retrofit.dto;

public class Friendship {

	public Long user;
	public Long friendId;
	
	public Friendship(Long user, Long friendId)
	{
		this.user = user;
		this.friendId = friendId;
	}
}
