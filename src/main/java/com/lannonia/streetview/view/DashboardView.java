/*
 * Builds a dashboard panel by inflating the dashboard layout into itself and keeping references to
 * its child views. Callers drive it through setters for distance and progress, elapsed time, GPS
 * or treadmill status, go/stop state and reset-button visibility. Taps on four controls are
 * forwarded to one DashboardViewListener set through setListener; with no listener set, taps are
 * dropped. setTotalDistanceText must run before setDistanceTraveled, because progress divides by
 * the stored total. goEnabled, written by setGoStopButtonVisibilities, additionally gates the
 * go/stop tap.
 */
package com.lannonia.streetview.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.lannonia.streetview.R;
import com.lannonia.streetview.util.Util;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

public class DashboardView extends RelativeLayout {

	public FrameLayout buttonFrame;
	public RelativeLayout stopButton, goButton;
	private HoloCircularProgressBar progressBar;
	public TextView timerText, distanceTraveled, finishValue, gpsStatusText, gpsLabel;
	private ImageView resetButton;
	public Button inputTypeButton;
	/**
	 * initViews assigns this with findViewById; it is package-private so
	 * DashboardView$$ViewInjector can also bind and reset it.
	 */
	@InjectView(R.id.current_tab_reset_button)	Button currentTabResetButton;
	private TextView treadmillSpeedText;
	/**
	 * Denominator of the progress ratio in setDistanceTraveled; stays 0.0f until
	 * setTotalDistanceText is called.
	 */
	private float totalDistance;
	private Context context;
	/**
	 * Defaults to false, so go/stop taps are ignored until setGoStopButtonVisibilities passes
	 * true.
	 */
	boolean goEnabled;
	DashboardViewListener listener;

	public DashboardView(Context context) {
		super(context);
		initViews(context);
	}

	public DashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public DashboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		// Attaches the layout's children to this view, so the findViewById calls below must come
		// after it.
		inflate(context, R.layout.dashboard, this);
		
