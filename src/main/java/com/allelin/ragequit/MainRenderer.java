/*
 * Plays a looping video into an external OES texture and draws it on a plane. The fragment shader
 * takes color from each texel and alpha from the texel 0.5 further along in y, averaged over its
 * red, green and blue. MediaPlayer writes to a Surface over a SurfaceTexture, and onDrawFrame
 * latches the newest frame after each draw. The data source and optional bitmap must be set before
 * initScene, and move and scale calls act only once the bitmap plane exists.
 */
package com.allelin.ragequit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.lights.DirectionalLight;
import rajawali.materials.SimpleMaterial;
import rajawali.materials.TextureInfo;
import rajawali.materials.VideoMaterial;
import rajawali.primitives.Plane;
import rajawali.renderer.RajawaliRenderer;

public class MainRenderer extends RajawaliRenderer {

	/**
	 * The planes are built with width PLANE_Y_SIZE and height PLANE_X_SIZE, then turned -90
	 * degrees about z.
	 */
	private static final float PLANE_X_SIZE = 8.0f;
	private static final float PLANE_Y_SIZE = 16.0f;

	private static final String TAG = "RageQuit";

	private Plane mSphere;
	private Plane mBackground;
	
	private boolean isFlipping;
	private boolean isFlopping;
	private boolean isCentering;

	private float currentpos;

	private long timerValue;

	private DirectionalLight mLight;

	private MediaPlayer mMediaPlayer;

	private SurfaceTexture mTexture;

	private Surface mSurface;

	private BaseObject3D empty;

	/**
	 * Video plane; resetView, rotateByY and reset use it unchecked, so they need initScene to have
	 * built it.
	 */
	private BaseObject3D plane;

	private float pos;

	private Bitmap bmp;

	private Uri dataSourceUri;

	/**
	 * Bitmap plane; it is null unless a bitmap was set, and its presence gates moving and scaling.
	 */
	private BaseObject3D plane1;

	public MainRenderer(Context context) {

		super(context);
		setFrameRate(30);
	}

	private final String mVertexShader = "" + "uniform mat4 uMVPMatrix;\n" + "attribute vec4 aPosition;\n" +

	"attribute vec2 aTextureCoord;\n" +

	"attribute vec4 aColor;\n" +

	"varying vec2 vTextureCoord;\n" +

	"varying vec4 vColor;\n" +

	"void main() {\n" +

	"\tgl_Position = uMVPMatrix * aPosition;\n" +

	"\tvTextureCoord = aTextureCoord;\n" +

	"\tvColor = aColor;\n" +

	"}\n";
   

	// The lower half of the video frame holds the alpha mask for the upper half
	private final String mFragmentShader =  "#extension GL_OES_EGL_image_external : require\n"
											+
		            "precision mediump float;\n"
								+
		            "varying vec2 vTextureCoord;\n"+
		            "uniform samplerExternalOES uDiffuseTexture;\n"
        + "void main() {\n "
		
		                
		                + "\tvec2 vTextureCoord2  = vTextureCoord  + vec2(0.0,0.5); \n"
													+ "     lowp vec4 rgb = texture2D(uDiffuseTexture, vTextureCoord); \n    "
										    + "\tlowp vec4 alpha = texture2D(uDiffuseTexture, vTextureCoord2); \n"
										    + "\t\tfloat newAlpha = dot(alpha.rgb, vec3(.33333334, .33333334, .33333334));\n"
										    + "     rgb  = rgb * alpha ; \n"
													+ "     if(vTextureCoord.y > 0.5){\n" + 
													"        // gl_FragColor = vec4(rgb.xyz,0.0);\n" + 
													"      }\n" + 
													"     else\n" 
													+ "  \t    gl_FragColor = vec4(rgb.xyz,newAlpha);\n" + "}";

