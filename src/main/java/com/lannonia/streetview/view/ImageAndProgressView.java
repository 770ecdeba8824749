/*
 * Shows an image slot from the image_and_progress_view layout in one of its states: an image with
 * attribution, a no-picture message, or everything hidden. setImageBitmap and setAttributeText
 * change content only and leave visibility alone, so callers follow them with showImage. Every
 * method here only hides the progress bar, so any visible state comes from the inflated layout.
 */
package com.lannonia.streetview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonia.streetview.R;

public class ImageAndProgressView extends RelativeLayout   {
	
	private TextView attributeText, noPicText;
	private ScalableImageView image;
	private ProgressBar progressBar;
	
	public ImageAndProgressView(Context context) {
        super(context);
		initViews(context);
    }
	
	public ImageAndProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initViews(context);
    }
	
	public ImageAndProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		initViews(context);
    }

	private void initViews(Context context) {		
		inflate(context, R.layout.image_and_progress_view, this);
		
		image = (ScalableImageView) findViewById(R.id.walk_desc_image);
		progressBar = (ProgressBar) findViewById(R.id.walk_desc_progress);
		attributeText = (TextView) findViewById(R.id.walk_desc_attribute);
		noPicText = (TextView) findViewById(R.id.walk_desc_no_pic_text);
	}
	
	/**
	 * Leaves the attribution text's visibility as it was, unlike showImage and hideAll.
	 */
	public void showNoPicture() {
		noPicText.setVisibility(VISIBLE);
		progressBar.setVisibility(INVISIBLE);
		image.setVisibility(INVISIBLE);
	}
	
	public void showImage() {
		image.setVisibility(VISIBLE);
		progressBar.setVisibility(INVISIBLE);
		noPicText.setVisibility(INVISIBLE);
		attributeText.setVisibility(VISIBLE);
	}
	
	public void setAttributeText(String text) {
		attributeText.setText(text);
	}
	
	/**
	 * Replaces the bitmap without making the image visible; call showImage to reveal it.
	 */
	public void setImageBitmap(Bitmap flickrBitmap) {
		image.setImageBitmap(flickrBitmap);
	}
	
	public void hideAll() {
		image.setVisibility(INVISIBLE);
		progressBar.setVisibility(INVISIBLE);
		noPicText.setVisibility(INVISIBLE);
		attributeText.setVisibility(INVISIBLE);
	}
}
