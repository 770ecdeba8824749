/*
 * Holds a device identifier string paired with a user id, both set only through the constructor.
 */
package com.lannonia.streetview.retrofit.dto;

public class DeviceID {

	private String deviceID;
	private Long user;
	
	public DeviceID(String deviceID, Long user)
	{
		this.deviceID = deviceID;
		this.user = user;
	}
}
