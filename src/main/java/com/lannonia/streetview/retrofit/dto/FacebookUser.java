/*
 * Plain record of an id and a name, both public and unset by default.
 */
package com.lannonia.streetview.retrofit.dto;

public class FacebookUser {

	public String id;
	public String name;
}
