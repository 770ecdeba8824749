/*
 * Wraps a single button that opens the stored video URL with an ACTION_VIEW intent. Each
 * constructor inflates the layout and wires the button to this view's onClick; setYoutubeUrl must
 * be called before a click does more than log the Flurry event.
 */
package com.lannonia.streetview.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;

public class YouTubeButtonView extends RelativeLayout implements View.OnClickListener {
	
	private Context context;
	/**
	 * Null until setYoutubeUrl is called; setting null again turns the button back into a log-only
	 * click.
	 */
	private String youtubeUrl  = null;

	
	public YouTubeButtonView(Context context) {
		super(context);
		initView(context);
	}
	
	public YouTubeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public YouTubeButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}


	private void initView(Context context) {
		this.context = context;
		inflate(context, R.layout.youtube_button, this);
		Button youtubeButton = (Button) this.findViewById(R.id.youtube_send_intent_button);
		youtubeButton.setOnClickListener(this);
	}
	
	public void setYoutubeUrl(String thisUrl) {
		youtubeUrl = thisUrl;
	}
	
	/**
	 * The click is logged whether or not a URL is set; the system picks the app that handles the
	 * parsed URI.
	 */
	@Override
	public void onClick(View v) {
		FlurryAgent.logEvent("Video Button Clicked");
		if (youtubeUrl != null) {
			Intent youtubeIntent = new Intent(android.content.Intent.ACTION_VIEW,
        		Uri.parse(youtubeUrl));
			context.startActivity(youtubeIntent);
		}
	}

}
