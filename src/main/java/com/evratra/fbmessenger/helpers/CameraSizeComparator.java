package com.evratra.fbmessenger.helpers;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by area, smallest first.
 */
public class CameraSizeComparator implements Comparator<Camera.Size> {

	@Override
	public int compare(Camera.Size a, Camera.Size b) {
		return Long.compare((long) a.width * a.height, (long) b.width * b.height);
	}
}
