/*
 * Receives a downloaded bitmap, possibly null, with the caller's position.
 */
package com.lannonia.streetview.viewpageractivity;

import android.graphics.Bitmap;

public interface OnImageDownloadCompleted {
  public abstract void onImageDownloaded(Bitmap bitmap, int position);
}
