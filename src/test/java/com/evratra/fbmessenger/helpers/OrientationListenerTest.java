/*
 * Tests of OrientationListener's mapping of sensor angles to four orientations, fed straight into
 * onOrientationChanged with each reported value collected in order.
 */
package com.evratra.fbmessenger.helpers;

import static com.evratra.fbmessenger.helpers.OrientationListener.ORIENTATION.HORIZONTAL_FLIPPDED;
import static com.evratra.fbmessenger.helpers.OrientationListener.ORIENTATION.HORIZONTAL_NORMAL;
import static com.evratra.fbmessenger.helpers.OrientationListener.ORIENTATION.VERTICAL_FLIPPED;
import static com.evratra.fbmessenger.helpers.OrientationListener.ORIENTATION.VERTICAL_NORMAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.OrientationEventListener;

import com.evratra.fbmessenger.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class OrientationListenerTest extends AppTest {

	private final List<OrientationListener.ORIENTATION> reported = new ArrayList<>();
	private OrientationListener listener;

	@Before
	public void listen() {
		listener = new OrientationListener(app);
		listener.setOrientationListener(reported::add);
	}

	@Test
	public void anglesAreReportedByTheirRangeBoundsIncluded() {
		// Each pair is the two bounds of one range, all included: 0 to 30 and 330 to 360 are
		// vertical normal, then 150 to 210, 60 to 120 and 240 to 300.
		for (int angle : new int[] { 0, 30, 330, 360, 150, 210, 60, 120, 240, 300 })
			listener.onOrientationChanged(angle);
		assertEquals(Arrays.asList(VERTICAL_NORMAL, VERTICAL_NORMAL, VERTICAL_NORMAL, VERTICAL_NORMAL,
				VERTICAL_FLIPPED, VERTICAL_FLIPPED, HORIZONTAL_NORMAL, HORIZONTAL_NORMAL,
				HORIZONTAL_FLIPPDED, HORIZONTAL_FLIPPDED), reported);
	}

	@Test
	public void anglesBetweenTheRangesReportNothingButAreKept() {
		// Angles just outside each range, and the unknown value, report nothing, yet the last one
		// is what getOrientation returns.
		for (int angle : new int[] { 31, 59, 121, 149, 211, 239, 301, 329, OrientationEventListener.ORIENTATION_UNKNOWN })
			listener.onOrientationChanged(angle);
		assertTrue(reported.isEmpty());
		assertEquals(OrientationEventListener.ORIENTATION_UNKNOWN, listener.getOrientation());
	}
}
