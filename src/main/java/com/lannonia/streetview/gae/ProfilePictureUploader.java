/*
 * Starts a background StorageAsyncTask that uploads the given picture file, passing it the backend
 * host, a file copied from the app's assets into the cache directory, and the default shared
 * preferences. The task lives in a static field, so across all instances a call made while an
 * upload is still running is dropped.
 */
package com.lannonia.streetview.gae;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.lannonia.streetview.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Wrapper class for uploading the user's profile picture.
 */
public class ProfilePictureUploader {
	private Context context;
	private static StorageAsyncTask uploadTask;
	
	public ProfilePictureUploader(Context context) {
		this.context = context;
	}
	
	public void upload(File originalBitmapFile) {
		if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}

		File keyFile = copyAssetToCache("serviceaccountkey.p12");
		
		SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(context);
		
		uploadTask = new StorageAsyncTask(Util.host("https://backend.example"),
				originalBitmapFile,
				keyFile,
				appSettings);

		uploadTask.execute();
	}
	
	private File copyAssetToCache(String asset) {
		File cacheFile = new File(context.getCacheDir() + "/" + asset);
		
		// An existing cached copy is reused as is, so the asset is written to the cache only the
		// first time.
		if(cacheFile.exists()) {
			return cacheFile;
		}
		
		try {
			InputStream inputStream = context.getAssets().open(asset);
			byte[] buffer = new byte[inputStream.available()];
			
			inputStream.read(buffer);
			inputStream.close();
			
			FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
			fileOutputStream.write(buffer);
			fileOutputStream.close();
		} catch(Exception e) {
			// Any read or write failure is rethrown unchecked, so upload throws on the caller's
			// thread before any task starts.
			throw new RuntimeException(e);
		}
		
		return cacheFile;
	}
}
