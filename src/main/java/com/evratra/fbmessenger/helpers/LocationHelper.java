package com.evratra.fbmessenger.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Reads the device's last known location from the GPS and network providers. Needs a location
 * permission.
 */
public class LocationHelper {

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
	private LocationManager locationManager;

	public LocationHelper(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * True when the GPS or the network provider is enabled.
	 */
	public boolean canGetLocation() {
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 0 when no provider knows a location.
	 */
	public double getLatitude() {
		Location location = getLastLocation();
		return location == null ? 0 : location.getLatitude();
	}

	/**
	 * 0 when no provider knows a location.
	 */
	public double getLongitude() {
		Location location = getLastLocation();
		return location == null ? 0 : location.getLongitude();
	}

	/**
	 * Registers the listener for updates from every enabled provider, on the calling thread's
	 * looper.
	 */
	public void setLocationListener(LocationListener listener) {
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, 60000, 10, listener);
			}
		}
	}

	/**
	 * The GPS fix when there is one, else the network's, else null.
	 */
	private Location getLastLocation() {
		for (String provider : PROVIDERS) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}
}
