/*
 * Carries friends and coordinates as two public lists that are handed in together.
 */
package com.lannonia.streetview.events;

import com.google.android.gms.maps.model.LatLng;
import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries friends together with their coordinates.
 */
public class FriendsWithCoordsEvent {
	
	public List<VWUser> friends = new ArrayList<VWUser>();
	public List<LatLng> coords = new ArrayList<LatLng>();
	
	/**
	 * The constructor replaces the empty lists made by the field initialisers, so null arguments
	 * leave the fields null.
	 */
	public FriendsWithCoordsEvent(List<VWUser> friends, List<LatLng> coords) {
		this.friends = friends;
		this.coords = coords;
	}

}
