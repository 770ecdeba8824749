/*
 * A fluent builder in which each setter stores one value and returns the same builder, so calls
 * chain. build passes the current values to the InviteFriendItem constructor in its fixed argument
 * order.
 */
package com.lannonia.streetview.friends.fragments;

import com.lannonia.include.Route;

/**
 * Collects the values of an InviteFriendItem. Values not set stay 0 (route null).
 */
public class InviteFriendItemBuilder {

	private Route route;
	private double distance;
	private int numWalkingBuddies;
	private long lastDistanceTime;
	private long walkSessionId;

	public InviteFriendItemBuilder setRoute(Route route) {
		this.route = route;
		return this;
	}

	public InviteFriendItemBuilder setDistance(double distance) {
		this.distance = distance;
		return this;
	}

	public InviteFriendItemBuilder setNumWalkingBuddies(int numWalkingBuddies) {
		this.numWalkingBuddies = numWalkingBuddies;
		return this;
	}

	public InviteFriendItemBuilder setLastDistanceTime(long lastDistanceTime) {
		this.lastDistanceTime = lastDistanceTime;
		return this;
	}

	public InviteFriendItemBuilder setWalkSessionId(long walkSessionId) {
		this.walkSessionId = walkSessionId;
		return this;
	}

	/**
	 * Can be called more than once. Each call makes a new item from the values set so far, and
	 * later setter calls do not change items already built.
	 */
	public InviteFriendItem build() {
		return new InviteFriendItem(route, distance, numWalkingBuddies, lastDistanceTime, walkSessionId);
	}
}
