/*
 * Renders a user's history summary: it inflates the history_totals layout, binds its children
 * through ButterKnife, and formats totals into bold HTML text. setCompletedWalkMedals places one
 * medal image per completed walk in a grid over the totals frame. It first sizes the frame's
 * height from the number of rows the medals need, which depends on the hosting Activity's display
 * width. Each medal call adds new images to parentLayout.
 */
package com.lannonia.streetview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lannonia.streetview.R;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.Util;

import java.text.DecimalFormat;

public class HistoryTotalsView extends RelativeLayout {

	@InjectView(R.id.totalMilesValue) TextView distanceText;
	@InjectView(R.id.numCheckpointsValue) TextView checkpointsText;
	@InjectView(R.id.totalTimeValue) TextView timeText;
	@InjectView(R.id.history_parent_layout) RelativeLayout parentLayout;
	@InjectView(R.id.history_totals_frame) View historyTotalsFrame;
	@InjectView(R.id.history_profile_pic) ImageView profilePic;
	@InjectView(R.id.history_totals_title_frame) TextView titleText;

	Context context;

	public HistoryTotalsView(Context context) {
		super(context);
		initViews(context);
	}

	public HistoryTotalsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HistoryTotalsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;

		inflate(context, R.layout.history_totals, this);
		// Must run after inflate, because binding looks the ids up among the children just added.
		ButterKnife.inject(this);
	}

	public void setUserProfile(VWUser user) {
		// Passes the size in pixels from the dimension resource, so the picture matches the
		// layout's density.
		int imageSize = context.getResources().getDimensionPixelSize(R.dimen.history_profile_pic_size);
		user.setProfilePicture(context, imageSize, profilePic);
	}

	public void setDistance(float distanceMeters) {
		distanceText.setText(Html.fromHtml("<b>" + Util.formatDistanceValue(distanceMeters, context) + "</b> "
				+ Util.getLongDistanceUnit(context)));
	}

	public void setCheckpoints(int checkpoints) {
		// The suffix word is a literal, not a string resource, unlike the units in setDistance and
		// setUserTime.
		checkpointsText.setText(Html.fromHtml("<b>" + String.valueOf(checkpoints) + "</b> checkpoints"));
	}

	public void setUserTime(float userTime) {
		String hoursString = context.getString(R.string.hours);
		DecimalFormat df = new DecimalFormat("#.#");
		// Converts milliseconds to hours with at most one decimal. Example: 5400000 ms gives 1.5,
		// and 0 gives "0".
		String formattedTime = df.format(userTime / 1000.0 / 3600.0);
		timeText.setText(Html.fromHtml("<b>" + formattedTime + "</b> " + hoursString));
	}
	
	public void setTitleText(String text) {
		titleText.setText(text);
	}
	
	public void hideTotals() {
		distanceText.setVisibility(INVISIBLE);
		checkpointsText.setVisibility(INVISIBLE);
		timeText.setVisibility(INVISIBLE);
	}
	
	public void showTotals() {
		distanceText.setVisibility(VISIBLE);
		checkpointsText.setVisibility(VISIBLE);
		timeText.setVisibility(VISIBLE);
	}
	
	/**
	 * A count of zero or less adds nothing and leaves the frame height unchanged.
	 */
	public void setCompletedWalkMedals(int numWalksCompleted, Activity activity) {
		if (numWalksCompleted > 0) {
			addMedals(numWalksCompleted, activity);
		}
	}

	private void addMedals(int numMedals, Activity activity) {
		int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.history_medal_left_margin);
		int topMargin = context.getResources().getDimensionPixelOffset(R.dimen.history_medal_top_margin);
		int medalPageSize = context.getResources().getDimensionPixelSize(R.dimen.history_medal_page_size);
		
		// One column is held back from what fits. Example: 1000 px available and a 100 px page
		// give 9 medals per row. If fewer than two pages fit, the result is 0 and the following
		// division throws ArithmeticException.
		int numMedalsPerRow = (getAvailableWidth(activity, leftMargin) / medalPageSize) - 1;
		int numberOfRows = (numMedals / numMedalsPerRow);
		// Counts rows beyond the first, which the base frame height already covers. Example with 9
		// per row: 9 medals give 1 row and a remainder of 0, so 0 extra rows; 20 medals give 2
		// rows and a remainder of 2, so 2 extra rows.
		int additionalRowsForMedals = (numMedals % numMedalsPerRow == 0) ? numberOfRows - 1 : numberOfRows;
		setFrameHeight(additionalRowsForMedals, medalPageSize);

		for (int i = 0; i < numMedals; i++) {
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.medal);
			int row = i / numMedalsPerRow;
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.history_totals_frame);
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.history_totals_frame);
			// Column is i minus row times the per-row count. Example with 9 per row: medal 10 is
			// row 1, column 1, offset one page right and one page down from the margins.
			params.setMargins(leftMargin + (i - (row * numMedalsPerRow)) * medalPageSize, topMargin + row * medalPageSize, 0, 0);
			parentLayout.addView(img, params);
		}
	}

	private void setFrameHeight(int additionalRowsForMedals, int medalPageSize) {
		int frameHeight = context.getResources().getDimensionPixelSize(R.dimen.history_totals_frame_height);
        LayoutParams params = (LayoutParams)historyTotalsFrame.getLayoutParams();
        // Grows the frame by one medal page per extra row; setLayoutParams makes the change take
        // effect.
        params.height = frameHeight + (medalPageSize * additionalRowsForMedals);
        historyTotalsFrame.setLayoutParams(params); 
	}
	
	private int getAvailableWidth(Activity activity, int leftMargin)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		int width;
		// getSize exists from API 13 onward; older devices fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		}
		else
		{
		    width = display.getWidth();  // deprecated
		}

		int sideMargins = context.getResources().getDimensionPixelSize(R.dimen.history_side_margin);
		int totalMargins = sideMargins * 2;

		// Subtracts the medal left margin plus side margins on both sides from the full display
		// width.
		return width - (leftMargin + totalMargins);
	}
}
