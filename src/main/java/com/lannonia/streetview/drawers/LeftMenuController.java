/*
 * Drives the side-menu profile header: it shows the logged-in user's name and picture or a guest
 * view, and lets some users take a new profile photo with the camera. The constructor injects the
 * views and shows the default picture. register subscribes to the Otto bus and refreshes at once,
 * and each login, skip or upload event refreshes again through refreshProfile. A photo is taken in
 * two steps: dispatchTakePicture creates the target file and stores its path in the default
 * SharedPreferences, then onActivityResult marks it pending so the next refresh shows and uploads
 * it. The host must pair register with unregister and forward its onActivityResult here.
 */
package com.lannonia.streetview.drawers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;
import com.lannonia.streetview.R;
import com.lannonia.streetview.events.LoginEvent;
import com.lannonia.streetview.events.LoginSkippedEvent;
import com.lannonia.streetview.events.ProfilePicUploadedEvent;
import com.lannonia.streetview.gae.ProfilePictureUploader;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.CameraPhotoUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LeftMenuController {

	/**
	 * The four view fields are package-private so the generated ViewInjector can assign and reset
	 * them.
	 */
	TextView profileNameText;

	ImageView profilePic;

	ImageView profilePicBackground;

	ImageView cameraIcon;

	Context context;
	/**
	 * Pixel size used when loading either the camera photo or the user's stored picture.
	 */
	private int profilePicSize;
	/**
	 * Set by createImageFile to the absolute path of the file the camera writes to.
	 */
	private String photoPath;

	/**
	 * Injection must come first because initViews uses profilePic, and a required view missing
	 * from the layout throws here.
	 */
	public LeftMenuController(Context context, View view) {
		ButterKnife.inject(this, view);
		this.context = context;
		profilePicSize = context.getResources().getDimensionPixelSize(R.dimen.side_menu_profile_pic_size);
		initViews();
	}

	private void initViews() {
		profilePic.setImageResource(R.drawable.default_profile_pic);
		profilePic.setOnClickListener(profilePicClickListener);
	}

	private View.OnClickListener profilePicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The camera opens only if the device has a camera and the user has neither skipped
			// login nor holds a valid Facebook session. Every other press is only logged.
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
					&& !LoginHelper.getInstance().isLoginSkipped() && !LoginHelper.getInstance().isFacebookSessionValid()) {
				dispatchTakePicture();
				FlurryAgent.logEvent("Profile Pic Pressed: left menu email login");
			} else {
				FlurryAgent.logEvent("Profile Pic Pressed: left menu fb login");
			}
		}
	};

	/**
	 * Refreshing right away makes the header correct even if no event arrives after registering.
	 */
	public void register() {
		BusProvider.getBus().register(this);
		refreshProfile();
	}

	@Subscribe
	public void onSkipLogin(LoginSkippedEvent event) {
		refreshProfile();

	}

	@Subscribe
	public void onLoginEvent(LoginEvent event) {
		refreshProfile();
	}

	@Subscribe
	public void onProfilePicUploadedEvent(ProfilePicUploadedEvent event) {
		refreshProfile();
	}

	/**
	 * A logged-in user gets their name and either the pending camera photo or their stored
	 * picture. Anyone else gets the guest view.
	 */
	private void refreshProfile() {
		if (LoginHelper.getInstance().isLoggedIn()) {
			showName();
			updateUser(LoginHelper.getInstance().getUser());
		} else {
			showGuest();
		}
	}

	public void unregister() {
		BusProvider.getBus().unregister(this);
	}

	/**
	 * The context must be a FragmentActivity for the cast below. Nothing happens if no app handles
	 * image capture or if the file can't be created, because the IOException is swallowed and
	 * photoFile stays null. Request code 1 is the code that onActivityResult checks.
	 */
	final void dispatchTakePicture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("1234", photoPath)
						.apply();
				((FragmentActivity) context).startActivityForResult(takePictureIntent, 1);
			}
		}
	}

	/**
	 * The name is "JPEG_", then a yyyyMMdd_HHmmss timestamp, then an underscore, then the random
	 * digits createTempFile adds, with ".jpg" at the end. The path is stored under
	 * CameraPhotoUtil.getPhotoPath(), where updateUser and WalkMatesController read it back to
	 * upload it.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";

		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result of mkdirs is ignored. If the directory still doesn't exist, createTempFile
		// throws IOException and dispatchTakePicture stops quietly.
		storageDir.mkdirs();
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		photoPath = image.getAbsolutePath();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(CameraPhotoUtil.getPhotoPath(), photoPath).apply();
		return image;
	}

	/**
	 * A picture taken for request 1 waits under the user's upload flag; updateUser uploads it on the
	 * next refresh.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or another request code leaves the pending flag as it was.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putBoolean(CameraPhotoUtil.getPhotoToUploadPath(), true).apply();
		}
	}

	/**
	 * While the pending flag is set, each refresh shows the local photo and starts an upload. This
	 * class never clears the flag.
	 */
	private void updateUser(VWUser user) {
		profileNameText.setText(user.displayName);
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CameraPhotoUtil.getPhotoToUploadPath(),
				false)) {
			loadUploadedPic();
			new ProfilePictureUploader(context).upload(new File(PreferenceManager.getDefaultSharedPreferences(
					context).getString(CameraPhotoUtil.getPhotoPath(), null)));
		} else {
			loadProfilePic(user);
		}
	}

	/**
	 * The camera hint is hidden for guests, although clicks still reach the listener.
	 */
	private void showGuest() {
		profileNameText.setText("You");
		profilePic.setImageResource(R.drawable.default_profile_pic);
		cameraIcon.setVisibility(View.INVISIBLE);
	}

	private void showName() {
		// Only makes the name visible; updateUser sets its text.
		profileNameText.setVisibility(View.VISIBLE);
	}

	private void loadUploadedPic() {
		cameraIcon.setVisibility(View.INVISIBLE);
		CameraPhotoUtil.loadProfilePicture(context, profilePic, profilePicSize);
	}

	private void loadProfilePic(VWUser user) {
		// The camera hint shows only for a user who has neither skipped login nor has a Facebook
		// session and who has no picture URL yet. The first two conditions are the same ones the
		// click listener checks.
		if (LoginHelper.getInstance().isLoginSkipped() || LoginHelper.getInstance().isFacebookSessionValid()
				|| user.profilePicUrl != null) {
			cameraIcon.setVisibility(View.INVISIBLE);
		} else {
			cameraIcon.setVisibility(View.VISIBLE);
		}
		profilePicSize = context.getResources().getDimensionPixelSize(R.dimen.side_menu_profile_pic_size);
		user.setProfilePicture(context, profilePicSize, profilePic);
	}
}
