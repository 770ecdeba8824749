/*
 * Image view that fills the width it is given while keeping the drawable's aspect ratio, capped so
 * the image leaves a fixed offset of screen height free below it. If the custom measuring throws,
 * it falls back to ImageView's own measuring and clears measureEnabled.
 */
package com.lannonia.streetview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

public class ScalableImageView extends ImageView {

	/**
	 * Set to false once the custom measurement throws; nothing in this class sets it back.
	 */
	public boolean measureEnabled = true;
	/**
	 * Static, so every instance shares it; each constructor overwrites it with 40 dp converted to
	 * pixels.
	 */
	private static float bottomOffset = 50;
	
	Context context;
	
	public ScalableImageView(Context context) {
		super(context);
		setContext(context);
	}
	
	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}
	
	public void setContext(Context context) {
		this.context = context;
		bottomOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                40, getResources().getDisplayMetrics());
	}

	
	/**
	 * Example: 1080 px wide, 1920 px screen, 120 px offset, so at most 1800 px high. An 800 by
	 * 1000 drawable gives 1350 px, which fits, so 1080 by 1350; a 400 by 1000 drawable gives 2700
	 * px, so the height is capped at 1800 and the width becomes 720. Any exception here, such as
	 * dividing by an intrinsic width of 0, lands in the catch.
	 */
	@Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
    	try  {
        	Drawable d = getDrawable();

        	if(d==null) {
                // With no drawable there is nothing to show, so the view takes no space.
                setMeasuredDimension(0, 0);
        	} else {
        		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        		// Leave a fixed offset below the image so it fits on screen.
        		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        		int heightSize = (int) (metrics.heightPixels - bottomOffset);
	        	int iw = d.getIntrinsicWidth();
	        	int ih = d.getIntrinsicHeight();
	
	        	int width = widthSize;
	        	int height = (width * ih ) / iw;
	
	        	if(height > heightSize) {
	        		height = heightSize ;
	        		width = (height * iw ) / ih ;
	        		setMeasuredDimension(width, height);
	        	} else {
	        		setMeasuredDimension(width, height);
	        	}
        	}
    	} catch(Exception ex) {
    		measureEnabled = false;
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }
	
}
