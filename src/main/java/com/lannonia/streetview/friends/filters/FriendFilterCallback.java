/*
 * Base callback whose single method receives request failures wrapped in HttpError.
 */
package com.lannonia.streetview.friends.filters;

import com.lannonia.streetview.util.HttpError;

/**
 * Failure path shared by all filters.
 */
public interface FriendFilterCallback {
	public void onError(HttpError error);
}
