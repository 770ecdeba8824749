/*
 * Drives the walk-mates header: the selected walk's title and image, the user's progress along it
 * with a percentage, bar and medal, the user's profile picture, and a button to find more friends.
 * The constructor injects the views, reads the image sizes and registers on the Otto bus right
 * away, so unregister must be called when the header goes away. A walk selection loads the route
 * and the latest stored stat. Distance and restart events redraw progress against the stored
 * totalDistance. Login, skip and upload events redraw the picture, using the same pending-photo
 * preference flag as LeftMenuController.
 */
package com.lannonia.streetview.drawers;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.lannonia.streetview.events.LoginEvent;
import com.lannonia.streetview.events.LoginSkippedEvent;
import com.lannonia.streetview.events.MoreFriendsButtonLocationEvent;
import com.lannonia.streetview.events.ProfilePicUploadedEvent;
import com.lannonia.streetview.events.UserDistanceEvent;
import com.lannonia.streetview.events.WalkRestartEvent;
import com.lannonia.streetview.events.WalkSelectedEvent;
import com.lannonia.streetview.friends.activities.AddFriendActivity;
import com.lannonia.streetview.friends.activities.SearchFriendActivity;
import com.lannonia.streetview.gae.ProfilePictureUploader;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.dto.UserStat;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.CameraPhotoUtil;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;

import java.io.File;
import java.text.DecimalFormat;

public class WalkMatesController {

	ImageView myProfilePic;

	TextView walkTitle;

	ImageView routeImage;

	ProgressBar progressBar;

	Button moreFriendsButton;

	TextView progressText;

	ImageView medalImage;

	RelativeLayout pictureBackground;

	private Activity activity;
	/**
	 * Starts at 0, so a first WalkSelectedEvent for walk id 0 does not trigger showWalk.
	 */
	long walkId;
	/**
	 * Set from the route in showWalk and reused by every later progress event.
	 */
	float totalDistance;
	/**
	 * Width and height in pixels requested from Thumbor for the route thumbnail.
	 */
	int imageWidth;
	int imageHeight;
	private int profilePicSize;

