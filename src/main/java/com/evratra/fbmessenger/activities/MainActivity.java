/*
 * Base for the app's screens. onCreate hands each subclass one bundle to restore from: the saved
 * state when there is one, otherwise the launching intent's extras, which can be null.
 */
package com.evratra.fbmessenger.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

public abstract class MainActivity extends FragmentActivity {

	public static String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after the framework's onCreate but before the subclass's own onCreate code, so
		// views are not yet bound.
		retrieveSavedInstance(savedInstanceState == null ? this.getIntent()
				.getExtras() : savedInstanceState);
		overridePendingTransition(0, 0);
	}

	public abstract void retrieveSavedInstance(Bundle savedInstanceState);

	public void goBack() {
		onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value;
		switch (item.getItemId()) {
		// The action bar home button goes through onBackPressed, so subclass back overrides also
		// apply to it.
		case android.R.id.home:
			goBack();
			value = true;
			break;
		default:
			value = super.onOptionsItemSelected(item);
			break;
		}
		return value;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

}
