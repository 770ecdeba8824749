/*
 * Fetches a URL and packs the response into one JSONObject. fetchJson opens the connection through
 * URLWrapper with 5-second connect and read timeouts. On HTTP 200 it copies each named response
 * header into the object, keyed by header name. It then reads the whole body with readStream and,
 * when the body is not empty, stores it as a parsed JSON array under "json_array". Any other
 * status, or a malformed URL, I/O or JSON failure, gives null, and the connection is disconnected
 * in every case.
 */
package com.lannonia.streetview.gae;

import android.util.Log;

import com.lannonia.streetview.util.URLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GAEHelper {
  
  public JSONObject fetchJson(URLWrapper urlWrapper) {
    HttpURLConnection urlConnection = null;
    try {      
      urlConnection = (HttpURLConnection) urlWrapper.openConnection();
      urlConnection.setConnectTimeout(5000); //set timeout to 5 seconds
      urlConnection.setReadTimeout(5000);
      JSONObject jObj = new JSONObject();
      if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        for (Map.Entry<String, List<String>> e : urlConnection.getHeaderFields().entrySet()) {
          // The status line comes back from getHeaderFields under a null key, and this check skips
          // it.
          if (e.getKey() != null) {
            jObj.put(e.getKey(), e.getValue());
          }
        }
        String str = readStream(urlConnection.getInputStream()); 
        // The body must be a JSON array, since a JSON object body makes the JSONArray constructor
        // throw and the whole result becomes null.
        if (str != null && !str.isEmpty()) {
          // body is json as well as headers
          JSONArray jArr = new JSONArray(str);
          jObj.put("json_array", jArr);
        }
      } else {
        return null;
      }
      return jObj;
    } catch (MalformedURLException e) {
      Log.e(getClass().getName(), "Exception", e);
    } catch (IOException e) {
      Log.e(getClass().getName(), "Exception", e);
    } catch (JSONException e) {
      Log.e(getClass().getName(), "Exception", e);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return null;
  }

  /**
   * The "\\A" delimiter matches only at the start of input, so next() returns the entire stream as
   * one token; an empty stream throws NoSuchElementException and the method returns "".
   */
  private static String readStream(InputStream is) {
    String result = "";
    try {
      // try with scanner
      Scanner s = new Scanner(is).useDelimiter("\\A");
      result = s.next();
    } catch (NoSuchElementException e) {
      // ignore, result will be blank string
    }
    return result;
  }
}
