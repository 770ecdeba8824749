/*
 * Lazily creates one Picasso instance backed by an OkHttp downloader and returns it to every
 * caller.
 */
package com.lannonia.streetview.util;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoUtils {

	private static Picasso instance = null;

	public static Picasso getPicasso(Context ctx) {
		// Unsynchronized check; the first caller's context builds the instance, and later contexts
		// are ignored.
		if (instance == null) {
			OkHttpClient client = new OkHttpClient();
			OkHttpDownloader picassoDownloader = new OkHttpDownloader(client);
			instance = new Picasso.Builder(ctx).downloader(picassoDownloader).build();
		}
		return instance;
	}

}
