/*
 * Starts one PanoramioDownloaderAsync per id and hands it this downloader, which holds the helper,
 * the listener and the server base URL.
 */
package com.lannonia.streetview.gae;

import android.content.Context;
import com.lannonia.streetview.util.Util;

public class PanoramioDownloader {
  
  PanoramioDownloaderListener listener;
  GAEHelper helper;
  String baseUrl;
  
  public PanoramioDownloader(GAEHelper helper, PanoramioDownloaderListener listener, Context context) {
    this.helper = helper;
    baseUrl = Util.host("https://server.example"); 
    this.listener = listener;
  }
  
  public void download(long id){
    PanoramioDownloaderAsync task = new PanoramioDownloaderAsync(this);
    task.execute(new Long[]{Long.valueOf(id)});
  }
  
}
