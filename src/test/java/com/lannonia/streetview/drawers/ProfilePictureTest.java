/*
 * Logs in as user 1001, gives the device a camera activity, clicks the header picture to start a
 * capture, and writes a PNG into the output Uri as a camera would. The result is then fed back
 * while the app is paused. The first upload is pointed at a closed local port and must leave the
 * profile without a picture. Restoring the server property, then pausing and resuming again,
 * retries the upload. The test checks the bytes and URL on the server, the user held by
 * LoginHelper, the cleared pending-upload preference, and finally that the header shows a Picasso
 * drawable.
 */
package com.lannonia.streetview.drawers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.gae.ProfilePictureUploader;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.server.ServerState;
import com.lannonia.streetview.util.CameraPhotoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void takenPictureReachesTheServerAndBecomesTheProfilePicture() throws Exception {
        MainActivity activity = BackendRule.startApp();
        BackendRule.logIn("ada@walkers.example", "walking1");

        // A device with a camera app.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The device needs the camera feature and an activity answering ACTION_IMAGE_CAPTURE in
        // the default category; implicit activity starts only resolve to activities with that
        // category.
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);

        activity.findViewById(R.id.profile_pic).performClick();
        ShadowActivity.IntentForResult taking = shadowOf(activity).getNextStartedActivityForResult();
        // The capture is started for result with request code 1, which the result below is
        // delivered against.
        assertEquals(1, taking.requestCode);
        byte[] photo = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // The app chooses the output file through EXTRA_OUTPUT, so the photo is written straight
        // to that path.
        Files.write(new File(((Uri) taking.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        // The result arrives while paused, as on returning from the camera; the upload starts on
        // the resume below, after the server property has been changed.
        BackendRule.app().pause();
        shadowOf(activity).receiveResult(taking.intent, Activity.RESULT_OK, null);
        // The first upload finds no network: the profile keeps no picture.
        String server = System.getProperty("streetview.server");
        // Port 0 picks a free port, and closing the socket leaves nothing listening there, so the
        // upload's connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("streetview.server", "http://127.0.0.1:" + closed.getLocalPort());
        // The private static uploadTask is read by reflection, to tell when a new upload has
        // started and finished.
        Field uploading = ProfilePictureUploader.class.getDeclaredField("uploadTask");
        uploading.setAccessible(true);
        // The earlier task, possibly null, is kept so the wait below only accepts a different task
        // object.
        Object before = uploading.get(null);
        BackendRule.app().resume();
        BackendRule.idleUntil(() -> uploading.get(null) != before
                && ((AsyncTask<?, ?, ?>) uploading.get(null)).getStatus() == AsyncTask.Status.FINISHED);
        assertNull(LoginHelper.getInstance().getUser().profilePicUrl);
        // Back online, the menu's next showing uploads it.
        System.setProperty("streetview.server", server);
        BackendRule.app().pause();
        BackendRule.app().resume();

        ServerState state = backend.server().getState();
        BackendRule.idleUntil(() -> state.getUserById(1001).profilePicUrl != null
                && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(CameraPhotoUtil.getPhotoToUploadPath(), true));
        String url = state.getUserById(1001).profilePicUrl;
        // The file is looked up by the part of the URL from /app_pictures/ on, without scheme and
        // host.
        assertArrayEquals(photo, state.getFile(url.substring(url.indexOf("/app_pictures/"))).bytes);
        assertEquals(url, LoginHelper.getInstance().getUser().profilePicUrl);
        // The stored name starts with the user id and an underscore under ProfilePics, below this
        // server's URL.
        assertTrue(url.startsWith(backend.server().getUrl() + "/app_pictures/ProfilePics/1001_"));
        // The header then shows the picture as the server serves it (Picasso hands results over in
        // batches, after a delay on the clock).
        ImageView header = (ImageView) activity.findViewById(R.id.profile_pic);
        // Each check moves the main looper on 250 ms, because Picasso's batched delivery and
        // fade-in run on that clock.
        BackendRule.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return header.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }
}
