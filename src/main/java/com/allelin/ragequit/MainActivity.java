/*
 * Plays a bundled video through the renderer on a transparent GL surface and lays an image view
 * over it that turns pinch and drag gestures into renderer calls. Pinches update a running scale
 * kept here, and drags turn pixel deltas into scene units added to the renderer's position.
 * Touches on the GL surface are consumed without effect, so gestures arrive only through the
 * overlay.
 */
package com.allelin.ragequit;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import rajawali.RajawaliFragmentActivity;

public class MainActivity extends RajawaliFragmentActivity implements View.OnTouchListener, View.OnDragListener {
	private MainRenderer mRenderer;
	private FeedService mFeed;
	String TAG = "MainActivity";
	/**
	 * Running pinch scale, kept between 0.1 and 2.0; it starts at 1.0, the planes' unscaled size.
	 */
	private float currentScale = 1.0f;
	private int widthPixels;
	private float leftPosition;
	private float oldScale;
	private float startY;
	private float topPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRenderer = new MainRenderer(this);
		mRenderer.setSurfaceView(mSurfaceView);
		// The renderer builds its scene only when this URI is set, so the URI is given before the
		// renderer is installed.
		mRenderer.setDataSourceUri(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.angel));
		setGLBackgroundTransparent(true);

		super.setRenderer(mRenderer);
		mSurfaceView.setOnTouchListener(this);

		mFeed = new FeedService(this.getBaseContext());

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		widthPixels = size.x;

		final CustomImageView imageView = new CustomImageView(this);

		// Overlay image on top of the video surface
		imageView.setImageResource(R.drawable.image);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageView.setLayoutParams(layoutParams);

		mLayout.addView(imageView);
		// Each pinch step multiplies the running scale by the detector's factor: 1.0 times 1.5
		// gives 1.5, and another 1.5 gives 2.25, which is clamped to 2.0.
		imageView.setmScaleDetector(new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				currentScale *= detector.getScaleFactor();
				currentScale = Math.max(0.1f, Math.min(currentScale, 2.0f));
				mRenderer.scaleTo(currentScale);
				return true;
			}
		}));

		imageView.setMovementListener(new TouchMovementListener() {
			@Override
			public void moveBy(float x, float y) {
				 // Pixel deltas become scene units at 8 per 1080 pixels, so a 135-pixel drag moves
				 // 1.0.
				 float translatedX = x * 8 / 1080;
				 float translatedY = y * 8 / 1080;
				Log.i(TAG,"translatedX = "+translatedX);
				Log.i(TAG,"translatedY = "+translatedY);
				float newX = mRenderer.getX() + translatedX;
				// Screen y grows downward, so the delta is subtracted to move the opposite way in
				// scene y.
				float newY = mRenderer.getY() - translatedY;
				mRenderer.moveXTo(newX);
				mRenderer.moveYTo(newY);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		Log.i(TAG, "onDrag");
		return true;

	}

}
