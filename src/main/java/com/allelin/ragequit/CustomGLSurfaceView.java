package com.allelin.ragequit;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface an animation is drawn on.
 */
public class CustomGLSurfaceView extends GLSurfaceView {

	public CustomGLSurfaceView(Context context) {
		super(context);
	}
}
