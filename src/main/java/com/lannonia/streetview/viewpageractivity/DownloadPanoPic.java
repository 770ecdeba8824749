/*
 * Downloads one bitmap off the main thread by trying a list of URLs in order, then reports the
 * first that loads, or null, to a listener along with the caller's index. download stores the
 * listener on the owner and starts a task, which reads the listener back when it completes on the
 * main thread.
 */
package com.lannonia.streetview.viewpageractivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.lannonia.streetview.util.Util;

public class DownloadPanoPic {

  OnImageDownloadCompleted listener;

  public void download(Context context, String[] path, int index, OnImageDownloadCompleted listener) {
    this.listener = listener;
    Pair<String[], Integer> pair = new Pair<String[], Integer>(path, index);
    new DownloadImageTask(this).execute(new Pair[] {pair});
  }

  public static class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {
    final DownloadPanoPic owner;
    String url;
    int position = 0;

    protected DownloadImageTask(DownloadPanoPic owner) {
      super();
      this.owner = owner;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
      // The task is started with an array holding one pair, so loadFirstAvailable reads only
      // paths[0].
      Pair<String[], Integer>[] path_pairs = (Pair<String[], Integer>[]) params;
      return loadFirstAvailable(path_pairs);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      notifyListener(result);
    }

    protected Bitmap loadFirstAvailable(Pair<String[], Integer>... paths) {

      Bitmap bitmap = null;
      this.position = paths[0].second;
      for (String path : paths[0].first) {
        this.url = path;
        // Runs on the background thread; a null result moves on to the next URL in the list.
        bitmap = Util.downloadBitmapFromUrl(path);
        if (bitmap != null) {
          return bitmap;
        }
      }
      return bitmap;
    }

    protected void notifyListener(Bitmap bitmap) {
      if (owner.listener != null) {
        owner.listener.onImageDownloaded(bitmap, position);
      }
    }
  }

}
