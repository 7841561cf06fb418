/*
 * Renders an animation onto this view's surface: setupTexture stores the animation url and
 * installs a listener, which starts a RenderThread with that url and the SurfaceTexture once the
 * surface exists and stops it when the surface is destroyed. startAnimation forwards to whichever
 * RenderThread is current.
 */
package com.evratra.fbmessenger.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class GridTextureView extends TextureView {
	private static final String TAG = "MediaVideo";
	private AttributeSet mAttributes;
	private String animationUrl;
	private GLSurfaceTextureListener surfaceTextureListener;
	private RenderThread renderThread;
	

	public GridTextureView(Context context) {
		super(context);
		initView();
	}

	public GridTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttributes = attrs;
		initView();
	}

	public AttributeSet getAttributes() {
	    return mAttributes;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	    
	    // The width spec is passed for both dimensions, so under an exact or at-most width the
	    // height is measured to the same size, giving a square view.
	    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	    initView();
	}

	public void initView() {
		
	}
	
	public void startAnimation()
	{	
		// renderThread is only set once the surface is available, so before that it is null here.
		renderThread.startAnimation();
	}
	
	public void setupTexture(String animationUrl)
	{
		this.animationUrl = animationUrl;
		surfaceTextureListener = new GLSurfaceTextureListener();
		this.setSurfaceTextureListener(surfaceTextureListener);
	}

	private class GLSurfaceTextureListener implements SurfaceTextureListener
	{
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {			        	
        	renderThread = new RenderThread(animationUrl, surface);
        	renderThread.start();
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {        	
        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {       
        	renderThread.stopThread();
            return true;
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
	}

	
}
