package com.evratra.fbmessenger.view;

import android.content.Context;
import android.view.View;

/**
 * A view for an animated GIF preview. The code only names its type.
 */
public class GifView extends View {

	public GifView(Context context) {
		super(context);
	}
}
