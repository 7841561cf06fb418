/*
 * Shows the login layout with no behaviour attached; it extends Activity directly, not
 * MainActivity.
 */
package com.evratra.fbmessenger.activities;

import android.app.Activity;
import android.os.Bundle;

import com.evratra.fbmessenger.R;

public class DummyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
	}
	

}
