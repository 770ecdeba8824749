/*
 * Builds the provider's base content URI and one URI per data set by appending a single path
 * segment to it; Provider matches the same segments and hands these URIs back as bases for item
 * URIs.
 */
package com.lannonia.streetview.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Representation of the database constants used in content provider
 */
public class DatabaseConstants {

	// Content uri: content://{authority}/{tableLocation}
	public static final Uri baseUri = Uri.parse("content://com.lannonia.streetview.provider");

	/**
	 * Implementing BaseColumns brings in the _ID column that item URIs are matched against.
	 */
	public static class DataEntry implements BaseColumns {
		// Data
		public static final Uri userStatDataUri = baseUri.buildUpon().appendPath("user_stat_data").build();
		public static final Uri friendsTableUri = baseUri.buildUpon().appendPath("friends_table").build();

		public static final Uri routesUri = baseUri.buildUpon().appendPath("routes").build();
		public static final Uri checkpointsUri = baseUri.buildUpon().appendPath("checkpoints").build();
		public static final Uri coordinatesUri = baseUri.buildUpon().appendPath("coordinates").build();

		public static final Uri excludedIdsUri = baseUri.buildUpon().appendPath("excludedids").build();
		public static final Uri bearingsUri = baseUri.buildUpon().appendPath("bearings").build();
	}

}
