package com.evratra.fbmessenger;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, except that the next picture taken is the JPEG a test hands it; without
 * one it is Robolectric's empty picture.
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {

	static byte[] nextPicture;

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		byte[] picture = nextPicture;
		nextPicture = null;
		if (picture == null)
			super.takePicture(shutter, raw, jpeg);
		else
			jpeg.onPictureTaken(picture, camera);
	}
}
