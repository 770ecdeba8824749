/*
 * Plain mutable holder pairing a panorama id with heading and pitch values.
 */
package com.lannonia.include;

public class StreetViewBearing {
	public double heading;
	public double pitch;
	public String panoId;
}
