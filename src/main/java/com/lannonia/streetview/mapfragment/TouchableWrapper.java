/*
 * dispatchTouchEvent runs before the child sees each event, so a drag calls onTouchMove once per
 * move event, many times per gesture. The child's handling and the return value are left
 * unchanged.
 */
package com.lannonia.streetview.mapfragment;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame put around a map or panorama view to tell its listener when the user drags a finger over
 * it. The touches still reach the wrapped view.
 */
public class TouchableWrapper extends FrameLayout {

	private TouchableWrapperListener listener;

	public TouchableWrapper(Context context, TouchableWrapperListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The listener is called without a null check, so the constructor needs a non-null one.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			listener.onTouchMove();
		}
		return super.dispatchTouchEvent(event);
	}

	public interface TouchableWrapperListener {
		public void onTouchMove();
	}
}
