/*
 * Hosts one fragment that a subclass supplies through getFragment and getFragmentArguments,
 * committing it into the container layout in onCreate.
 */
package com.evratra.fbmessenger.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.evratra.fbmessenger.R;

public abstract class FragmentContainerActivity extends MainActivity {

	private static final String TAG = "FragmentContainerActivity";
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		// getFragment runs on every creation, including recreation, and the replace swaps in that
		// new instance; its arguments are set before commit, while it is not yet attached.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		fragment = getFragment();
		ft.replace(R.id.fragment, fragment);
		ft.addToBackStack(null);
		Bundle bundle = getFragmentArguments();
		fragment.setArguments(bundle);
		ft.commit();
	}

	@Override
	public void recreate() {
		Log.i(TAG, "recreate");
		super.recreate();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Back closes the activity outright, so the back-stack entry added in onCreate is never popped
	 * by the user.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	public abstract Fragment getFragment();

	public abstract Bundle getFragmentArguments();

}
