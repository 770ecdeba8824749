/*
 * Receives the pictures fetched by PanoramioDownloaderAsync together with the route id they belong
 * to.
 */
package com.lannonia.streetview.gae;

import org.json.JSONArray;

public interface PanoramioDownloaderListener
{

  /**
   * Called on the UI thread. The array is null when the fetch failed.
   */
  public abstract void onPicturesReady(JSONArray pictures, long routeId);
}
