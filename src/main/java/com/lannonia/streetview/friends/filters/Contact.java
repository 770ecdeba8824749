/*
 * Plain contact record with public fields; id is an int and every other field is a string.
 */
package com.lannonia.streetview.friends.filters;

/**
 * Plain holder filled by ContactsProvider. photoThumbUri and email may be null.
 */
public class Contact {
	public int id;
	public String name;
	public String detailUri;
	public String photoThumbUri;
	public String email;
}
