/*
 * Checks the finder's pure rules without going through screens: the distance and bearing helpers
 * of FindCarFunction, and which drawable each custom view picks for given angles. The view tests
 * set the angles and render the view with drawn. They then look for a drawable name in the text
 * Robolectric records for the canvas. The trailing space or "at (x,0)" in each expected string
 * stops one name from matching a longer name that shares its prefix.
 */
package com.galnero.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The maths behind the finder's distance, arrow, compass and car spot. */
@RunWith(RobolectricTestRunner.class)
public class FinderRulesTest {

	/** What the view paints, as Robolectric's canvas records it. */
	static String drawn(View v) {
		// Width and height are raised to at least 1 because Bitmap.createBitmap rejects a zero
		// size, which a view that was never laid out reports.
		Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888));
		v.draw(c);
		return shadowOf(c).getDescription();
	}

	@Test
	public void distanceAndBearingOnKnownPoints() {
		// distance returns metres: a step of 0.00001 degree of latitude is about 1.113 m.
		assertEquals(1.1132, FindCarFunction.distance(30, 120, 30.00001, 120), 1e-3);
		assertEquals(1464.6475, FindCarFunction.distance(31.23, 121.47, 31.24, 121.48), 1e-3);
		// gps2d returns a bearing in degrees clockwise from north. The four diagonal cases fall
		// one in each quadrant, and the last two pin due north to 0 and due south to 180.
		assertEquals(40.53, FindCarFunction.gps2d(31.23, 121.47, 31.24, 121.48), 0.01);
		assertEquals(139.46, FindCarFunction.gps2d(31.23, 121.47, 31.22, 121.48), 0.01);
		assertEquals(220.54, FindCarFunction.gps2d(31.23, 121.47, 31.22, 121.46), 0.01);
		assertEquals(319.47, FindCarFunction.gps2d(31.23, 121.47, 31.24, 121.46), 0.01);
		assertEquals(0, FindCarFunction.gps2d(31.23, 121.47, 31.25, 121.47), 0.01);
		assertEquals(180, FindCarFunction.gps2d(31.23, 121.47, 31.22, 121.47), 0.01);
	}

	@Test
	public void arrowPicksTheNearest15DegreeImage() {
		DirectionView v = new DirectionView(AppDriver.app(), null);
		// Each case is {heading, bearing to the place, expected image angle}. The image is bearing
		// minus heading, wrapped into 0..360 and rounded to the nearest 15. For example, 100 − 30
		// = 70 gives 75, 10 − 350 wraps to 20 and gives 15, and 0 − 90 wraps to 270. The halfway
		// value 352.5 goes up to 360, not to 0.
		float[][] cases = { { 30, 100, 75 }, { 350, 10, 15 }, { 10, 350, 345 }, { 0, -90, 270 }, { 90, 0, 270 },
				{ 0, 352.5f, 360 } };
		for (float[] c : cases) {
			v.setDerection(c[0], c[1]);
			assertTrue(c[0] + "/" + c[1], drawn(v).contains("cfd_direction_" + (int) c[2] + " "));
		}
	}

	@Test
	public void compassPicksTheSpotAndLadarSector() {
		CompassView v = new CompassView(AppDriver.app(), null);
		// The angles are passed raw, including a negative spot angle, and the image index is read
		// back from what the view draws.
		v.setSpot(90);
		v.setLadar(350);
		String d = drawn(v);
		assertTrue(d, d.contains("cfd_redspot_03 ") && d.contains("cfd_ladar_01 "));
		v.setSpot(-90);
		v.setLadar(181);
		d = drawn(v);
		assertTrue(d, d.contains("cfd_redspot_07 ") && d.contains("cfd_ladar_05 "));
	}

	@Test
	public void carSpotSitsByTheAngleWithin30Degrees() {
		CarspotView v = new CarspotView(AppDriver.app(), null);
		// A width of 480 fixes where the spot lands; each case is {heading, bearing, expected left
		// x}. The expected values fit x = 240 + 8 × (bearing − heading) − 32. So 0/15 gives 328,
		// 0/30 gives 448, and 30/0 gives −32 at the far left.
		v.layout(0, 0, 480, 80);
		// The setBitmap value picks the spot's size: 50 gives the large image, 200 the medium and
		// 500 the small.
		v.setBitmap(50);
		float[][] cases = { { 0, 15, 328 }, { 350, 5, 328 }, { 15, 0, 88 }, { 0, 345, 88 }, { 0, 30, 448 },
				{ 30, 0, -32 } };
		for (float[] c : cases) {
			v.setCarspotPosition(c[0], c[1]);
			assertTrue(c[0] + "/" + c[1], drawn(v).contains("cfd_carspot_large at (" + (int) c[2] + ",0)"));
		}
		// A 45-degree difference lies outside the ±30 window, so no spot is drawn at all.
		v.setCarspotPosition(0, 45);
		assertFalse(drawn(v).contains("cfd_carspot"));
		v.setBitmap(200);
		v.setCarspotPosition(0, 0);
		// The medium spot still centres on 240, so its left edge sits 24 px in: 240 − 24 = 216.
		assertTrue(drawn(v).contains("cfd_carspot_medium at (216,0)"));
		v.setBitmap(500);
		v.setCarspotPosition(0, 0);
		assertTrue(drawn(v).contains("cfd_carspot_small "));
	}
}
