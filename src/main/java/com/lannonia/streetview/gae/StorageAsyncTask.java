/*
 * Uploads a profile photo to Cloud Storage on a background thread and then points the logged-in
 * user's profile picture URL at the uploaded object. doInBackground runs uploadPhoto, which signs
 * in with a service-account credential built from the P12 key file and sends a PUT. The Boolean
 * result goes to onPostExecute on the UI thread and from there to updateUserProfilePic, which does
 * nothing after a failed upload. Both steps build the object name the same way: user id,
 * underscore, photo file name. The stored URL therefore matches the uploaded path as long as both
 * steps see the same user and file.
 */
package com.lannonia.streetview.gae;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleOAuthConstants;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.AuthorizationInterceptor;
import com.lannonia.streetview.retrofit.apis.UserAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.Util;

import java.io.File;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RestAdapter;

class StorageAsyncTask extends AsyncTask<Void, Void, Boolean> {
    File keyFile, photoFile;
    /**
     * Static, so every task shares it; it serves both the credential's token requests and the
     * upload request factory.
     */
    private static final HttpTransport httpTransport = new NetHttpTransport();
    private static final JsonFactory jsonFactory = new JacksonFactory();
    String apiEndpoint;
    SharedPreferences prefs;

    public StorageAsyncTask(String apiEndpoint, File photoFile, File keyFile, SharedPreferences prefs) {
        this.apiEndpoint = apiEndpoint;
        this.keyFile = keyFile;
        this.photoFile = photoFile;
        this.prefs = prefs;
    }

    protected Boolean doInBackground(Void... urls) {
        return uploadPhoto();
    }

    protected void onPostExecute(Boolean result) {
        updateUserProfilePic(result);
    }

    /**
     * A failed upload leaves the profile as it is. The pending-upload flag stays set, so the next
     * refresh of the menu uploads the picture again.
     */
    protected void updateUserProfilePic(Boolean result) {
        if (!result) {
            return;
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(apiEndpoint)
                .setRequestInterceptor(new AuthorizationInterceptor())
                .build();
        UserAPI userAPI = restAdapter.create(UserAPI.class);
        VWUser user = LoginHelper.getInstance().getUser();
        // Same object path as the upload but over http. For example, user "42" and file "me.jpg"
        // give ".../ProfilePics/42_me.jpg".
        user.profilePicUrl = Util.host("http://storage.googleapis.com/app_pictures/ProfilePics/") + user.user + "_" + photoFile.getName();
        userAPI.updateUser(user.user, user, uploadCallback);
        // The local copy of the URL is set right after the server request is queued, without
        // waiting for the callback's result.
        LoginHelper.getInstance().setProfilePicUrl(user.profilePicUrl);
    }

    /**
     * Initialized when the task is constructed, handing this task to the callback.
     */
    private Callback<Void> uploadCallback = new ProfilePicUpdateCallback(this);

    public boolean uploadPhoto() {
        // Starts true and turns false on a non-2xx status or any exception.
        boolean success = true;
        try {
            // The credential gets read-write storage scope only and gets its token through the P12
            // private key in keyFile.
            GoogleCredential credential = new GoogleCredential.Builder().setTransport(httpTransport)
                    .setJsonFactory(jsonFactory)
                    .setTokenServerEncodedUrl(Util.host(GoogleOAuthConstants.TOKEN_SERVER_URL))
                    .setServiceAccountId("YOUR_SERVICE_ACCOUNT_EMAIL")
                    .setServiceAccountScopes(Arrays.asList("https://www.googleapis.com/auth/devstorage.read_write"))
                    .setServiceAccountPrivateKeyFromP12File(keyFile).build();

            String destinationUrl = Util.host("https://storage.googleapis.com/app_pictures/ProfilePics/") + LoginHelper.getInstance().getUser().user + "_" + photoFile.getName();
            GenericUrl genericUrl = new GenericUrl(destinationUrl);
            // Always sent as "image/jpg", whatever the file actually holds.
            FileContent fileContent = new FileContent("image/jpg", photoFile);

            HttpRequest httpRequest = httpTransport.createRequestFactory(credential).buildPutRequest(genericUrl, fileContent);
            HttpHeaders httpHeaders = new HttpHeaders();
            // Make the uploaded picture publicly readable
            httpHeaders.set("x-goog-acl", "public-read");

            httpRequest.setHeaders(httpHeaders);
            HttpResponse httpResponse = httpRequest.execute();
            // parseAsString reads the response body, and this happens before the status check
            // below.
            Log.e("", "Response is: " + httpResponse.parseAsString());

            // Success is the inclusive range 200 to 299: 204 counts as success, 304 does not.
            if (!(httpResponse.getStatusCode() >= 200 && httpResponse.getStatusCode() <= 299)) {
                success = false;
            }
        } catch (Exception e) {
            // Any exception, such as an unreadable key file, a network failure or no logged-in
            // user, is logged and becomes false, so onPostExecute still runs.
            Log.e("", "Error uploading to google storage: " + e.getMessage());
            success = false;
        }

        return success;
    }
}
