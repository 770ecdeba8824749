/*
 * Downloads pictures at the quality chosen in the default shared preferences. download maps that
 * preference to a level from 0 to 2. At level 2 it reports a null bitmap for the position at once.
 * At levels 0 and 1 it sets screenSize and dataSaveMode on this instance, then starts a
 * GetPictureAsync with the downloader and the position.
 */
package com.lannonia.streetview.gae;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.lannonia.streetview.R;
import com.lannonia.streetview.viewpageractivity.OnImageDownloadCompleted;
import com.lannonia.streetview.util.Util;

/**
 * Class handling downloading pictures from GAE server.
 *
 */
public class PictureDownloader {

  OnImageDownloadCompleted callback;
  
  int screenSize;
  String dataSaveMode;
  
  String baseUrl;

  private Context context;
  /**
   * Create a PictureDownloader.
   */
  public PictureDownloader(OnImageDownloadCompleted callback, Context context) {
    baseUrl = Util.host("https://server.example");
    
    this.callback = callback;
    this.context = context;
  }
  
  public void download(String picName, int screenSize, int position) {
    // screenSize is stored before the level check, so it is updated even when level 2 returns
    // without downloading.
    this.screenSize = screenSize;
    
    int qualityLevel = getQualityLevel();
    // Level 2 reports a null bitmap for the position straight away and downloads nothing.
    if (qualityLevel == 2) { 
      callback.onImageDownloaded(null, position);
      return;
    }
    // Level 0 turns data-save mode off; level 1 turns it on.
    dataSaveMode = qualityLevel == 0 ? "false" : "true";
    
    GetPictureAsync task = new GetPictureAsync(this, position);
    task.execute(new String[]{picName});
  }
  
  /**
   * Compares the stored value with the entries array, so the array needs at least three entries or
   * the indexing throws. A match with values[2] gives 2, a match with values[1] gives 1, and
   * anything else gives 0. If the key is unset, getString returns values[0], which matches neither
   * check, so the level is 0.
   */
  private int getQualityLevel() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    Resources res = context.getResources();
    String[] values = res.getStringArray(R.array.pic_quality_entries);
    String key = context.getString(R.string.pic_quality_key);
    
    String qualityValue = preferences.getString(key, values[0]);
    if (qualityValue.equals(values[2])) {
      return 2;
    }
    if (qualityValue.equals(values[1])) {
      return 1;
    }
    else {
      return 0;
    }
  }
}
