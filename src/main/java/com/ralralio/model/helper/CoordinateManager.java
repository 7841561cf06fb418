package com.ralralio.model.helper;

public class CoordinateManager {

	/**
	 * True for -180 to 180 degrees, both ends included.
	 */
	public static boolean isValidLongitude(float longitude) {
		return longitude >= -180f && longitude <= 180f;
	}

	/**
	 * True for -90 to 90 degrees, both ends included.
	 */
	public static boolean isValidLatitude(float latitude) {
		return latitude >= -90f && latitude <= 90f;
	}
}
