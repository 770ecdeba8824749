/*
 * Uploads the signed-in user's unsynced stat rows to the backend in batches of up to ten and marks
 * them synced once the server accepts them. uploadStats reads rows through the content resolver,
 * converts each to a JSONObject with cursorToJson, and hands the objects and their row ids to
 * PostDataOnlineAsynch, which posts them off the main thread. On a 200 response handleResult marks
 * those ids synced in one provider batch and, if the batch was full, starts a fresh upload for the
 * next rows. The optional callback stored on the instance hears only whether this batch's post
 * succeeded.
 */
package com.lannonia.streetview.gae;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.lannonia.streetview.R;
import com.lannonia.streetview.application.MyApplication;
import com.lannonia.streetview.contentprovider.DatabaseConstants;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.util.Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDataOnline {
	/**
	 * The inner task reads both context and resolver through its owner reference, for the
	 * string-resource column names and for the sync updates.
	 */
	Context context;
	ContentResolver resolver;
	
	/**
	 * Replaced by every uploadStats call that gets past the login check, and read by the task only
	 * after the post finishes; null means nobody is notified.
	 */
	PostDataOnlineCallback callback;
	
	public interface PostDataOnlineCallback {
		public void onSuccess();
		
		public void onFailure();
	}

	/**
	 * Constructor to send data to the server
	 */
	public PostDataOnline(Context context) {
		this.context = context;
		this.resolver = this.context.getContentResolver();
	}
	
	public void uploadStats() {
		uploadStats(null);
	}

	public void uploadStats(PostDataOnlineCallback callback) {
		// Returning here also skips storing the callback, so a caller who is not logged in gets
		// neither onSuccess nor onFailure.
		if(!LoginHelper.getInstance().isLoggedIn()) {
			// can't upload
			return;
		}
		
		this.callback = callback;
		
		// The two lists are filled in step, so the ids list holds exactly the rows whose JSON goes
		// into this batch.
		List<JSONObject> json = new ArrayList<JSONObject>();
		List<Long> syncedStatIds = new ArrayList<Long>();
		
		collectUnsynced(json, syncedStatIds);
		
		// When no row is unsynced no task starts and the callback is never called.
		if(!json.isEmpty()) {
			JSONObject[] jsonArray = json.toArray(new JSONObject[json.size()]);
			
			PostDataOnlineAsynch asynch = new PostDataOnlineAsynch(this, syncedStatIds);
			asynch.execute(jsonArray);
		}
	}

	// collects at most 10 unsynced records, ordered by end time
	private void collectUnsynced(List<JSONObject> json, List<Long> synched) {
		int count = 0;

		// Selects rows whose synced column is 0, sorted by the end-time column; column names come
		// from string resources, so the JSON keys built later match them.
		Cursor unsyncedStats = resolver.query(DatabaseConstants.DataEntry.userStatDataUri, null, context.getString(R.string.synched_with_server) + "=0", null, context.getString(R.string.end_time));
		unsyncedStats.moveToFirst();

		// moveToFirst must come before reading; the count check guards an empty cursor, since a
		// do-while would otherwise read a row that is not there.
		if (unsyncedStats.getCount() > 0) {
			do {
				long id = unsyncedStats.getLong(unsyncedStats.getColumnIndex("_id"));

				synched.add(id);

				JSONObject r = cursorToJson(unsyncedStats);
				
				json.add(r);

				// The limit is tested after moveToNext, so with 25 unsynced rows rows 1 to 10 are
				// taken and the loop stops with count at 10.
				count++;
			} while (unsyncedStats.moveToNext() && count < 10);
		}
		
		unsyncedStats.close();
	}
	
	/**
	 * Reads each column of the cursor's current row by name and writes it under the same key,
	 * keeping long, float, int and string types; returns null if any put throws.
	 */
	private JSONObject cursorToJson(Cursor c) {

		// now populate the records
		// NB there has to be a better way to do this than column index . . .
		long startTime = c.getLong(c.getColumnIndex(context.getString(R.string.start_time)));
		long endTime = c.getLong(c.getColumnIndex(context.getString(R.string.end_time)));
		long userStartTime = c.getLong(c.getColumnIndex(context.getString(R.string.user_start_time)));
		long userEndTime = c.getLong(c.getColumnIndex(context.getString(R.string.user_end_time)));
		String user = c.getString(c.getColumnIndex(context.getString(R.string.user)));
		long routeId = c.getLong(c.getColumnIndex(context.getString(R.string.route_id)));
		float startDelta = c.getFloat(c.getColumnIndex(context.getString(R.string.start_delta)));
		float endDelta = c.getFloat(c.getColumnIndex(context.getString(R.string.end_delta)));
		int numCheckpointHits = c.getInt(c.getColumnIndex(context.getString(R.string.num_checkpoints)));
		int numPanoramioHits = c.getInt(c.getColumnIndex(context.getString(R.string.num_panoramio)));
		int finishedWalk = c.getInt(c.getColumnIndex(context.getString(R.string.finished_walk)));
		String inputType = c.getString(c.getColumnIndex(context.getString(R.string.setting_input_type)));
		int sharedOnFacebook = c.getInt(c.getColumnIndex("sharedOnFacebook"));

		JSONObject json = null;

		try {
			json = new JSONObject();

			json.put(context.getString(R.string.start_time), startTime);
			json.put(context.getString(R.string.end_time), endTime);
			json.put(context.getString(R.string.user_start_time), userStartTime);
			json.put(context.getString(R.string.user_end_time), userEndTime);
			json.put(context.getString(R.string.user), user);
			json.put(context.getString(R.string.route_id), routeId);
			json.put(context.getString(R.string.start_delta), startDelta);
			json.put(context.getString(R.string.end_delta), endDelta);
			json.put(context.getString(R.string.num_checkpoints), numCheckpointHits);
			json.put(context.getString(R.string.num_panoramio), numPanoramioHits);
			json.put(context.getString(R.string.finished_walk), finishedWalk);
			json.put(context.getString(R.string.setting_input_type), inputType);
			json.put("sharedOnFacebook", sharedOnFacebook);
			
		} catch (JSONException e) {
			e.printStackTrace();

			Log.e(this.getClass().getName(), "Error loading JSON", e);

			json = null;
		}

		return json;
	}

	/**
	 * Static nested task with an explicit owner reference; ids lists the rows sent in this batch
	 * so exactly those are marked synced afterwards.
	 */
	static class PostDataOnlineAsynch extends AsyncTask<JSONObject, Void, Boolean> {
		final PostDataOnline owner;
		private List<Long> ids;

		public PostDataOnlineAsynch(PostDataOnline owner, List<Long> ids) {
			this.owner = owner;
			this.ids = ids;
		}
		
		protected Boolean doInBackground(JSONObject... json) {
			return postStats(json);
		}

		/**
		 * Runs on the main thread after doInBackground, so the callback and the provider batch run
		 * there.
		 */
		protected void onPostExecute(Boolean postOk) {
			handleResult(postOk);
		}

		// Post values to the server
		protected Boolean postStats(JSONObject... json) {
			Log.i(getClass().getName(), "Uploading user stats...");

			boolean result = true;
			
			DefaultHttpClient client;
			StringEntity se;
			// The body is a JSON array whose first element is the user value, followed by each
			// non-null record, e.g. [user, r1, r2, r3] for three rows.
			JSONArray colJSON = new JSONArray();
			
			colJSON.put(LoginHelper.getInstance().getUser().user);
			
			for(JSONObject object : json) {
				if(object != null) {
					colJSON.put(object);
				}
			}
			
			try {
				client = new DefaultHttpClient();
				
				// Login is checked again because the task runs later than uploadStats; if it fails
				// the post is skipped and failure is reported.
				if (!LoginHelper.getInstance().isLoggedIn()) {
					return false;
				}
								
				// The user value is URL-encoded as a query parameter so characters such as spaces
				// or ampersands keep the query intact.
				String url = Util.host("https://backend.example/userstats?user=")
						+ URLEncoder.encode(String.valueOf(LoginHelper.getInstance().getUser().user), "UTF-8");
				HttpPost post = new HttpPost(url);
				se = new StringEntity(colJSON.toString());
				post.setEntity(se);

				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");
				post.setHeader("Authorization", MyApplication.authToken);

				// make POST request to the given URL
				HttpResponse httpResponse = client.execute(post);

				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only status 200 counts as success; any other status leaves the rows unsynced, so
				// the next upload sends them again.
				if (statusCode != HttpStatus.SC_OK) {
					result = false;
					Log.e(this.getClass().getName(), "Received bad response code");
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}

			return result;
		}

		/**
		 * On success the callback is told first, then the rows are marked synced; a failed post
		 * changes nothing in the database.
		 */
		protected void handleResult(Boolean result) {
			if (result) {
				if(owner.callback != null) {
					owner.callback.onSuccess();
				}
				
				Log.i(getClass().getName(), "User stats successfully uploaded!");
				
				boolean applyOperations = applyOperations(buildSyncOperations());
				
				// Only a full batch of 10 can mean more rows remain: 10 ids start another round, 7
				// stop here. The follow-up has no callback, so the caller hears only about the
				// first batch.
				if (applyOperations && ids.size() == 10) {
					// recall uploadStats to continue uploading
					new PostDataOnline(owner.context).uploadStats();
				}
				
			} else {
				if(owner.callback != null) {
					owner.callback.onFailure();
				}
				
				Log.e(getClass().getName(), "Problem when uploading user stats");
			}
		}
		
		// marks the uploaded records as synched
		private ArrayList<ContentProviderOperation> buildSyncOperations() {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
			for(long id : ids) {
				ContentProviderOperation update = ContentProviderOperation.newUpdate(
						new Uri.Builder().scheme("content").authority("com.lannonia.streetview.provider")
								.path("user_stat_data").appendPath(String.valueOf(id)).build())
						.withValue(owner.context.getString(R.string.synched_with_server), 1)
						.build();
				
				ops.add(update);
			}
			
			return ops;
		}
		
		/**
		 * Any provider exception is logged and turned into false, which also stops the follow-up
		 * upload.
		 */
		private boolean applyOperations(ArrayList<ContentProviderOperation> ops) {
			boolean result = true;
			try {
				owner.resolver.applyBatch("com.lannonia.streetview.provider", ops);
			} catch (RemoteException e) {
				Log.e(getClass().getName(), "Exception:", e);
				
				result = false;
			} catch (OperationApplicationException e) {
				Log.e(getClass().getName(), "Exception:", e);
				
				result = false;
			}
			
			return result;
		}
	}
}
