/*
 * Holds a single public, mutable panoId string and has no behavior.
 */
package com.lannonia.include;

public class ExcludedPanoIds {

	public String panoId;
}
