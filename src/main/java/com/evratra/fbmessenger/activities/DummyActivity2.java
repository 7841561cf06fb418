/*
 * Extends another package's MainActivity so that, after the inherited back handling runs, back
 * also logs and opens the camera screen.
 */
package com.evratra.fbmessenger.activities;

import android.util.Log;

import com.evratra.fbmessenger.statics.ActivityLauncher;

public class DummyActivity2 extends com.allelin.ragequit.MainActivity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i("DUMMY", "onBackPressed");
		ActivityLauncher.launchCameraActivity(this);
		
	}
}
