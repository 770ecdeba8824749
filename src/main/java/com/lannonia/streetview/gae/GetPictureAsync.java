/*
 * A raw AsyncTask. doInBackground casts its arguments to String[] and builds a picture URL from
 * the owner's screenSize, dataSaveMode and baseUrl. onPostExecute casts the result back to Bitmap
 * and passes it, together with position, to owner.callback. params[0] is the picture name.
 */
package com.lannonia.streetview.gae;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lannonia.streetview.util.Util;

/**
 * Downloads one picture off the UI thread and delivers it with the position it was requested for.
 */
class GetPictureAsync extends AsyncTask
{

  @Override
  protected Object doInBackground(Object[] params)
  {
    return fetchBitmap((String[])params);
  }

  @Override
  protected void onPostExecute(Object result)
  {
    deliverBitmap((Bitmap)result);
  }

  final PictureDownloader owner;
  /**
   * Only the constructor sets it in this class. It tags the result so the receiver knows which
   * slot the picture belongs to.
   */
  int position;

  public GetPictureAsync(PictureDownloader downloader, int position)
  {
    super();
    owner = downloader;
    this.position = position;
  }

  protected Bitmap fetchBitmap(String... params)
  {
    String screenSize;
    String picName;
    String dataSaveFilter;
    String base;
    String filter;

    screenSize = "&screenSize=" + owner.screenSize;
    // The name is appended as given, without URL encoding.
    picName = "&picName=" + params[0];
    dataSaveFilter = "&dataSaveMode=" + owner.dataSaveMode;
    base = owner.baseUrl + "/picture";
    // For screen size 1080, name "a.jpg" and data-save on, the URL is baseUrl +
    // "/picture?&screenSize=1080&picName=a.jpg&dataSaveMode=true".
    filter = "?" + screenSize + picName + dataSaveFilter;
    base += filter;

    // Runs on the background thread. Whatever it returns goes to onPostExecute.
    return Util.downloadBitmapFromUrl(base);
  }

  protected void deliverBitmap(Bitmap imgBitmap)
  {
    // Runs on the UI thread.
    owner.callback.onImageDownloaded(imgBitmap, position);
  }
}