	public WalkMatesController(Activity activity, View view) {
		// Injection must run before registering, because every event handler uses the views. A
		// required view missing from the header fails here.
		ButterKnife.inject(this, view);
		this.activity = activity;
		imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.walk_mates_image_width);
		imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.walk_mates_image_height);
		profilePicSize = activity.getResources().getDimensionPixelSize(R.dimen.side_menu_profile_pic_size);
		moreFriendsButton.setOnClickListener(moreFriendsClickListener);
		BusProvider.getBus().register(this);
	}

	public void unregister() {
		BusProvider.getBus().unregister(this);
	}

	/**
	 * Shown in place of the list's own "more friends" row, and opens the same screens: the add
	 * options with a Facebook session, the user search without one.
	 */
	private View.OnClickListener moreFriendsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FlurryAgent.logEvent("Add More Friends clicked: Walk Mates header");
			if (LoginHelper.getInstance().isFacebookSessionValid()) {
				activity.startActivity(new Intent(activity, AddFriendActivity.class));
			} else {
				activity.startActivity(new Intent(activity, SearchFriendActivity.class));
			}
			activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
		}
	};

	@Subscribe
	public void onWalkSelectedEvent(WalkSelectedEvent event) {
		// A repeated selection of the current walk is ignored, so the image and stat are not
		// reloaded.
		if (event.walkId != this.walkId) {
			this.walkId = event.walkId;
			showWalk(walkId);
		}
	}

	@Subscribe
	public void onUserDistanceEvent(UserDistanceEvent event) {
		showProgress(event.distance);
	}

	@Subscribe
	public void onWalkRestart(WalkRestartEvent event) {
		// Redraws as 0 meters, which gives a 0% bar and the placeholder medal whenever
		// totalDistance is positive.
		showProgress(0);
	}

	@Subscribe
	public void onLoginEvent(LoginEvent e) {
		showProfilePic();
	}

	@Subscribe
	public void onLoginSkippedEvent(LoginSkippedEvent e) {
		showProfilePic();
	}

	@Subscribe
	public void onProfilePicUploadedEvent(ProfilePicUploadedEvent e) {
		showProfilePic();
	}

	/**
	 * A logged-in user goes through the pending-photo check. Otherwise a freshly constructed
	 * VWUser sets the picture.
	 */
	private void showProfilePic() {
		if (LoginHelper.getInstance().isLoggedIn()) {
			uploadPendingPic();
		} else {
			new VWUser().setProfilePicture(activity, profilePicSize, myProfilePic);
		}
	}

	@Subscribe
	public void onMoreFriendsButtonLocationEvent(MoreFriendsButtonLocationEvent event) {
		// The header button is hidden while the list's own button is visible, so only one of them
		// shows.
		if (event.visible) {
			moreFriendsButton.setVisibility(View.GONE);
		} else {
			moreFriendsButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * While the flag is set, each call shows the local photo and starts another upload. Otherwise
	 * the logged-in user's stored picture is shown.
	 */
	private void uploadPendingPic() {
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
				CameraPhotoUtil.getPhotoToUploadPath(), false)) {
			showCameraPic();
			new ProfilePictureUploader(activity).upload(new File(PreferenceManager.getDefaultSharedPreferences(
					activity).getString(CameraPhotoUtil.getPhotoPath(), null)));
		} else {
			loadProfilePic(LoginHelper.getInstance().getUser());
		}
	}

	private void showCameraPic() {
		CameraPhotoUtil.loadProfilePicture(activity, myProfilePic, profilePicSize);
	}

	private void loadProfilePic(VWUser user) {
		profilePicSize = activity.getResources().getDimensionPixelSize(R.dimen.side_menu_profile_pic_size);
		user.setProfilePicture(activity, profilePicSize, myProfilePic);
	}

	private void showWalk(long walkId) {
		Route route = Util.getRoute(activity, walkId);
		walkTitle.setText(route.getShortName() + " ");

		// Thumbor resizes and smart-crops the title picture to imageWidth by imageHeight, then
		// Picasso loads the resulting URL into routeImage.
		String url = Util.getThumbor().buildImage(route.getTitlePictureURL()).resize(imageWidth, imageHeight).smart().toUrl();
		PicassoUtils.getPicasso(activity).load(url).into(routeImage);

		// The latest stored stat's end_delta becomes the starting progress in meters for this
		// walk.
		UserStat latestStat = new UserStatDataAccess(activity, activity.getContentResolver())
				.getLatestStat(walkId);
		totalDistance = route.getTotalDistance();

		showProgress(latestStat.end_delta);

	}

	private void showProgress(float progressMeters) {
		String sProgress = Util.formatDistanceValue(progressMeters, activity);
		String sDistance = Util.formatDistanceValue(totalDistance, activity);
		String longDistanceUnit = Util.getLongDistanceUnit(activity);
		// For example, 1500 m of 6000 m gives 25.0, so the text shows "25%" and the bar shows 25.
		// DecimalFormat rounds half-even, so 12.7 shows "13%" while the int cast puts the bar at
		// 12.
		double progressInPercent = progressMeters / totalDistance * 100;
		String percentValue = new DecimalFormat("##").format(progressInPercent);

		progressText.setText(sProgress + "/" + sDistance + " " + longDistanceUnit + " (" + percentValue + "%)");

		progressBar.setProgress((int) progressInPercent);

		// Reaching or passing the total distance earns the medal. Progress beyond the total still
		// prints a percentage over 100.
		if (progressMeters >= totalDistance) {
			medalImage.setImageResource(R.drawable.medal);
		} else {
			medalImage.setImageResource(R.drawable.medal_placeholder);
		}
	}
}
