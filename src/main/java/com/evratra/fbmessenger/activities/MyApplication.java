/*
 * Sets up process-wide state once at startup and exposes it through static fields and getters.
 * onCreate initialises Foreground, the Facebook SDK and Crashlytics, then records total memory and
 * reads the device ID. It then builds the API client and restores or obtains its access token,
 * converts RADIUS_DB to pixels, and starts location and the message service. The screen size is
 * stored last. Order matters: APPLICATION and DEVICE_ID are set before initClient reads them, and
 * widthPixels and heightPixels stay 0 until the last step. displayToast and isNetworkAvailable
 * rely on APPLICATION, so they need onCreate to have run.
 */
package com.evratra.fbmessenger.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.controllers.AuthenticationController;
import com.evratra.fbmessenger.helpers.Foreground;
import com.evratra.fbmessenger.helpers.LocationHelper;
import com.evratra.fbmessenger.helpers.MessageReceivingService;
import com.evratra.fbmessenger.statics.MyPrefrences;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Device;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyApplication extends MultiDexApplication {

	// Loads the native 'bufferutil' library on application startup.
	static {
		// A missing library throws UnsatisfiedLinkError while the class initialises, so the app
		// cannot start.
		System.loadLibrary("bufferutil");
	}

	private static final String TAG = "MyApplication";
	public static MyApplication APPLICATION;
	/**
	 * Total RAM in megabytes from getTotalMemory, or -1 when /proc/meminfo cannot be read.
	 */
	public static int MEMORY;
	public static String DEVICE_ID;
	public static boolean isLargeScreen;
	public static int widthPixels;
	public static int heightPixels;
	public static int radiusPixels;
	public static int borderWidthPixles;

	/**
	 * Length in dp that calculateRadiusPixels converts into radiusPixels at startup.
	 */
	private static final float RADIUS_DB = 3f;
	private EvraTraClient client;
	private LocationHelper locationHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		Foreground.init(this);
		FacebookSdk.sdkInitialize(getApplicationContext());
		Fabric.with(this, new Crashlytics());
		APPLICATION = this;
		MEMORY = getTotalMemory();
		Log.i(TAG, "onCreate");
		initDeviceId();
		initClient();
		calculateRadiusPixels();
		initLocation();
		startService(new Intent(this, MessageReceivingService.class));
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		widthPixels = size.x;
		heightPixels = size.y;
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public void initDeviceId() {
		final TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		DEVICE_ID = tManager.getDeviceId();
		Log.i(TAG, "DEVICE_ID = " + DEVICE_ID);
	}

	private void initLocation() {
		locationHelper = new LocationHelper(this);
		if (locationHelper.canGetLocation()) {
			Log.i(TAG,
					"Location updated (" + locationHelper.getLatitude() + ","
							+ locationHelper.getLongitude() + ")");
		}
		locationHelper.setLocationListener(new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}
		});
	}

	public LocationHelper getLocationHelper() {
		return locationHelper;
	}

	/**
	 * Reads only the first line of /proc/meminfo, for example "MemTotal: 2048000 kB". The second
	 * whitespace-separated token is in kB, so 2048000 * 1024 bytes divided by 1024 twice gives
	 * 2000 MB.
	 */
	public int getTotalMemory() {
		String path = "/proc/meminfo";
		String firstLine = null;
		// Stays -1 when an IOException is thrown.
		int totalRam = -1;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			firstLine = bufferedReader.readLine();
			String[] parts = firstLine.split("\\s+");
			for (String part : parts) {
				Log.i(firstLine, part + "\t");
			}
			// Multiplying by 1024L widens to long before the product, so large kB counts do not
			// overflow int.
			long totalMemoryBytes = Integer.valueOf(parts[1]).intValue() * 1024L;
			bufferedReader.close();
			totalRam = (int) (totalMemoryBytes / 1024 / 1024);
		} catch (IOException e) {
		}
		return totalRam;
	}

	public void initClient() {
		// Endpoint, key and secret come from string resources, and the device carries DEVICE_ID,
		// so initDeviceId must run first.
		String url = getResources().getString(R.string.client_endpoint);
		String clientKey = getResources().getString(R.string.client_key);
		String clientSecret = getResources().getString(R.string.client_secret);
		Device device = new Device();
		device.setDeviceId(DEVICE_ID);
		client = new EvraTraClient(url, clientKey, clientSecret, device);
		// set the client name based on version
		try {
			// The client name becomes client_name, a space and the versionName; if the package
			// lookup fails, setClientName is skipped.
			String version = APPLICATION.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			client.setClientName((APPLICATION.getResources().getString(R.string.client_name) + " " + version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		String token = AuthenticationController.getSavedAccessToken();
		long expiration = AuthenticationController.getAccessTokenExpiration();
		// A saved token counts only with a positive expiration; otherwise the client logs in from
		// scratch.
		if (token != null && expiration > 0) {
			client.setAccessToken(token, expiration);
			// A user's session is renewed with its refresh token, a client's with a new login.
			client.setRefreshToken(AuthenticationController.getRefreshToken());
			try {
				if (client.isAccessTokenExpired()) {
					AuthenticationController authController = new AuthenticationController();
					boolean hasRefreshed = authController
							.refreshTokenIfNeeded();
					if (!hasRefreshed)
						loginClient();
				}
			} catch (Exception e) {
				// A failed refresh or login is printed and logged, and the client keeps the saved
				// token set above.
				e.printStackTrace();
				Log.i(TAG, "Exception");
			}
		} else {
			loginClient();
		}
	}

	/**
	 * On success the new access token and its expiration are written to MyPrefrences for the next
	 * start; on any exception nothing is saved.
	 */
	public void loginClient() {
		try {
			client.loginClient();
			MyPrefrences.saveAccessToken(client.getAccessToken());
			MyPrefrences.saveAccessTokenExpirationDate(client
					.getAccessTokenExpiration());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the resources' density and truncates: 3 dp at density 1.5 is 4.5, which becomes 4.
	 */
	public int getPixelsFromDP(float dp) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Divides by the horizontal dpi over 160 and rounds: 100 px at an xdpi of 320 gives 50.
	 */
	public int getDBFromPixels(int pixles) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		return Math.round(pixles / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public void calculateRadiusPixels() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		radiusPixels = getPixelsFromDP(RADIUS_DB);

	}

	/**
	 * False when there is no active network or when it is not connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) APPLICATION.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}

	/**
	 * Clears stored preferences before resetting the same client instance, which getClient keeps
	 * returning.
	 */
	public void resetEvraTraClient() {
		MyPrefrences.clearMyPrefrences();
		client.resetClient();
	}

	public EvraTraClient getClient() {
		return client;
	}

	/**
	 * Uses the application context and a long duration, so any screen can call it without an
	 * activity.
	 */
	public static void displayToast(String text) {
		Toast.makeText(APPLICATION, text, Toast.LENGTH_LONG).show();
	}

}
