/*
 * Asks the backend for the route list against a given database version and reports it to the
 * listener. download records currentVersion and calls RoutesAPI.getRoutes with it and the
 * debug_route string resource; the callback then reads the VERSION response header. A header of 0
 * counts as failure; otherwise routes are delivered and the header version is saved only when it
 * differs from currentVersion or debug_route is "true". A missing header, or an unchanged version
 * outside debug, leads to no listener call at all.
 */
package com.lannonia.streetview.gae;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.retrofit.apis.RoutesAPI;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import java.lang.reflect.Type;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class RouteDownloader {
	public interface RouteDownloaderListener {
		public void onRoutesReceived(List<Route> routes, int version);
		public void onFailure();
	}
	
	/**
	 * version holds the VERSION header of the last response and is what saveVersion stores;
	 * currentVersion is the value the caller passed to download.
	 */
	int version;
	int currentVersion;
	RouteDownloaderListener listener;
	Context context;
	
	public RouteDownloader(RouteDownloaderListener listener, Context c) {
		this.listener = listener;
		this.context = c;
	}
	
	public void download(int currentVersion) {
		this.currentVersion = currentVersion;
		
		RoutesAPI api = createApi();
		api.getRoutes(currentVersion, context.getString(R.string.debug_route), callback);
	}
	
	private Callback<List<Route>> callback = new Callback<List<Route>>() {
		@Override
		public void failure(RetrofitError error) {
			// The listener receives onFailure without the error's details.
			new HttpError(error);
			
			listener.onFailure();
		}

		@Override
		public void success(List<Route> routes, Response response) {
			handleVersion(routes, response);
		}
		
		
		public void handleVersion(List<Route> routes, Response response) { 
			String dbVersion = Util.getHeaderValue(response, "VERSION");
			
			if(dbVersion != null) {
				// A header that is not a number makes parseInt throw instead of reaching the
				// listener.
				version = Integer.parseInt(dbVersion);
				
				if(version == 0) {
					listener.onFailure();
					Log.e(this.getClass().getName(), "Invalid route database version number");
					Util.logUnexpectedState("Invalid route database version number");
				} else {
					// Example: current 3 and header 4 save 4 and deliver the routes; current 4 and
					// header 4 with debug_route "false" do nothing. The listener is passed
					// currentVersion, not the header value.
					if (version != currentVersion || context.getString(R.string.debug_route).equals(String.valueOf(true))) {
						saveVersion();
						
						listener.onRoutesReceived(routes, currentVersion);
					}
				}
			}
		}
	};

	private RoutesAPI createApi() {
		GsonConverter converter = createConverter();
		RestAdapter adapter = new RestAdapter.Builder()
			.setEndpoint(Util.host("https://backend.example"))
			.setConverter(converter)
			.build();

		RoutesAPI api = adapter.create(RoutesAPI.class);
		
		return api;
	}

	private GsonConverter createConverter() {
		Type booleanType = new TypeToken<Boolean>(){}.getType();
		
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(booleanType, new JsonDeserializer<Boolean>() {
			@Override
			public Boolean deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
				return deserializeBoolean(json, typeOf, context);
			}
			
			public Boolean deserializeBoolean(JsonElement json, Type typeOf, JsonDeserializationContext context) {
				// Booleans arrive as integers: 1 gives true, and 0 or any other number gives
				// false.
				return json.getAsInt() == 1;
			}
		});
		Gson gson = builder.create();
		GsonConverter converter = new GsonConverter(gson);
		
		return converter;
	}

	/**
	 * Stores the header version under the setting_online_db_version key; apply writes it in the
	 * background without waiting.
	 */
	final void saveVersion() {
		SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = appSettings.edit();
		editor.putInt(context.getString(R.string.setting_online_db_version), version).apply();
	}
}
