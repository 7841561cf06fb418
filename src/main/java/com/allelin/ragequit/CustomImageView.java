package com.allelin.ragequit;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that reads gestures: every touch event goes to the scale detector, and each step
 * of a one-finger drag goes to the movement listener as a move in pixels.
 */
public class CustomImageView extends ImageView {

	private ScaleGestureDetector mScaleDetector;
	private TouchMovementListener movementListener;
	private float lastX;
	private float lastY;

	public CustomImageView(Context context) {
		super(context);
	}

	public void setmScaleDetector(ScaleGestureDetector mScaleDetector) {
		this.mScaleDetector = mScaleDetector;
	}

	public void setMovementListener(TouchMovementListener movementListener) {
		this.movementListener = movementListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mScaleDetector != null) {
			mScaleDetector.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && movementListener != null) {
			movementListener.moveBy(event.getX() - lastX, event.getY() - lastY);
		}
		// The first finger is followed; when it lifts during a pinch, the one left down is.
		int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(index);
		lastY = event.getY(index);
		return true;
	}
}