	@Override
	protected void initScene() {
		super.initScene();
		
		// Without a URI nothing is built, leaving plane and plane1 null.
		if(dataSourceUri != null){
		empty = new BaseObject3D();
		SimpleMaterial simple = new SimpleMaterial();
		if(bmp != null){
			 // Same size, position and rotation as the video plane, so the two planes coincide.
			 plane1 = new Plane(PLANE_Y_SIZE, PLANE_X_SIZE, 2, 2);
			plane1.setMaterial(simple);
			plane1.addTexture(mTextureManager.addTexture(bmp));
			plane1.setPosition(0,-4,0);
			plane1.setRotation(0,0,-90);
		}
		
		mCamera.setPosition(0, 0, -9.5f);

		mLight = new DirectionalLight(0, 0, 1.0f);

		VideoMaterial material = new VideoMaterial(mVertexShader, mFragmentShader);
		final TextureInfo tInfo = mTextureManager.addVideoTexture();
		// The SurfaceTexture wraps the video texture id, so frames decoded into mSurface land in
		// that texture.
		mTexture = new SurfaceTexture(tInfo.getTextureId());
		mMediaPlayer = MediaPlayer.create(getContext(), dataSourceUri);
		mMediaPlayer.setLooping(true);
		mSurface = new Surface(mTexture);
		// The output surface is attached before start so the first frames go to the texture.
		mMediaPlayer.setSurface(mSurface);
		mMediaPlayer.start();
		plane = new Plane(PLANE_Y_SIZE, PLANE_X_SIZE, 2, 2);
		
		plane.setPosition(0,-4,0);
		plane.setRotation(0,0,-90);
		plane.setMaterial(material);
		// Transparency lets the shader's alpha blend with what lies behind.
		plane.setTransparent(true);
		plane.addTexture(tInfo);
		plane.addLight(mLight);
		empty.addChild(plane);
		empty.setTransparent(true);

		if(bmp != null){
			plane1.setTransparent(true);
			addChild(plane1);
		}
		addChild(empty);
		}
			

	}

	public void setmMediaPlayerPath(Uri uri) {
	}

	public void setBitmapTexture(Bitmap bmp) {
		this.bmp = bmp;
	}

	public void setDataSourceUri(Uri dataSourceUri) {
		this.dataSourceUri = dataSourceUri;
	}

	/**
	 * Each draw shows the frame latched on the previous call; exceptions are printed and swallowed
	 * so the render loop continues.
	 */
	@Override
	public void onDrawFrame(GL10 glUnused) {
        try{
		super.onDrawFrame(glUnused);

		if (mTexture != null) {
			mTexture.updateTexImage();
			
		}
        }catch(Exception e){
        	e.printStackTrace();
        }

	}

	/**
	 * Puts both planes back at (0,-4,0); scales are reset to 1.0 only when the bitmap plane
	 * exists.
	 */
	public void resetView() {

		plane.setPosition(0, -4, 0);
		if (plane1 != null){
			plane1.setPosition(0, -4, 0);

			plane.setScaleY(1.0f);
			plane.setScaleX(1.0f);
			if (plane1 != null){
				plane1.setScaleY(1.0f);
				plane1.setScaleX(1.0f);
			}
		}
	}

	/**
	 * Does nothing until the bitmap plane exists.
	 */
	public void moveXTo(float x) {
        if(plane1 != null){
		plane1.setPosition(x, plane1.getY() + 4, plane1.getRotY());
		plane.setPosition(x, plane.getY() + 4, plane.getRotY());
        }
	}

	
	public void moveYTo(float y) {
		if (plane1 != null) {
			plane1.setPosition(plane1.getX(), y, plane1.getRotY());
			plane.setPosition(plane.getX(), y, plane.getRotY());
		}
	}

	/**
	 * Applies one uniform factor to both planes, and only when the bitmap plane exists.
	 */
	public void scaleTo(float scale) {
		if(plane1 != null){
		plane.setScaleY(scale);
		plane.setScaleX(scale);
		plane1.setScaleY(scale);
		plane1.setScaleX(scale);
		}
	}

	public float getX() {
		return plane != null ? plane.getX() : 0;
	}

	public float getY() {
		return plane != null ? plane.getY() : 0;
	}
	
	/**
	 * Adds 10 degrees of z rotation per unit: y = 0.5 turns the plane 5 degrees.
	 */
	public void rotateByY(float y) {
		plane.setRotation(plane.getRotX(), plane.getRotY(), plane.getRotZ() + 10 * y);
	}

	/**
	 * Restores the starting -90 degree z rotation; the argument is not read.
	 */
	public void reset(float y) {
		plane.setRotation(plane.getRotX(), plane.getRotY(), -90);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
	}

	/**
	 * The player is released first so it stops writing into the surface before the surface and
	 * texture are freed; the recycled bitmap cannot be reused.
	 */
	@Override
	public void onSurfaceDestroyed() {

		if (mMediaPlayer != null){
			mMediaPlayer.release();
			mSurface.release();
			mTexture.release();
		}
		super.onSurfaceDestroyed();
		if(bmp != null)
			bmp.recycle();
	}

}
