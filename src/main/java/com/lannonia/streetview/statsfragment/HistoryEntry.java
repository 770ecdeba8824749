/*
 * Immutable record of one history row, holding its time, distance, user time, counts, type, route
 * id, user, start distance and Facebook share flag. The Builder collects values through chained
 * setters, and build passes them to the constructor. Any field never set keeps Java's default of
 * 0, false or null. HistoryDetailsFragment turns an entry into Gson JSON and back, which fills the
 * final fields directly.
 */
package com.lannonia.streetview.statsfragment;

public class HistoryEntry {

	public enum EntryType {
		ENTRY_TYPE, TOTAL_TYPE, DATE_TYPE;
	}

	/**
	 * Package-private, and each setter returns the builder for chaining. build can be called more
	 * than once, and each call makes a new entry from the values set so far.
	 */
	static class Builder {
		private long time;
		private float distance;
		private long userTime;
		private int numCompletedWalks;
		private int numCheckpoints;
		private EntryType type;
		private long route;
		/**
		 * Boxed Long, so user can be null while route, a primitive, defaults to 0.
		 */
		private Long user;
		private float startDistance;
		private boolean sharedOnFacebook;

		public Builder setTime(long time) {
			this.time = time;
			return this;
		}

		public Builder setDistance(float distance) {
			this.distance = distance;
			return this;
		}

		public Builder setUserTime(long userTime) {
			this.userTime = userTime;
			return this;
		}

		public Builder setNumCompletedWalks(int numCompletedWalks) {
			this.numCompletedWalks = numCompletedWalks;
			return this;
		}

		public Builder setNumCheckpoints(int numCheckpoints) {
			this.numCheckpoints = numCheckpoints;
			return this;
		}

		public Builder setType(EntryType type) {
			this.type = type;
			return this;
		}

		public Builder setRoute(long route) {
			this.route = route;
			return this;
		}

		public Builder setStartDistance(float startDistance) {
			this.startDistance = startDistance;
			return this;
		}

		public Builder setUser(Long user) {
			this.user = user;
			return this;
		}

		public Builder setSharedOnFacebook(boolean sharedOnFacebook) {
			this.sharedOnFacebook = sharedOnFacebook;
			return this;
		}

		public HistoryEntry build() {
			// Arguments are positional and must follow the constructor's parameter order; distance
			// and startDistance are both float, so swapping them would still compile.
			return new HistoryEntry(time, distance, userTime, numCompletedWalks, numCheckpoints, type, route, user,
					startDistance, sharedOnFacebook);
		}
	}

	private final long time;
	private final float distance;
	private final long userTime;
	private final int numCompletedWalks;
	private final int numCheckpoints;
	private final EntryType type;
	private final long route;
	private final Long user;
	private final float startDistance;
	private final boolean sharedOnFacebook;

	public HistoryEntry(long time, float distance, long userTime, int numCompletedWalks, int numCheckpoints,
			EntryType type, long route, Long user, float startDistance, boolean sharedOnFacebook) {
		this.time = time;
		this.distance = distance;
		this.userTime = userTime;
		this.numCompletedWalks = numCompletedWalks;
		this.numCheckpoints = numCheckpoints;
		this.type = type;
		this.route = route;
		this.user = user;
		this.startDistance = startDistance;
		this.sharedOnFacebook = sharedOnFacebook;
	}

	/**
	 * The details screen uses this both as a millisecond timestamp for the date text and as the
	 * value passed to markSharedOnFacebook.
	 */
	public long getTime() {
		return time;
	}

	public float getDistance() {
		return distance;
	}

	public long getUserTime() {
		return userTime;
	}

	public int getNumCompletedWalks() {
		return numCompletedWalks;
	}

	public int getNumCheckpoints() {
		return numCheckpoints;
	}

	public EntryType getType() {
		return type;
	}

	public long getRoute() {
		return route;
	}

	public Long getUser() {
		return user;
	}

	/**
	 * Together with getDistance this gives the walked slice, from start to start plus distance
	 * along the route.
	 */
	public float getStartDistance() {
		return startDistance;
	}

	public boolean getSharedOnFacebook() {
		return sharedOnFacebook;
	}

}
