/*
 * Overlay drawn over a map that holds a progress bar, two rows of tabs marked by borders, a street
 * view button and a locate-me button. Each constructor inflates the layout, injects the view
 * fields, then marks TOTAL and TREADMILL as the selected tabs. Button clicks are logged with
 * Flurry and forwarded to the MapOverlayViewListener given to setListener; with no listener set,
 * only the logging and local state changes happen. The locateMeActive flag ties the locate-me
 * calls together: activateLocateMe hides the button and resetLocateMeButton shows it again.
 */
package com.lannonia.streetview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.RouteDataAccess;

public class MapOverlayView extends RelativeLayout {
	
	MapOverlayViewListener listener;
	/**
	 * True while locate-me is on, and the locate-me button stays hidden for that whole time.
	 */
	boolean locateMeActive = false;

	@InjectView(R.id.map_progress_bar)
	ProgressBar progressBar;
	
	@InjectView(R.id.border_below_total)
	View borderBelowTotal;
	
	@InjectView(R.id.border_below_gps)
	View borderBelowGps;
	
	@InjectView(R.id.border_below_treadmill)
	View borderBelowTreadmill;
	
	@InjectView(R.id.border_below_current)
	View borderBelowCurrent;

	@InjectView(R.id.street_view_button)
	ImageView streetViewButton;

	@InjectView(R.id.map_my_location_button)
	ImageView myLocationButton;
	
	@InjectView(R.id.visibilityContainer)
	RelativeLayout visibilityContainer;


	public void applyMyLocationLayout(boolean bottomNav) {
		RelativeLayout.LayoutParams params = createMyLocationParams(bottomNav);
		myLocationButton.setLayoutParams(params);
	}
	
	/**
	 * Pins the button to the top right corner with the same margin on every side, and adds the
	 * theme's action bar height to the top margin when bottom is false. For example, a 16 px
	 * margin and a 56 px action bar give a top margin of 72 px.
	 */
	private RelativeLayout.LayoutParams createMyLocationParams(boolean bottom) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int basicMargin = getResources().getDimensionPixelOffset(R.dimen.my_location_button_margin);
		int marginTop = basicMargin;
		
		// Keep the button below the action bar when navigation is not at the bottom
		if (!bottom) {
			TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.actionBarSize });
			int actionBarSize = (int) styledAttributes.getDimension(0, 0);
			// The TypedArray goes back to the theme once its one value is read, and must not be
			// used after this.
			styledAttributes.recycle();
			marginTop += actionBarSize;
		}
		params.setMargins(basicMargin, marginTop, basicMargin, basicMargin);
		return params;
	}
	
	public void setListener(MapOverlayViewListener listener) {
		this.listener = listener;
	}
	
	public MapOverlayView(Context context) {
		super(context);
		initView(context);
	}
	
	public MapOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MapOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		inflate(context, R.layout.map_overlay, this);
		// Injection has to follow inflate, since the annotated fields are looked up among the
		// views the layout just added.
		ButterKnife.inject(this);
		// One call per row: the top row and the bottom row each keep their own selected tab, so
		// both rows need a starting selection.
		selectTab(TabType.TOTAL);
		selectTab(TabType.TREADMILL);
		onInflated();
	}
	
	private void onInflated() {
	}
	
	public void setProgressViewVisibility(boolean visible) {
		// INVISIBLE rather than GONE, so hiding the bar keeps its space and the layout does not
		// shift.
		progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Changes only the row the tab belongs to; the selection in the other row is left as it is.
	 */
	public void selectTab(TabType tab) {
		switch (tab) {
		case TOTAL:
		case CURRENT:
			styleTopTab(tab);
			break;
		case GPS:
		case TREADMILL:
			styleBottomTab(tab);
			break;
		}
	}
	
	public boolean isInteractive() {
		return false;
	}

	/**
	 * Only the selected tab of a row shows the border below it.
	 */
	private void styleTopTab(TabType tab) {
		borderBelowTotal.setVisibility(tab == TabType.TOTAL ? View.VISIBLE : View.INVISIBLE);
		borderBelowCurrent.setVisibility(tab == TabType.CURRENT ? View.VISIBLE : View.INVISIBLE);
	}

	private void styleBottomTab(TabType tab) {
		borderBelowGps.setVisibility(tab == TabType.GPS ? View.VISIBLE : View.INVISIBLE);
		borderBelowTreadmill.setVisibility(tab == TabType.TREADMILL ? View.VISIBLE : View.INVISIBLE);
	}

	public void highlightStreetViewButton() {
		streetViewButton.setImageResource(R.drawable.street_view_icon_selector_orange);
	}
	
	public void resetStreetViewButton() {
		streetViewButton.setImageResource(R.drawable.street_view_icon_selector);
	}

	/**
	 * Opens a RouteDataAccess and loads the route on every call, and shows the button only when
	 * that route's isStreetView is true.
	 */
	public void setStreetViewButtonVisibility(Long routeId) {
		RouteDataAccess routeDataAccess = new RouteDataAccess(getContext());
		if (routeDataAccess.getRoute(routeId).isStreetView()) {
			streetViewButton.setVisibility(View.VISIBLE);
		} else {
			streetViewButton.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isLocateMeActive() {
		return locateMeActive;
	}

	/**
	 * Does nothing unless locate-me is active, so a second call in a row changes nothing.
	 */
	public void resetLocateMeButton() {
		if (locateMeActive) {
			locateMeActive = false;
			myLocationButton.setImageResource(R.drawable.my_location_map_icon);
			myLocationButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The listener hears the request before activateLocateMe runs, so isLocateMeActive still
	 * returns its earlier value inside onLocateMeRequested.
	 */
	@OnClick(R.id.map_my_location_button)
	public void onMyLocationButtonClicked() {
		FlurryAgent.logEvent("Map Locate Me button clicked");
		if (listener != null) {
			listener.onLocateMeRequested();
		}
		activateLocateMe();
	}

	public void activateLocateMe() {
		locateMeActive = true;
		myLocationButton.setVisibility(View.INVISIBLE);
	}

	@OnClick(R.id.street_view_button)
	public void onStreetViewButtonClicked() {
		FlurryAgent.logEvent("Street View Button Clicked");
		if (listener != null) {
			listener.onStreetViewRequested();
		}
	}

	/**
	 * Receives the overlay's two button requests; each is called on the click, after its Flurry
	 * event is logged.
	 */
	public interface MapOverlayViewListener {

		public void onLocateMeRequested();
		public void onStreetViewRequested();
	}

	public enum TabType {
		CURRENT,
		TOTAL,
		TREADMILL,
		GPS
	}
}
