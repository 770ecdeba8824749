/*
 * Name ordering for Facebook users; compare delegates to compareByName so both always give the
 * same result.
 */
package com.lannonia.streetview.friends.filters;

import com.facebook.model.GraphUser;

import java.util.Comparator;

/**
 * Orders users by String.compareTo on their names, which is case-sensitive: "Zoe" comes before
 * "adam".
 */
class GraphUserComparator implements Comparator<GraphUser> {

	@Override
	public int compare(GraphUser lhs, GraphUser rhs) {
		return compareByName(lhs, rhs);
	}

	/**
	 * Returns negative, zero or positive as lhs's name sorts before, equal to or after rhs's.
	 */
	public int compareByName(GraphUser lhs, GraphUser rhs) {
		String lhsName = lhs.getName();
		String rhsName = rhs.getName();

		// A user with a null name throws here.
		return lhsName.compareTo(rhsName);
	}
}
