/*
 * Holds a single email address used to look up a user.
 */
package com.lannonia.streetview.retrofit.dto;

public class QueryUser {

	public String email;

	public QueryUser(String email) {
		this.email = email;
	}
}
