/*
 * Overlays an optional dotted box on the image: the drawable loads once, setShowDottedBox flips
 * the flag and invalidates, and onDraw paints the box after the image so it lies on top.
 */
package com.evratra.fbmessenger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evratra.fbmessenger.R;

/**
 * An ImageView that can draw the dotted box (R.drawable.dotted_box) over its whole image.
 */
public class BorderedImageView extends ImageView {

	private boolean showDottedBox;
	private Drawable dottedBox;

	public BorderedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dottedBox = context.getResources().getDrawable(R.drawable.dotted_box);
	}

	public void setShowDottedBox(boolean showDottedBox) {
		this.showDottedBox = showDottedBox;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showDottedBox) {
			// Bounds are set on every draw so the box follows the view's current size.
			dottedBox.setBounds(0, 0, getWidth(), getHeight());
			dottedBox.draw(canvas);
		}
	}
}
