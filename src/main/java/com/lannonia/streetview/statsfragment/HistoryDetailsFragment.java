/*
 * Shows one past walk: summary figures, the route's title image, a map of the walked part of the
 * route, and a Facebook share button. The entry travels as JSON in the fragment arguments, and
 * onActivityCreated decodes it, adds a child map fragment and fills the views. Route details come
 * either from local storage or from a download whose callback leads to showRouteDetails. The map
 * is drawn only when the coordinates are present and the map reports ready, so whichever of
 * showRouteDetails or onMapLoaded runs second does the drawing. Sharing may first need publish
 * permission, and a share that succeeds updates both the button and the stored stat.
 */
package com.lannonia.streetview.statsfragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.lannonia.include.Checkpoint;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.lannonia.streetview.dialog.ShareHistoryDialog;
import com.lannonia.streetview.dialog.ShareHistoryDialogListener;
import com.lannonia.streetview.gae.RouteDetails;
import com.lannonia.streetview.gae.RouteDetailsDownloader.RouteDetailsDownloaderListener;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.mapfragment.MyMapFragment;
import com.lannonia.streetview.mapfragment.MyMapFragment.MyMapFragmentListener;
import com.lannonia.streetview.model.MapPoint;
import com.lannonia.streetview.model.UserPositionNotifier;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HistoryDetailsFragment extends SherlockFragment implements
		ShareHistoryDialogListener, RouteDetailsDownloaderListener, MyMapFragmentListener {

	/**
	 * The entry is stored as Gson JSON under "STAT", the key onActivityCreated reads back.
	 * Arguments are kept when the fragment is re-created, so the entry comes back with it.
	 */
	public static HistoryDetailsFragment newInstance(HistoryEntry entry) {
		final Gson gson = new Gson();
		Bundle args = new Bundle();
		args.putString("STAT", gson.toJson(entry));
		HistoryDetailsFragment f = new HistoryDetailsFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Decoded from the arguments in onActivityCreated and null before then.
	 */
	private HistoryEntry entry;

	@InjectView(R.id.history_details_date) TextView dateText;
	@Optional @InjectView(R.id.history_details_route_image) ImageView routeImage;
	@InjectView(R.id.history_details_distance) TextView distanceText;
	@InjectView(R.id.history_details_time) TextView timeText;
	@InjectView(R.id.history_details_checkpoints) TextView checkpointsText;
	@InjectView(R.id.history_details_facebook_share_button) Button facebookShareButton;
	@InjectView(R.id.history_details_facebook_logo) ImageView facebookLogo;
	@InjectView(R.id.history_details_map) FrameLayout mapFrame;
	@InjectView(R.id.history_details_white_frame2) View bottomFrame;
	@InjectView(R.id.history_details_separator2) View bottomLine;
	
	/**
	 * Child fragment created in addMapFragment; both drawing paths go through it.
	 */
	MyMapFragment mapFragment;	

	private RelativeLayout.LayoutParams imageLayoutParams;
	/**
	 * Set when the share button had to request publish permission; onResume clears it once the
	 * permission is present and opens the dialog it deferred.
	 */
	boolean pendingFacebookShare;
	/**
	 * Checkpoints outside the walked slice; checkpointPoints below holds those inside it.
	 * showCheckpoints rebuilds both lists.
	 */
	private ArrayList<MapPoint> routePoints;
	private ArrayList<MapPoint> checkpointPoints;
	/**
	 * Full route polyline, null until route details arrive; while it is null, drawRoute draws
	 * nothing.
	 */
	private List<LatLng> coordinates;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		pendingFacebookShare = false;
		if (savedInstanceState != null) {
			// After re-creation, a share dialog may still be attached under the tag
			// showShareDialog uses, and re-registering the listener sends its success or error to
			// this new instance.
			ShareHistoryDialog prevShareDialog = (ShareHistoryDialog) getActivity()
					.getSupportFragmentManager().findFragmentByTag("shareHistoryDialog");
			if (prevShareDialog != null)
				prevShareDialog.setListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.history_details, container, false);
		// A required view missing from the layout makes this call throw IllegalStateException.
		ButterKnife.inject(this, v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from the permission request resumes the fragment. The deferred dialog opens
		// only if the permission was granted, and clearing the flag means it opens just once.
		if (pendingFacebookShare && hasPublishPermissions(Session.getActiveSession())) {
			FlurryAgent.logEvent("History Details: FB Share After Accepting Permissions");
			pendingFacebookShare = false;
			showShareDialog();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map fragment must exist before loadData, because route details read from storage
		// call drawRouteIfReady at once and it uses mapFragment.
		addMapFragment();
		mapFragment.setListener(this);
		
		final String stat = getArguments().getString("STAT");
		entry = new Gson().fromJson(stat, HistoryEntry.class);
		loadData();
		ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(getString(R.string.History));
		actionBar.setLogo(R.drawable.logo_back);
		// loadData leaves an unshared entry with an enabled button, so a share made before
		// re-creation is restored from the saved flag afterwards.
		if (savedInstanceState != null && savedInstanceState.getBoolean("IS_SHARED", false))
			showSharedState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A disabled share button is what marks a share made on this screen, so its state is saved
		// under IS_SHARED.
		outState.putBoolean("IS_SHARED", !facebookShareButton.isEnabled());
		super.onSaveInstanceState(outState);
	}

	private void loadData() {
		populateSummary();
		RouteDataAccess rda = new RouteDataAccess(getActivity());
		RouteDetails routeDetails = rda.getRouteDetails(entry.getRoute());			
		// Null means the details are not stored locally. The download answers on this fragment
		// through onDetailsLoaded or onError.
		if (routeDetails == null)
			rda.downloadRouteDetails(entry.getRoute(), this);
		else
			showRouteDetails(routeDetails);
		if (routeImage != null)
			loadRouteImage(rda);
		// Without a valid Facebook session the whole share row is hidden and no click listener is
		// set.
		if (LoginHelper.getInstance().isFacebookSessionValid())
			setupShareButton();
		else
			hideShareControls();
	}

	private void hideShareControls() {
		facebookShareButton.setVisibility(View.INVISIBLE);
		facebookLogo.setVisibility(View.INVISIBLE);
		// With the share row hidden, the map is pinned to the bottom of its parent with an
		// 11-pixel bottom margin and takes up the space that is left.
		RelativeLayout.LayoutParams mapLayout = ((RelativeLayout.LayoutParams)mapFrame.getLayoutParams());
		mapLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		int layoutMargin = 11;
		mapLayout.setMargins(0, 0, 0, layoutMargin);
		bottomFrame.setVisibility(View.INVISIBLE);
		bottomLine.setVisibility(View.INVISIBLE);
	}

	private void setupShareButton() {
		// An entry that is already shared shows the disabled state and gets no click listener.
		if (entry.getSharedOnFacebook())
			showSharedState();
		else
			facebookShareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("History Details: FB Share Selected");
					// Without publish_actions, the share waits for onResume through
					// pendingFacebookShare; with it, the dialog opens at once.
					if (!hasPublishPermissions(Session.getActiveSession())) {
						FlurryAgent.logEvent("History Details: FB Share No Permissions (Requesting)");
						requestPublishPermissions();
						pendingFacebookShare = true;
					} else {
						FlurryAgent.logEvent("History Details: FB Share With Permissions");
						showShareDialog();
					}
				}
			});
	}
	
	final void showShareDialog() {
		ShareHistoryDialog shareDialog = ShareHistoryDialog.newInstance(entry);
		shareDialog.setListener(this);
		// The tag must match the lookup in onCreate that re-attaches the listener.
		shareDialog.show(getActivity().getSupportFragmentManager(),	"shareHistoryDialog");
	}

	final void requestPublishPermissions() {
		Session.NewPermissionsRequest permissionsRequest = new Session.NewPermissionsRequest(
				getActivity(), Arrays.asList("publish_actions"));
		Session.getActiveSession().requestNewPublishPermissions(permissionsRequest);
	}

	private boolean hasPublishPermissions(Session session) {
		return session.getPermissions().contains("publish_actions");
	}

	@Override
	public void onShareSuccess() {
		Log.i(getClass().getName(), "Share Success, marking database");
		// The button changes first, then the stat is marked using the entry's time, so the share
		// is also recorded in the database.
		showSharedState();
		markSharedInDatabase();
	}

	@Override
	public void onShareError() {
		Util.showErrorDialog("Facebook sharing failed. Please try again later.", getActivity());
	} 

	private void markSharedInDatabase() {
		UserStatDataAccess da = new UserStatDataAccess(getActivity(), getActivity().getContentResolver());
		da.markSharedOnFacebook(entry.getTime());
	}

	private void showSharedState() {
		facebookShareButton.setBackgroundResource(R.drawable.sent_button_on_white);
		facebookShareButton.setText("Shared");
		facebookShareButton.setTextColor(getResources().getColor(R.color.request_pending));
		facebookShareButton.setEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, including the logo, acts as Back.
		getActivity().onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	private void loadRouteImage(RouteDataAccess rda) {
		Route route = rda.getRoute(entry.getRoute());
		// The image view is sized by Util and placed below the header frame, and the Thumbor URL
		// asks for exactly those width and height, so the downloaded picture matches the view.
		imageLayoutParams = Util.createTitleImageLayoutParams(getResources(), 0);
		imageLayoutParams.addRule(RelativeLayout.BELOW, R.id.history_details_frame);
		routeImage.setLayoutParams(imageLayoutParams);
		final String titlePicture = route.getTitlePictureURL();
		final String routeImageURL = Util.getThumbor().buildImage(titlePicture)
				.resize(imageLayoutParams.width, imageLayoutParams.height).smart()
				.toUrl();
		PicassoUtils.getPicasso(getActivity()).load(routeImageURL).into(routeImage);
	}

	private void populateSummary() {
		timeText.setText(Util.formatDuration(entry.getUserTime()));
		String distanceStr = Util.formatDistanceValue(entry.getDistance(), getActivity());
		String distanceUnit = Util.getLongDistanceUnit(getActivity());
		// The number is bold and the unit comes from Util, which takes the activity context.
		distanceText.setText(Html.fromHtml("<b>"+distanceStr+"</b> " + distanceUnit));
		checkpointsText.setText(Html.fromHtml("<b>"+entry.getNumCheckpoints()+"</b> checkpoints"));
		Date entryDate = new Date(entry.getTime());
		// entry.getTime() is taken as milliseconds since the epoch. Date and time use the device's
		// locale formats, joined by the localized "at" string.
		CharSequence dateStr = DateFormat.getDateFormat(getActivity()).format(entryDate);
		CharSequence timeStr = DateFormat.getTimeFormat(getActivity()).format(entryDate);
		dateText.setText(dateStr + " " + getString(R.string.at) + " " + timeStr);
	}
	
	@Override
	public void onDetailsLoaded(RouteDetails routeDetails) {
		// The download can finish after the fragment has left its activity. getActivity() is then
		// null and the result is dropped.
		if (getActivity() != null) showRouteDetails(routeDetails);
	}

	@Override
	public void onError(HttpError error) {
		// A failed download closes the screen instead of showing an empty map.
		if (getActivity() != null) getActivity().onBackPressed();
	}
	
	private void showRouteDetails(RouteDetails routeDetails) {
		// Coordinates are stored before drawRouteIfReady so that drawRoute sees them.
		coordinates = routeDetails.coordinates;
		showCheckpoints(routeDetails.checkpoints);
		drawRouteIfReady();
	}

	/**
	 * Checkpoints within the walked slice are shown by name, the rest of the route's only where
	 * they are. RouteDetails made from coordinates alone leave the list null.
	 */
	private void showCheckpoints(List<Checkpoint> checkpoints) {
		// Both lists are replaced before the null check, so drawRoute always gets lists, which are
		// empty when there are no checkpoints.
		routePoints = new ArrayList<MapPoint>();
		checkpointPoints = new ArrayList<MapPoint>();
		if (checkpoints == null)
			return;
		// Example: with a start of 200 and a distance of 500, checkpoints at 200 through 700
		// inclusive are labelled, and one at 750 goes to routePoints.
		final double stopSlice = entry.getStartDistance() + entry.getDistance();
		for (int i = 0; i < checkpoints.size(); i++) {
			MapPoint point = new MapPoint(checkpoints.get(i), getActivity(), i);
			if (point.getDistance() >= entry.getStartDistance() && point.getDistance() <= stopSlice)
				checkpointPoints.add(point);
			else
				routePoints.add(point);
		}
	}

	private void addMapFragment() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		mapFragment = MyMapFragment.newInstance();
		// replace puts a fresh MyMapFragment into the map frame, and executePendingTransactions
		// attaches it right away, before setListener runs.
		tx.replace(R.id.history_details_map, mapFragment, "shop_details_map_fragment_tag");
		tx.commit();
		fm.executePendingTransactions();
	}

	/**
	 * Marker, touch, camera and initialization events need no handling here; the route is drawn
	 * from onMapLoaded.
	 */
	@Override
	public void onMarkerSelected(Marker marker) {
	}

	@Override
	public void onMapTouched() {
	}

	@Override
	public void onCameraChanged(CameraPosition position) {
	}

	@Override
	public void onMapInitialized() {
	}

	@Override
	public void onMapLoaded() {
		drawRouteIfReady();
	}

	private void drawRouteIfReady() {
		// If the map is not ready yet, onMapLoaded draws later.
		if (mapFragment.isMapReady())
			drawRoute();
	}

	private void drawRoute() {
		if (coordinates != null) {
			// The map is cleared first so that a second call does not stack the same overlays
			// twice; the walked slice is drawn in red and the full route in green.
			mapFragment.clearMap();
			mapFragment.resetMapPadding();
			mapFragment.drawRedRoute(sliceRouteCoordinates(), true);
			mapFragment.drawGreenRoute(coordinates, false);
			mapFragment.hideMapPoints(routePoints);
			mapFragment.showMapPoints(checkpointPoints, true);
		}
	}

	/**
	 * Walks the polyline and adds up segment lengths in metres from Location.distanceBetween. The
	 * slice opens on the first segment whose running total passes startSlice and closes on the one
	 * that passes stopSlice. Example with vertices 100 m apart, start 150 and stop 350: at i=2
	 * (total 200) it adds the interpolated point for 150 and then vertex 2, at i=3 (total 300) it
	 * adds vertex 3, and at i=4 (total 400) it adds the point for 350 and stops.
	 */
	private List<LatLng> sliceRouteCoordinates() {
		final double startSlice = entry.getStartDistance();
		final double stopSlice = entry.getStartDistance() + entry.getDistance();
		double currentDistance = 0d;
		float[] distanceResult = new float[1];
		boolean sliceOpen = false;
		List<LatLng> slice = new ArrayList<LatLng>();
		// Only a slice that starts at the very beginning also gets the first vertex itself.
		if (startSlice == 0)
			slice.add(coordinates.get(0));
		
		for (int i = 1; i < coordinates.size(); i++) {
			LatLng coord0 = coordinates.get(i-1);
			LatLng coord1 = coordinates.get(i);
			Location.distanceBetween(coord0.latitude, coord0.longitude, coord1.latitude, coord1.longitude, distanceResult);
			float segmentDistance = distanceResult[0];
			currentDistance += segmentDistance;
			
			if (!sliceOpen && startSlice < currentDistance) {
				sliceOpen = true;
				slice.add(UserPositionNotifier.interpolate(currentDistance, startSlice, segmentDistance, coord0, coord1));
			}
			
			// When start and stop fall in the same segment, one pass adds both interpolated
			// points. If stop lies past the route's end, the loop finishes without a closing point
			// and the slice ends at the last vertex.
			if (sliceOpen && stopSlice < currentDistance) {
				slice.add(UserPositionNotifier.interpolate(currentDistance, stopSlice, segmentDistance, coord0, coord1));
				break;
			}
			
			// Whole vertices are added only while the slice is open, and never after the closing
			// point.
			if (sliceOpen) {
				slice.add(coord1);
			}
		}
		return slice;
	}
}
