// Stand-in for com.android.camera.CropImageActivity, the crop screen of the image crop library (not served by any registry).
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the source image to its centred square, scales it to outputX x outputY and writes it as
 * a JPEG to the save Uri; finishes with RESULT_OK, or RESULT_CANCELED when any step fails.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		int outputX = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
		int outputY = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
		try {
			InputStream in = getContentResolver().openInputStream(intent.getData());
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			int side = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
					(source.getHeight() - side) / 2, side, side);
			Bitmap cropped = Bitmap.createScaledBitmap(square, outputX, outputY, true);
			OutputStream out = getContentResolver().openOutputStream(saveUri);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK);
		} catch (Exception e) {
			Log.e("CropImageActivity", "cannot crop " + intent.getData(), e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
