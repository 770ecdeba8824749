/*
 * Fetches one route's details from the backend through a Retrofit RouteDetailsAPI and hands the
 * parsed RouteDetails or an HttpError to the listener. download stores the id, builds a new
 * RestAdapter whose Gson converter reads LatLng values from objects with two named fields, and
 * passes the shared callback. Retrofit then calls success or failure, and on success the stored
 * routeId is written into the result before the listener sees it.
 */
package com.lannonia.streetview.gae;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lannonia.streetview.retrofit.apis.RouteDetailsAPI;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import java.lang.reflect.Type;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class RouteDetailsDownloader {
	public interface RouteDetailsDownloaderListener {
		public void onDetailsLoaded(RouteDetails details);
		public void onError(HttpError error);
	}
	
	RouteDetailsDownloaderListener listener;
	/**
	 * One field per downloader, so calling download again before the first reply arrives makes
	 * both results carry the newer id.
	 */
	long routeId;
	
	public RouteDetailsDownloader(RouteDetailsDownloaderListener listener) {
		this.listener = listener;
	}
	
	public void download(long routeId) {
		this.routeId = routeId;
		
		RouteDetailsAPI api = createApi();
		api.getRouteDetails(routeId, callback);
	}
	
	/**
	 * Failures are wrapped in HttpError so the listener can tell network errors from HTTP status
	 * errors.
	 */
	private Callback<RouteDetails> callback = new Callback<RouteDetails>() {
		@Override
		public void failure(RetrofitError error) {
			listener.onError(new HttpError(error));
		}

		@Override
		public void success(RouteDetails details, Response response) {
			handleSuccess(details, response);
		}
		
		public void handleSuccess(RouteDetails details, Response response) {
			details.routeId = routeId;
			
			listener.onDetailsLoaded(details);
		}
	};
	
	private RouteDetailsAPI createApi() {
		GsonConverter converter = createConverter();
		
		RestAdapter adapter = new RestAdapter.Builder()
			.setEndpoint(Util.host("https://backend.example"))
			.setConverter(converter)
			.build();

		RouteDetailsAPI api = adapter.create(RouteDetailsAPI.class);
		
		return api;
	}
	
	private GsonConverter createConverter() {
		Type latLngType = new TypeToken<LatLng>(){}.getType();
		
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(latLngType, new JsonDeserializer<LatLng>() {
			@Override
			public LatLng deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
				return deserializeLatLng(json, typeOf, context);
			}
			
			public LatLng deserializeLatLng(JsonElement json, Type typeOf, JsonDeserializationContext context) {
				JsonObject jsonMember = json.getAsJsonObject();
				
				// The keys must match the server's JSON exactly as written; if either is missing,
				// get returns null and getAsDouble throws.
				LatLng latLng = new LatLng(jsonMember.get("latidude").getAsDouble(), jsonMember.get("longitude").getAsDouble());
				
				return latLng;
			}
		});
		Gson gson = builder.create();
		GsonConverter converter = new GsonConverter(gson);
		
		return converter;
	}
}
