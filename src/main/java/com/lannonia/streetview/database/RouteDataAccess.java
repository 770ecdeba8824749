/*
 * Reads and writes route data through a ContentResolver. This covers routes with their unlocked
 * flag and purchase ID, coordinates ordered by sequence number, checkpoints ordered by distance,
 * excluded panorama IDs and bearings. Route details are downloaded by a downloader that calls this
 * object back; onDetailsLoaded stores them and then forwards them to the listener given to
 * downloadRouteDetails. insertRoutes replaces route rows in bulk; it saves the unlocked route IDs
 * to shared preferences first and reapplies them afterwards so the flags survive. The queries move
 * the cursor to the first row and read with a do-while loop guarded by the row count.
 */
package com.lannonia.streetview.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.lannonia.include.Checkpoint;
import com.lannonia.include.ExcludedPanoIds;
import com.lannonia.include.Route;
import com.lannonia.include.StreetViewBearing;
import com.lannonia.streetview.R;
import com.lannonia.streetview.contentprovider.DatabaseConstants;
import com.lannonia.streetview.gae.RouteDetails;
import com.lannonia.streetview.gae.RouteDetailsDownloader.RouteDetailsDownloaderListener;
import com.lannonia.streetview.gae.RouteDetailsDownloaderUI;
import com.lannonia.streetview.util.HttpError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class RouteDataAccess implements RouteDetailsDownloaderListener {
	
	protected Context context;
	private ContentResolver contentResolver;
	/**
	 * Must be set by downloadRouteDetails before either callback runs. Each new download replaces
	 * the previous listener.
	 */
	RouteDetailsDownloaderListener listener;
	
	public RouteDataAccess(Context context) {
		contentResolver = context.getContentResolver();
		this.context = context;
	}

	/**
	 * Reads route details from the db or returns null
	 * @param routeId
	 * @return RouteDetails or null
	 */
	public RouteDetails getRouteDetails(long routeId) {
		List<LatLng> coordinates = getCoordinates(routeId);
		
		// A route with no stored coordinates counts as not downloaded, so null is returned and
		// checkpoints are not queried. Otherwise the checkpoints are read and attached to the new
		// details.
		if (coordinates.size() == 0) {
			return null;
		} else {
			RouteDetails details = new RouteDetails(routeId, coordinates);
			details.checkpoints = getCheckpoints(routeId);
			return details;
		}
	}
	
	public void downloadRouteDetails(long routeId, RouteDetailsDownloaderListener listener) {
		// The listener is stored before the download starts so that onDetailsLoaded and onError
		// have a target to forward to.
		this.listener = listener;
		startDownload(routeId);
	}
	
	private void startDownload(long routeId) {
		// This object is passed as the downloader's listener, so results come back through
		// onDetailsLoaded or onError below.
		new RouteDetailsDownloaderUI(this, context).download(routeId);
	}
	
	@Override
	public void onDetailsLoaded(RouteDetails details) {
		// Each list is written under the route ID carried in the details. Coordinates are always
		// inserted, while the other three inserts skip null or empty lists. The caller's listener
		// is told only after all four inserts have been issued.
		insertCoordinates(details.coordinates, details.routeId);
		insertCheckpoints(details.checkpoints, details.routeId);
		insertExcludedPanoIds(details.excludedPanoIds, details.routeId);
		insertBearings(details.bearings, details.routeId);

		listener.onDetailsLoaded(details);
	}

	/**
	 * Called when http request delivered error
	 * @param error
	 */
	@Override
	public void onError(HttpError error) {
		listener.onError(error);
	}
	
	private void restoreUnlockedRoutes() {
		// unlock routes previously unlocked
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The setting holds route IDs as a space-separated string written by saveUnlockedRoutes,
		// for example "3 7 ".
		String oldUnlockedRouteIds = settings.getString(
				context.getString(R.string.setting_unlocked_route_ids), null);

		
		if (oldUnlockedRouteIds != null) {
			// Scanner splits on whitespace, so "3 7 " gives 3 and 7, and an empty string gives no
			// tokens. A token that is not a number makes Long.valueOf throw NumberFormatException.
			Scanner scanner = new Scanner(oldUnlockedRouteIds);
			List<Long> unlockedRouteIds = new ArrayList<Long>();
			
			while (scanner.hasNext()) {	
				unlockedRouteIds.add(Long.valueOf(scanner.next()));
			}
			
			// If nothing was saved as unlocked, no update runs. Otherwise the update goes through
			// a fresh instance on the same context.
			if (!unlockedRouteIds.isEmpty()) {
				new RouteDataAccess(context).unlockRoutes(unlockedRouteIds);
			}
		}
	}
	
	private void saveUnlockedRoutes() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		// Each ID is followed by one space, so IDs 3 and 7 give "3 7 ". With no unlocked routes
		// the string is empty, and it still overwrites any earlier value.
		String IDs = "";
		
		for (Long id : getUnlockedRouteIds()) {
			IDs += id.toString() + " ";
		}
		
		// apply updates the in-memory preferences at once and writes to disk later. This lets
		// restoreUnlockedRoutes, running later in the same insertRoutes call, read the new value.
		editor.putString(context.getString(R.string.setting_unlocked_route_ids), IDs).apply();
	}
	
	/**
	 * Get all route IDs that are already unlocked
	 */
	public List<Long> getUnlockedRouteIds() {
		List<Long> unlockedRouteIds = new ArrayList<Long>();
		
		String [] projection = {"_id"};
		// Only rows with unlocked=1 are returned, sorted by category.
		Cursor cursor = contentResolver.query(
				DatabaseConstants.DataEntry.routesUri, projection, "unlocked" + "=1", null, "category");
		
		// On an empty cursor moveToFirst returns false. The count check below then keeps the loop
		// from reading.
		cursor.moveToFirst();
		
		if (cursor.getCount() > 0) {
			do {
				unlockedRouteIds.add(cursor.getLong(0));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		return unlockedRouteIds;
	}
	
	/**
	 * Read all bearings and return its heading (not pitch)
	 * It is assumed every streetview image has only one bearing.
	 * @param panoId
	 * @return heading or null
	 */
	public Float getHeading(String panoId, long routeId) {
		List<Float> headings = new ArrayList<Float>();
		
		String [] projection = {"heading"};
		// routeId is joined into the selection text, while panoId is bound as an argument.
		// String.valueOf turns a null panoId into the text "null".
		Cursor cursor = contentResolver.query(
				DatabaseConstants.DataEntry.bearingsUri, projection, 
				"associated_route_id" + "=" + routeId + 
				" AND " + "panoId" + "=?", new String[] {String.valueOf(panoId)}, null);
		cursor.moveToFirst();
		
		if (cursor.getCount() > 0) {
			do {
				headings.add(cursor.getFloat(0));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		// If several bearings match, the first row the provider returns wins, since no sort order
		// is given. With no match the result is null.
		Float heading = null;
		if (!headings.isEmpty()) {
			heading = headings.get(0);
		}
		
		return heading;
	}
	
	/**
	 * Checks if pano ID is excluded in this route
	 * @param panoId
	 * @param routeId
	 */
	public boolean hasExcludedPano(String panoId, long routeId) {
		boolean hasId = false;
		
		String [] projection = {"panoId"};
		Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.excludedIdsUri, projection, 
				"associated_route_id" + "=" + routeId + 
				" AND " + "panoId" + "=?", new String[] {String.valueOf(panoId)}, null);
		cursor.moveToFirst();
		
		// Any matching row, duplicates included, means the pair is excluded.
		if (cursor.getCount() > 0) {
			hasId = true;
		} else {
			hasId = false;
		}
		
		cursor.close();
		
		return hasId;
	}
	
	/**
	 * Fetch all route IDs from db.
	 */
	public List<Long> getAllRouteIds() {
		List<Long> routeIds = new ArrayList<Long>();
		
		String [] projection = {"_id"};
		// Covers every route, locked or not, sorted by category.
		Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.routesUri, projection, 
				null, null, "category");
		
		cursor.moveToFirst();
		
		if (cursor.getCount() > 0) {
			do {
				routeIds.add(cursor.getLong(0));
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return routeIds;
	}

	/**
	 * Returns all routes by id whether or not route is unlocked.
	 */
	public Map<Long, Route> getRoutesById() {
		Map<Long, Route> routes = new HashMap<Long, Route>();

		String [] projection = {
				"_id", 
				"total_distance",
				"name"};
		
		// fetch all routes
		Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.routesUri, projection, null, null, 
				"category");
		
		cursor.moveToFirst();
		
		if (cursor.getCount() > 0) {
			do {
				// Both the map key and the Route ID come from _id. Only the id, total distance and
				// name are read. Because the result is a HashMap, the category order of the query
				// is not kept.
				routes.put(cursor.getLong(0), new Route.Builder().id(cursor.getLong(0))
						.totalDistance(cursor.getFloat(1))
						.name(cursor.getString(2)).build());
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return routes;		
	}

	/**
	 * Fetch all unlocked routes from db.
	 */
	public List<Route> getUnlockedRoutes()
	{
		List<Route> routes = null;
		// A null projection returns all columns, which readRoute needs because it looks columns up
		// by name. No sort order is given.
		Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.routesUri, null, "unlocked" + "=1", null, null);
		cursor.moveToFirst();
		
		routes = readRoutes(cursor);
		
		cursor.close();
		return routes;
	}

	/**
	 * Fetch all locked routes from db.
	 */
	public List<Route> getLockedRoutes()
	{
		List<Route> routes = null;
		// Sorting by streetView DESC puts routes with streetView=1 ahead of the rest, then orders
		// by category within each group.
		Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.routesUri, null, "unlocked" + "=0", null, "streetView" + " DESC, " + 
				"category");
		
		cursor.moveToFirst();
		
		routes = readRoutes(cursor);
		
		cursor.close();
		return routes;
	}

	/**
	 * fetch coordinates by route id from db.
	 */
	public List<LatLng> getCoordinates(long routeId)
	{
		String [] coordinatesProjection = {
				"latidude",
				"longitude"};
		
		// Sorting by sequence_num restores the order in which insertCoordinates stored the points,
		// starting with index 0. No match gives an empty list, which getRouteDetails treats as not
		// downloaded.
		Cursor coordinatesCursor = contentResolver.query(DatabaseConstants.DataEntry.coordinatesUri, coordinatesProjection, 
				"associated_route_id" + "=" + routeId, null, 
				"sequence_num");
		coordinatesCursor.moveToFirst();
	
		List<LatLng> coordinates = new ArrayList<LatLng>();
		if (coordinatesCursor.getCount() > 0) {
			do {
				double lat = coordinatesCursor.getDouble(0);
				double lng = coordinatesCursor.getDouble(1);

				LatLng coord = new LatLng(lat,lng);
				coordinates.add(coord);
			} while (coordinatesCursor.moveToNext());
		}
		coordinatesCursor.close();
		return coordinates;
	}

	/**
	 * fetch checkpoints by route id from db, in order of distance along the route.
	 */
	public List<Checkpoint> getCheckpoints(long routeId)
	{
		String [] projection = {
				"_id",
				"name",
				"description",
				"latidude",
				"longitude",
				"distance_along_route"};

		// Unlike the coordinate query, routeId is bound here as an argument.
		Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.checkpointsUri, projection,
				"associated_route_id" + "=?", new String[] {String.valueOf(routeId)},
				"distance_along_route");
		cursor.moveToFirst();

		List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
		if (cursor.getCount() > 0) {
			do {
				try {
					checkpoints.add(Checkpoint.builder()
							.id(cursor.getLong(0))
							.name(cursor.getString(1))
							.description(cursor.getString(2))
							.latitude(cursor.getDouble(3))
							.longitude(cursor.getDouble(4))
							.distanceAlongRoute(cursor.getDouble(5))
							.assocRouteId(routeId).build());
				} catch (Checkpoint.InvalidCheckpointException e) {
					// A row the builder rejects is logged and skipped. The list can then be
					// shorter than the row count but keeps its distance order.
					Log.e(getClass().getName(), "Invalid checkpoint in route " + routeId, e);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return checkpoints;
	}

	/**
	 * fetch total distance by route id from db.
	 */
	public float getTotalDistance(long routeId)
	{
		String [] projection = {
				"total_distance"
		};
	
		Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.routesUri, projection, "_id" + "=" + routeId, null, null);
		cursor.moveToFirst();
		
		float distance = 0;
		// Any row count other than exactly one, including no match, leaves the result at 0.
		if (cursor.getCount() == 1) {
			distance = cursor.getFloat(0);
		}
		
		cursor.close();
		
		return distance;
	}

	/**
	 * fetch only purchase_id of @link Route
	 * @param routeId
	 */
	public String getPurchaseId(long routeId)
	{
		String [] projection = {
				"purchase_id"
		};
		
		Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.routesUri, projection, "_id" + "=" + routeId, null, null);
		cursor.moveToFirst();

		String purchaseId = null;
		// Returns null when the route is not found. A stored NULL purchase_id also gives null.
		if (cursor.getCount() == 1) {
			purchaseId = cursor.getString(0);
		}

		cursor.close();
		return purchaseId;
	}

	/**
	 * Fetch route by route Id from db
	 * @param routeId
	 */
	public Route getRoute(long routeId)
	{
		// All columns are fetched because readRoutes reads them by name.
		Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.routesUri, null, "_id" + "=" + routeId, null, null);
		cursor.moveToFirst();
		
		Route route = null;
		List<Route> routes = readRoutes(cursor);
		// Zero matches or more than one are logged and give null.
		if (routes.size() == 1)
		{
		    route = routes.get(0);
		} else {
			Log.e(getClass().getName(), "getRoute return with size: " + routes.size());
		}
		cursor.close();
		return route;
	}

    /**
     * unlock routes by list of route Ids
     * @param routeIds
     */
    public void unlockRoutes(List<Long> routeIds) {
        // Sets unlocked=1 in a single update on every route whose _id is in the list.
        ContentValues routeUpdateValues = new ContentValues();
        routeUpdateValues.put("unlocked", 1);

        String [] routeIdsParam = new String[routeIds.size()];
        String routeIdsString = "";
        
        // Adds one placeholder per ID. For [4, 9] the selection becomes "_id=?OR _id=?" with
        // arguments {"4", "9"}. An empty list gives an empty selection and no arguments.
        for (int i = 0; i < routeIdsParam.length; i++) {
        	routeIdsParam[i] = routeIds.get(i).toString();
        	
        	if (i == 0) {
            	routeIdsString += "_id" + "=?";
            } else {
            	routeIdsString += "OR " + "_id" + "=?";
            }
        }
        
        contentResolver.update(DatabaseConstants.DataEntry.routesUri,
        		routeUpdateValues, routeIdsString, routeIdsParam);
    }
	
    /**
     * unlock route by purchased id
     * @param purchasedId
     */
	public void unlockRouteByPurchase(String purchasedId)
	{
		ContentValues routeUpdateValues = new ContentValues();
		routeUpdateValues.put("unlocked", 1);
		// Unlocks every route that has this purchase ID. String.valueOf turns a null argument into
		// the text "null".
		contentResolver.update(DatabaseConstants.DataEntry.routesUri, 
				routeUpdateValues, 
				"purchase_id" + "=?", 
				new String[] {String.valueOf(purchasedId)});
	}
	
	/**
	 * unlock route by id
	 * @param id
	 */
	public void unlockRoute(long id)
	{
		ContentValues routeUpdateValues = new ContentValues();
		routeUpdateValues.put("unlocked", 1);
		contentResolver.update(DatabaseConstants.DataEntry.routesUri, 
				routeUpdateValues, 
				"_id" + "=" + id, 
				null);
	}
	
	/**
	 * Sets unlocked flag of all routes to 0 except of free route
	 */
	public void lockAllRoutes() {
        ContentValues routeUpdateValues = new ContentValues();
        routeUpdateValues.put("unlocked", 0);
        // Routes whose purchase_id equals free keep their flag, and all others are set to 0. Rows
        // with a NULL purchase_id do not satisfy the comparison and stay unchanged.
        contentResolver.update(DatabaseConstants.DataEntry.routesUri,
        		routeUpdateValues, "purchase_id" + "!=\"" + "free" +"\"", null);
	}
	
	/**
	 * insert routes one bulk
	 * @param routes List of routes
	 */
	public void insertRoutes(List<Route> routes, long routeId, boolean isAmazonReCreation)
	{
		// The flags are saved before the bulk insert because replaced rows take their unlocked
		// value from the incoming Route objects, which could reset unlocks the user already had.
		if (!isAmazonReCreation) {
			saveUnlockedRoutes();
		}

		int insertedRoutes = 0;
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		for (Route route : routes)
		{
			// The route whose ID equals routeId is left out of the insert and keeps all its
			// existing rows, including its coordinates and checkpoints.
			if (route.getId() != routeId) {
				ContentValues routeValues = routeToValues(route);
				// Each row carries the extra key __sql_insert_or_replace__ set to true alongside
				// its column values.
				routeValues.put("__sql_insert_or_replace__", true);
				valueList.add(routeValues);
				// The old coordinates and checkpoints of each replaced route are deleted at once.
				// getRouteDetails then returns null for those routes until new details are stored.
				// Their excluded IDs and bearings are left alone.
				deleteRouteData(route.getId());
			}
		}
		// bulkInsert returns the number of rows the provider reports as inserted, and that count
		// feeds the new-route counter.
		insertedRoutes = contentResolver.bulkInsert(DatabaseConstants.DataEntry.routesUri, valueList.toArray(new ContentValues[valueList.size()]));

		Log.i(getClass().getName(), "Inserting " + Integer.toString(insertedRoutes) + " routes");
		
		addNewRouteCount(insertedRoutes);

		if (!isAmazonReCreation) {
			// The flags are reapplied only when they were saved above. With isAmazonReCreation
			// set, the unlocked values of the incoming routes stand.
			restoreUnlockedRoutes();
		}
	}
	
	private ContentValues routeToValues(Route route)
	{
		ContentValues routeValues = new ContentValues();
		// _id is written explicitly, so route IDs stay the same across replacements. The Route's
		// unlocked and streetView values become the stored flags.
		routeValues.put("_id", route.getId());
		routeValues.put("purchase_id", route.getPurchaseId());
		routeValues.put("unlocked", route.getUnlocked());
		routeValues.put("streetView", route.isStreetView());
		routeValues.put("name", route.getName());
		routeValues.put("icon_locked", route.getIconLockedString());
		routeValues.put("icon_unlocked", route.getIconUnlockedString());
		routeValues.put("total_distance", route.getTotalDistance());
		routeValues.put("location", route.getLocation());
		routeValues.put("category", route.getCategory());
		routeValues.put("panoramio", route.getPanoramio());
		routeValues.put("titlePicture", route.getTitlePicture());
		
		return routeValues;
	}

	private void addNewRouteCount(int insertedRoutes) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Adds to a running counter: a stored 2 plus 5 inserted routes gives 7. A missing setting
		// counts as 0.
		int newRouteCount = prefs.getInt(context.getString(R.string.setting_new_route_count), 0);
		prefs.edit().putInt(context.getString(R.string.setting_new_route_count),
				newRouteCount + insertedRoutes).apply();
	}
	
	/**
	 * insert coordinates via building a set of coordinates with sequence numbers
	 * @param coordinates List of coordinates starting with first coordinate
	 * @param routeId associated ID of route
	 */
	public void insertCoordinates(List<LatLng> coordinates, long routeId) {
		ContentValues [] coordinateValues = new ContentValues[coordinates.size()];
		for (int i = 0; i < coordinates.size(); i++) {
			LatLng coordinate = coordinates.get(i);

			// sequence_num is the list index, so three points get 0, 1 and 2 in list order. An
			// empty list sends an empty array to bulkInsert.
			coordinateValues[i] = coordinateValues(routeId, i, coordinate);
		}
		int insertCount = contentResolver.bulkInsert(DatabaseConstants.DataEntry.coordinatesUri, coordinateValues);
		Log.i(getClass().getName(), "Inserting " + Integer.toString(insertCount) + " coordinates");
	}
	
	private ContentValues coordinateValues(long routeId, int sequenceNum, LatLng coordinate) {
		ContentValues coordinateValues = new ContentValues();

		coordinateValues.put(
				"associated_route_id", 
				routeId);
		coordinateValues.put(
				"sequence_num", 
				sequenceNum);
		coordinateValues.put(
				"latidude", 
				coordinate.latitude);
		coordinateValues.put(
				"longitude", 
				coordinate.longitude);
		
		return coordinateValues;
	}

	public void insertCheckpoints(List<Checkpoint> checkpoints, long routeId) {
		if (checkpoints != null && !checkpoints.isEmpty()) {
			// Null or empty lists insert nothing. _id is not written, so the table's AUTOINCREMENT
			// assigns new IDs and the Checkpoint's own id is not stored.
			ContentValues [] checkpointValues = new ContentValues[checkpoints.size()];
			for (int i = 0; i < checkpoints.size(); i++) {
				checkpointValues[i] = checkpointValues(routeId, checkpoints.get(i));
			}
			int insertCount = contentResolver.bulkInsert(DatabaseConstants.DataEntry.checkpointsUri, checkpointValues);
			Log.i(getClass().getName(), "Inserting " + Integer.toString(insertCount) + " checkpoints");
		}
	}

	private ContentValues checkpointValues(long routeId, Checkpoint checkpoint) {
		ContentValues checkpointValues = new ContentValues();

		checkpointValues.put("name", checkpoint.getName());
		checkpointValues.put("description", checkpoint.getDescription());
		checkpointValues.put("latidude", checkpoint.getLatitude());
		checkpointValues.put("longitude", checkpoint.getLongitude());
		checkpointValues.put("associated_route_id", routeId);
		checkpointValues.put("distance_along_route", checkpoint.getDistanceAlongRoute());

		return checkpointValues;
	}

	public void insertExcludedPanoIds(List<ExcludedPanoIds> excludedIds, long routeId) {
		if (excludedIds != null && !excludedIds.isEmpty()) {
			ContentValues [] excludedPanoIdValues = new ContentValues[excludedIds.size()];
			for (int i = 0; i < excludedIds.size(); i++) {
				// Only the panoId field of each entry is stored.
				String panoId = excludedIds.get(i).panoId;
	
				excludedPanoIdValues[i] = excludedPanoValues(routeId, panoId);
			}
			int insertCount = contentResolver.bulkInsert(DatabaseConstants.DataEntry.excludedIdsUri, excludedPanoIdValues);
			Log.i(getClass().getName(), "Inserting " + Integer.toString(insertCount) + " excluded Ids");
		}
	}
	
	private ContentValues excludedPanoValues(long routeId, String panoId) {
		ContentValues excludedIdValues = new ContentValues();

		excludedIdValues.put(
				"associated_route_id", 
				routeId);
		excludedIdValues.put(
				"panoId", 
				panoId);
		
		return excludedIdValues;
	}

	public void insertBearings(List<StreetViewBearing> bearings, long routeId) {
		if (bearings != null && !bearings.isEmpty()) {
			ContentValues [] bearingValues = new ContentValues[bearings.size()];
			for (int i = 0; i < bearings.size(); i++) {
				StreetViewBearing bearing = bearings.get(i);
	
				bearingValues[i] = bearingValues(routeId, bearing);
			}
			int insertCount = contentResolver.bulkInsert(DatabaseConstants.DataEntry.bearingsUri, bearingValues);
			Log.i(getClass().getName(), "Inserting " + Integer.toString(insertCount) + " bearings Ids");
		}
	}
	
	private ContentValues bearingValues(long routeId, StreetViewBearing bearing) {
		ContentValues bearingValues = new ContentValues();

		bearingValues.put(
				"associated_route_id", 
				routeId);
		bearingValues.put(
				"panoId", 
				bearing.panoId);
		bearingValues.put(
				"heading", 
				Double.valueOf(bearing.heading));
		bearingValues.put(
				"pitch", 
				Double.valueOf(bearing.pitch));

		return bearingValues;
	}

    private void deleteRouteData(long routeId) {
		// Only the route's checkpoints and coordinates are removed, with routeId joined into the
		// selection text.
		contentResolver.delete(DatabaseConstants.DataEntry.checkpointsUri, 
				"associated_route_id" + "=" + routeId, 
				null);
		contentResolver.delete(DatabaseConstants.DataEntry.coordinatesUri, 
				"associated_route_id" + "=" + routeId, 
				null);
	}

	/**
	 * The cursor must already be on its first row, as every caller arranges with moveToFirst.
	 * Reading starts at the current position and advances to the end.
	 */
	private ArrayList<Route> readRoutes(Cursor cursor) {
		ArrayList<Route> routes = new ArrayList<Route>();
		
		if (cursor.getCount() > 0) {
			do {
				routes.add(readRoute(cursor));
			} while (cursor.moveToNext());
		}
		
		return routes;
	}
	
	private Route readRoute(Cursor cursor) {
  	  	// getColumnIndex returns -1 for a column that is not in the projection, so the cursor must
  	  	// include every column read here.
  	  	int columnIndex = cursor.getColumnIndex("_id");
  	  	long id = cursor.getLong(columnIndex);
  	  	
  	  	columnIndex = cursor.getColumnIndex("name");
  	  	String name = cursor.getString(columnIndex);

  	  	columnIndex = cursor.getColumnIndex("icon_locked");
  	  	String iconLockedString = cursor.getString(columnIndex);

  	  	columnIndex = cursor.getColumnIndex("icon_unlocked");
  	  	String iconUnlockedString = cursor.getString(columnIndex);

  	  	columnIndex = cursor.getColumnIndex("total_distance");
  	  	float totalDistance = cursor.getFloat(columnIndex);
  	  	
  	  	columnIndex = cursor.getColumnIndex("location");
  	  	String location = cursor.getString(columnIndex);

  	  	columnIndex = cursor.getColumnIndex("category");
  	  	String category = cursor.getString(columnIndex);
  	  	
  	  	columnIndex = cursor.getColumnIndex("unlocked");
  	  	// Integer flags become booleans by testing > 0, so any positive stored value counts as
  	  	// true.
  	  	int unlocked = cursor.getInt(columnIndex);
  	  	
  	  	columnIndex = cursor.getColumnIndex("purchase_id");
  	  	String purchaseId = cursor.getString(columnIndex);

  	  	columnIndex = cursor.getColumnIndex("panoramio");
  	  	int panoramio = cursor.getInt(columnIndex);
  	  	
  	  	columnIndex = cursor.getColumnIndex("titlePicture");
  	  	String titlePicture = cursor.getString(columnIndex);

  	  	columnIndex = cursor.getColumnIndex("streetView");
  	  	int streetViewInt = cursor.getInt(columnIndex);
  	  	
  	  	return new Route.Builder()
		.name(name)
		.id(id)
		.iconLockedString(iconLockedString)
		.iconUnlockedString(iconUnlockedString)
		.totalDistance(totalDistance)
		.location(location)
		.category(category)
		.unlocked(unlocked > 0)
		.panoramio(panoramio > 0)
		.purchaseId(purchaseId)
		.titlePicture(titlePicture)
		.streetView(streetViewInt > 0).build();
	}
}
