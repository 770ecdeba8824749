/*
 * Holds a parsed URL and passes connection opening and its string form through to it, so a bad
 * address fails at construction with MalformedURLException.
 */
package com.lannonia.streetview.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class URLWrapper {

	private URL url;

	public URLWrapper(String url) throws MalformedURLException {
		super();
		this.url = new URL(url);
	}

	public URLConnection openConnection() throws IOException {
		
		return url.openConnection();
	}

	@Override
	public String toString() {

		return url.toString();
	}

}