		buttonFrame = (FrameLayout) findViewById(R.id.button_frame);
		stopButton = (RelativeLayout) findViewById(R.id.stop_button);
		goButton = (RelativeLayout) findViewById(R.id.go_button);
		progressBar = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar);

		gpsStatusText = (TextView) findViewById(R.id.gps_status_text);
		gpsLabel = (TextView) findViewById(R.id.gps_label);
		finishValue = (TextView) findViewById(R.id.finishValue);
		distanceTraveled = (TextView) findViewById(R.id.distance_traveled);
		inputTypeButton = (Button) findViewById(R.id.input_type_button);

		timerText = (TextView) findViewById(R.id.timer);
		resetButton = (ImageView) findViewById(R.id.reset_button);
		currentTabResetButton = (Button) findViewById(R.id.current_tab_reset_button);
		treadmillSpeedText = (TextView) findViewById(R.id.treadmill_speed_text);
		
		// The listener fields declared further down are initialized as soon as super(...) returns,
		// before initViews runs, so they are already non-null here.
		resetButton.setOnClickListener(resetClickListener);
		// The frame, not goButton or stopButton, takes the tap, so one listener serves both states
		// whichever button is visible.
		buttonFrame.setOnClickListener(goStopClickListener);
		inputTypeButton.setOnClickListener(inputTypeClickListener);
		currentTabResetButton.setOnClickListener(currentTabResetClickListener);

		setGoButtonBackground();
		setStopButtonBackground();

	}
	
    /**
     * Draws a right-pointing triangle (0,0)→(100,50)→(0,100) in a 100×100 space that PathShape
     * scales to the button's bounds. Below API 16 the older setBackgroundDrawable is used because
     * setBackground does not exist there.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setGoButtonBackground() {
        Path pathGoButton = new Path();
        pathGoButton.moveTo(0.0f, 0.0f);
        pathGoButton.lineTo(100.0f, 50.0f);
        pathGoButton.lineTo(0.0f, 100.0f);
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(pathGoButton, 100.0f, 100.0f));
        drawable.getPaint().setColor(getResources().getColor(R.color.blue_dark_dark));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	goButton.setBackgroundDrawable(drawable);
    	} else {
    		goButton.setBackground(drawable);
    	}
	}
    
    /**
     * Draws two full-height bars, x 5–35 and x 65–95, in the same 100×100 space. The second moveTo
     * starts a separate contour, and the default fill style closes each open contour when painted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setStopButtonBackground() {
        Path pathStopButton = new Path();
        pathStopButton.moveTo(5.0f, 0.0f);
        pathStopButton.lineTo(35.0f, 0.0f);
        pathStopButton.lineTo(35.0f, 100.0f);
        pathStopButton.lineTo(5.0f, 100.0f);
        pathStopButton.moveTo(65.0f, 0.0f);
        pathStopButton.lineTo(95.0f, 0.0f);
        pathStopButton.lineTo(95.0f, 100.0f);
        pathStopButton.lineTo(65.0f, 100.0f);
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(pathStopButton, 100.0f, 100.0f));
        drawable.getPaint().setColor(getResources().getColor(R.color.blue_dark_dark));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	stopButton.setBackgroundDrawable(drawable);
    	} else {
    		stopButton.setBackground(drawable);
    	}
    }

	/**
	 * Uses INVISIBLE rather than GONE, so the hidden button keeps its space. enableGoButton is
	 * stored separately, so a visible button can still ignore taps.
	 */
	public void setGoStopButtonVisibilities(boolean walkingInProgress, boolean enableGoButton) {
		goButton.setVisibility(walkingInProgress ? INVISIBLE : VISIBLE);
		stopButton.setVisibility(walkingInProgress ? VISIBLE : INVISIBLE);
		goEnabled = enableGoButton;
	}

	/**
	 * The text shows distance relative to the start value, but progress uses the raw distance.
	 * Example: distance 1500, start 500, total 3000 gives text for 1000 and progress 0.5. With
	 * totalDistance still 0 the float division yields Infinity or NaN instead of throwing.
	 */
	public void setDistanceTraveled(float distance, float distanceStartValue) {
		distanceTraveled.setText(Util.formatDistanceValue(
				distance - distanceStartValue, context));
		float newProgress = distance / totalDistance;
		progressBar.setProgress(newProgress);
	}

	public void setTotalDistanceText(float totalDistance) {
		this.totalDistance = totalDistance;
		finishValue.setText(Util.formatDistanceShort(totalDistance, context));
	}

	/**
	 * Does nothing if the inflated layout had no timer view. The shown value is currentTime −
	 * startTime, as formatted by Util.formatDuration.
	 */
	public void setUserTimeText(long currentTime, long startTime) {
		if (timerText != null) {
			timerText.setText(Util.formatDuration(currentTime - startTime));
		}
	}

	public void setTreadmillSpeed(float speed) {
		treadmillSpeedText.setText(Util.formatSpeed(speed, context));
	}

	/**
	 * Shows the treadmill speed and input-type button and hides the GPS pair; showGpsMode is the
	 * exact inverse.
	 */
	public void showTreadmillMode() {
		treadmillSpeedText.setVisibility(View.VISIBLE);
		gpsLabel.setVisibility(View.INVISIBLE);
		gpsStatusText.setVisibility(View.INVISIBLE);
		inputTypeButton.setVisibility(View.VISIBLE);
	}

	public void showGpsMode() {
		gpsLabel.setVisibility(View.VISIBLE);
		gpsStatusText.setVisibility(View.VISIBLE);
		treadmillSpeedText.setVisibility(View.INVISIBLE);
		inputTypeButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * string must be non-null because equals is called on it. It is compared with the localized
	 * resource texts: a match with gps_status_searching replaces the shown text with
	 * gps_status_excellent, and either match gets the green color.
	 */
	public void setGpsStatusText(String string) {
		gpsStatusText.setText(string);
		if (string.equals(getContext().getString(
				R.string.gps_status_searching))) {
			gpsStatusText.setTextColor(getResources().getColor(
					R.color.map_dashboard_green_color));
			gpsStatusText.setText(getContext().getString(
					R.string.gps_status_excellent));
		} else if (string.equals(getContext().getString(
				R.string.gps_status_excellent))) {
			gpsStatusText.setTextColor(getResources().getColor(
					R.color.map_dashboard_green_color));
		} else {
			// Any other status is shown in opaque red.
			gpsStatusText.setTextColor(Color.RED);
		}
	}

	/**
	 * Visible only when stopped after some walking. For example, walkTime 0 or walkingInProgress
	 * true both hide the button.
	 */
	public void setResetButtonVisibility(long walkTime, boolean walkingInProgress) {
		if (!walkingInProgress && walkTime > 0) {
			resetButton.setVisibility(VISIBLE);
		} else {
			resetButton.setVisibility(INVISIBLE);
		}
	}
	
	public void setCurrentTabResetButtonVisibility(boolean reset) {
		currentTabResetButton.setVisibility(reset ? VISIBLE : INVISIBLE);	
	}

	/**
	 * Holds a single listener and replaces any earlier one; passing null stops all click
	 * forwarding.
	 */
	public void setListener(DashboardViewListener listener) {
		this.listener = listener;
	}

	View.OnClickListener resetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onResetClicked();
			}
		}
	};

	/**
	 * Forwards only when a listener is set and goEnabled is true.
	 */
	View.OnClickListener goStopClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null && goEnabled) {
				listener.onGoStopClicked();
			}
		}
	};
	
	View.OnClickListener inputTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onInputTypeClicked();
			}
		}
	};
	
	View.OnClickListener currentTabResetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onCurrentTabResetClicked();
			}
		}
	};

	/**
	 * Callbacks come from View click listeners, so they run on the thread that dispatches UI
	 * events.
	 */
	public interface DashboardViewListener {

		public abstract void onResetClicked();

		public abstract void onGoStopClicked();

		public abstract void onInputTypeClicked();
		
		public abstract void onCurrentTabResetClicked();
	}
}
