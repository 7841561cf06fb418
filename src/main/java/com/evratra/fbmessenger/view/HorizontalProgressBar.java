package com.evratra.fbmessenger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evratra.fbmessenger.R;

/**
 * A bar filled from the left over the given fraction of its width, in the theme colour.
 */
public class HorizontalProgressBar extends View {

	private float progress;
	private Paint paint = new Paint();

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(context.getResources().getColor(R.color.pt_theme_color));
	}

	/**
	 * 0 shows an empty bar and 1 a full one; may be called from any thread.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
	}
}
