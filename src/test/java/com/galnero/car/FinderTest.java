/*
 * Drives FindMyCar and ShowMemoryPlace through AppDriver the way a user reaches them, from the
 * main menu or the go-to list. Before each test, setUp turns off the safety alert and Query in the
 * "CarFinder" preferences, registers an orientation sensor and calls Places.backCamera. store
 * writes one place row through Utilities, and fix feeds a location fix, then lets the driver
 * follow any screen the fix opens. azimuth sends a heading to the sensor listeners. Each test
 * checks hints, distances, drawn arrows, map state or the database.
 */
package com.galnero.car;

import static com.galnero.car.AppDriver.app;
import static com.galnero.car.FinderRulesTest.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The finder (FindMyCar) and the map of a place, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class FinderTest {
	/**
	 * The stored place's coordinates in millionths of a degree (31.23, 121.47), the same point the
	 * double-valued fixes are measured against.
	 */
	private static final int LAT = 31230000, LNG = 121470000;
	private final AppDriver mDriver = new AppDriver();

	@Before
	public void setUp() {
		// With Query off, the parking button skips the server query that ParkingQueryTest
		// exercises with Query on.
		prefs().putBoolean("Safety-Alert", false).putBoolean("Query", false).commit();
		// The finder's heading comes from this sensor, and azimuth looks it up as the default
		// orientation sensor.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		Places.backCamera();
	}

	private static android.content.SharedPreferences.Editor prefs() {
		return app().getSharedPreferences("CarFinder", 0).edit();
	}

	private static SensorManager sensors() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * A type of 0 passes a null PlaceInfo so that only a photo is stored; the photo test later
	 * finds that row under type 2.
	 */
	private static void store(int type, int status, byte[] photo) {
		PlaceInfo p = null;
		if (type != 0) {
			p = new PlaceInfo();
			p.mPlaceType = type;
			p.mStatusId = status;
			p.mLatitudeE6 = LAT;
			p.mLongitudeE6 = LNG;
			p.mPlaceAliasName = "Office";
		}
		assertTrue(Utilities.saveModifyPlaceInfoToDB(app(), p, photo));
	}

	private FindMyCar openParking() {
		mDriver.start(new Intent(app(), MainMenuActivity.class));
		mDriver.click(R.id.to_parking_pos);
		return mDriver.current(FindMyCar.class);
	}

	/**
	 * The follow step matters because a far fix can move the app to the map, as
	 * farFixShiftsToTheMapWithAutoMapOnce shows.
	 */
	private void fix(double lat, double lng) {
		Places.fix(lat, lng);
		mDriver.follow();
	}

	private void azimuth(float degrees) {
		Sensor s = sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] { degrees, 0, 0 }).build());
	}

	private String text(int id) {
		return ((TextView) mDriver.current().findViewById(id)).getText().toString();
	}

	private static String str(int id) {
		return app().getString(id);
	}

	@Test
	public void parkingButtonShowsDistanceAndTurnsTheArrow() throws Exception {
		// Stores a parking row with type 2 and status 4.
		store(2, 4, null);
		FindMyCar finder = openParking();
		// Before any fix arrives, the hint reports no GPS, and the refresh button stays hidden for
		// a place read from storage.
		assertEquals(str(R.string.display_no_gps), text(R.id.cameradis_hint));
		assertTrue(text(R.id.cameradis_accesstime).startsWith(str(R.string.display_access_stopplace)));
		assertEquals(View.GONE, finder.findViewById(R.id.cameradis_refresh).getVisibility());
		SurfaceView preview = finder.findViewById(R.id.cameradis_cameraview);
		// The surface callback is called by hand. The private camera field is then read by
		// reflection to check that preview started and, after Back, that the camera was released.
		finder.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
		Field f = FindMyCar.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(finder);
		assertTrue(shadowOf(camera).isPreviewing());

		fix(31.2291, 121.47); // 100 m due south of the place
		assertEquals(app().getString(R.string.display_distance, 100), text(R.id.cameradis_distance));
		assertEquals(str(R.string.display_hint_msg), text(R.id.cameradis_hint));
		// A heading of 90 with a bearing of 0 gives a relative angle of 270, the same case as in
		// FinderRulesTest.
		azimuth(90); // facing east, the place is on the left
		assertTrue(drawn(finder.findViewById(R.id.cameradis_direction)).contains("cfd_direction_270 "));
		// 0.00005 degree south is about 5.6 m, near enough for the "got there" hint.
		fix(31.22995, 121.47);
		assertEquals(str(R.string.display_get), text(R.id.cameradis_hint));

		// Leaving the finder must release the camera, or the next screen could not open it.
		mDriver.back();
		mDriver.current(MainMenuActivity.class);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void finderFromGoToListReturnsThereOnBack() {
		// Stores a saved place with type 1 and status 3 for the go-to list.
		store(1, 3, null);
		mDriver.start(new Intent(app(), GoToPlaceList.class));
		ListView list = (ListView) mDriver.current().findViewById(R.id.goto_place_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		mDriver.follow();
		FindMyCar finder = mDriver.current(FindMyCar.class);
		assertEquals(View.GONE, finder.findViewById(R.id.cameradis_refresh).getVisibility());
		// The finder's own Back button returns to the list that opened it, not to the main menu.
		mDriver.click(R.id.cameradis_back);
		mDriver.current(GoToPlaceList.class);
	}

	@Test
	public void mapShowsPinAndOwnPositionThenRealViewAndBack() {
		store(2, 4, null);
		openParking();
		mDriver.click(R.id.btn_map);
		MapView map = (MapView) mDriver.current(ShowMemoryPlace.class).findViewById(R.id.show_place_map_view);
		// The map is centred on the stored place, and its pin is drawn.
		assertEquals(LAT, map.getMapCenter().getLatitudeE6());
		assertEquals(LNG, map.getMapCenter().getLongitudeE6());
		assertTrue(drawn(map).contains("pin_red"));
		fix(31.2291, 121.47);
		// The overlay at index 1 follows the fix: 31.2291 degrees becomes 31229100.
		MyLocationOverlay me = (MyLocationOverlay) map.getOverlays().get(1);
		assertEquals(31229100, me.getMyLocation().getLatitudeE6());

		// The zoom chosen here must survive a switch to the real view and back to the map.
		map.getController().setZoom(14); // the user zooms out

		mDriver.click(R.id.show_place_btn_real);
		mDriver.current(FindMyCar.class);
		mDriver.click(R.id.btn_map);
		map = (MapView) mDriver.current(ShowMemoryPlace.class).findViewById(R.id.show_place_map_view);
		assertEquals(14, map.getZoomLevel());
		mDriver.back();
		mDriver.current(GoToPlaceList.class);
	}

	@Test
	public void removeAsksThenDeletesThePlace() {
		store(2, 4, null);
		openParking();
		// Cancel keeps the parking row; Yes deletes it and returns to a main menu whose parking
		// button is now disabled.
		mDriver.click(R.id.btn_remove);
		assertEquals(str(R.string.display_delete_pos),
				((TextView) AppDriver.dialog().findViewById(R.id.tted_dialog_message)).getText().toString());
		mDriver.clickDialog(R.id.tted_dialog_btn_cancel);
		mDriver.current(FindMyCar.class);
		assertNotEquals(-1, Utilities.getPlaceIdByType(app(), 2));

		mDriver.click(R.id.btn_remove);
		mDriver.clickDialog(R.id.tted_dialog_btn_yes);
		assertEquals(-1, Utilities.getPlaceIdByType(app(), 2));
		assertFalse(mDriver.current(MainMenuActivity.class).findViewById(R.id.to_parking_pos).isEnabled());
	}

	@Test
	public void parkingPhotoIsShownThenRemoved() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// An 8×8 PNG is stored with no place info, so the finder shows the no-info hint and the
		// picture in place of the camera preview.
		store(0, 0, png.toByteArray());
		FindMyCar finder = openParking();
		assertEquals(str(R.string.display_no_info), text(R.id.cameradis_hint));
		ImageView pic = (ImageView) finder.findViewById(R.id.pic_dis_pic);
		assertEquals(View.VISIBLE, pic.getVisibility());
		assertEquals(View.GONE, finder.findViewById(R.id.cameradis_cameraview).getVisibility());
		assertNotEquals(R.drawable.nopic, shadowOf(pic.getDrawable()).getCreatedFromResId());

		// Removing this entry clears only the photo. The type 2 row remains with a null
		// photo_data, and reopening the finder shows the nopic drawable.
		mDriver.click(R.id.btn_remove);
		mDriver.clickDialog(R.id.tted_dialog_btn_yes);
		mDriver.current(MainMenuActivity.class);
		long id = Utilities.getPlaceIdByType(app(), 2);
		assertNotEquals(-1, id);
		assertNull(Utilities.getPhotoData(app(), id));
		pic = (ImageView) openParking().findViewById(R.id.pic_dis_pic);
		assertEquals(R.drawable.nopic, shadowOf(pic.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void farFixShiftsToTheMapWithAutoMapOnce() {
		// With Auto-Map off, a fix 2.2 km away only changes the hint. Once Auto-Map is on, the
		// next far fix moves to the map.
		prefs().putBoolean("Auto-Map", false).commit();
		store(2, 4, null);
		openParking();
		fix(31.25, 121.47); // 2.2 km
		assertEquals(str(R.string.display_long_distance), text(R.id.cameradis_hint));
		mDriver.current(FindMyCar.class);

		prefs().putBoolean("Auto-Map", true).commit();
		fix(31.26, 121.47);
		mDriver.current(ShowMemoryPlace.class);
		// After coming back through the map's real-view button, a far fix leaves the finder in
		// place, so the shift happens once per opening.
		mDriver.click(R.id.show_place_btn_real);
		fix(31.25, 121.47);
		mDriver.current(FindMyCar.class);

		// Left by the map's Back, the finder shifts again when the place is opened anew
		mDriver.click(R.id.btn_map);
		// The first Back leaves the map and the second the finder; opening the place anew restores
		// the shift.
		mDriver.back();
		mDriver.back();
		openParking();
		fix(31.26, 121.47);
		mDriver.current(ShowMemoryPlace.class);
		mDriver.back();
	}

	@Test
	public void refreshAsksForTheCarUnitsReport() {
		// Query on lets the finder offer the refresh button. getNewestParkingInfo stores the
		// report as the type 3 row the finder shows.
		prefs().putBoolean("Query", true).commit();
		PlaceInfo report = new PlaceInfo();
		report.mLatitudeE6 = LAT;
		report.mLongitudeE6 = LNG;
		report.mSaveTime = "20240501083000";
		Utilities.getNewestParkingInfo(app(), report);
		// as sign-in without the network opens it
		mDriver.start(new Intent(app(), PosRefreshActivity.class).putExtra(PosRefreshActivity.EXTRA_QUERY_STATUS, 2));
		FindMyCar finder = mDriver.current(FindMyCar.class);
		// The 14-digit save time is shown as year-month-day hour:minute after the sign-in place
		// label.
		assertEquals(str(R.string.display_access_loginplace) + " "
				+ app().getString(R.string.display_access_str, "2024-05-01 08:30"), text(R.id.cameradis_accesstime));

		// Refresh starts PosRefreshActivity again with status 0 and finishes this finder.
		finder.findViewById(R.id.cameradis_refresh).performClick();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(PosRefreshActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra(PosRefreshActivity.EXTRA_QUERY_STATUS, -1));
		assertTrue(finder.isFinishing());
	}
}
