/*
 * Plain value holder whose fields and constructor are package-private, so the adapter, click
 * listener and callback in this package read them directly. Nothing is checked: a null route or
 * zero ids are stored as given.
 */
package com.lannonia.streetview.friends.fragments;

import com.lannonia.include.Route;

/**
 * One of the friend's routes in the invite list: how far the friend walked it, with how many
 * buddies, when the friend last moved on it and in which walk session. Built by
 * InviteFriendItemBuilder.
 */
public class InviteFriendItem {

	Route route;
	double distance;
	int numWalkingBuddies;
	long lastDistanceTime;
	/**
	 * The session that InviteOrJoinClickListener and InviteOrJoinCallback target when they send a
	 * join request for this route.
	 */
	long walkSessionId;

	InviteFriendItem(Route route, double distance, int numWalkingBuddies, long lastDistanceTime, long walkSessionId) {
		this.route = route;
		this.distance = distance;
		this.numWalkingBuddies = numWalkingBuddies;
		this.lastDistanceTime = lastDistanceTime;
		this.walkSessionId = walkSessionId;
	}
}
