/*
 * Takes a route id through execute. doInBackground builds the panoramiopictures URL, fetches JSON
 * through owner.helper and extracts json_array. onPostExecute then hands the array and the stored
 * routeId to owner.listener. routeId is written on the background thread and read in
 * onPostExecute, which AsyncTask always runs after doInBackground.
 */
package com.lannonia.streetview.gae;

import android.os.AsyncTask;

import com.lannonia.streetview.util.URLWrapper;

import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches off the UI thread and delivers the result on it.
 */
class PanoramioDownloaderAsync extends AsyncTask
{

  @Override
  protected Object doInBackground(Object[] params)
  {
    return fetchPictures((Long[])params);
  }

  @Override
  protected void onPostExecute(Object result)
  {
    deliverResult((JSONArray)result);
  }

  long routeId;
  final PanoramioDownloader owner;

  PanoramioDownloaderAsync(PanoramioDownloader downloader)
  {
    super();
    owner = downloader;
  }

  protected JSONArray fetchPictures(Long... routeIds)
  {
    // Kept so deliverResult can report which id the pictures belong to. Only the first argument is
    // used.
    routeId = routeIds[0];
    String base = owner.baseUrl + "/panoramiopictures";
    // For id 42 the URL is baseUrl + "/panoramiopictures?_id=42".
    String filter = "?_id=" + routeId;
    base += filter;
    // Stays null on a null response or on either caught exception, and the listener then receives
    // null.
    JSONArray arr = null;
    try
    {
      URLWrapper picturesUrl = new URLWrapper(base);
      JSONObject response = owner.helper.fetchJson(picturesUrl);
      if (response != null)
      {
        // Throws when the body was empty and the key is absent, which leaves arr null.
        arr = response.getJSONArray("json_array");
      }
    }
    catch (JSONException e)
    {
      // Errors are only printed. There is no retry, and null is delivered.
      e.printStackTrace();
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
    return arr;
  }

  protected void deliverResult(JSONArray pics)
  {
    owner.listener.onPicturesReady(pics, routeId);
  }
}
