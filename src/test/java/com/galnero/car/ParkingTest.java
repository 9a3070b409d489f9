/*
 * Covers the two ways to record the parking place from the main menu: a position set on the edit
 * screen, and a photo from the camera screen. AppDriver.click returns the screen a click opens,
 * and waitFor polls the database because the save finishes after the click. The photo test runs
 * with native graphics so the stored JPEG can be decoded and its pixels read.
 */
package com.galnero.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {
	@Test
	public void parkingPositionSetOnMapIsFound() {
		AppDriver d = Places.menu(false);
		d.click(R.id.to_edit_pos);
		SaveModifyPlace s = (SaveModifyPlace) d.click(R.id.btn_park_pos);
		// The edit screen receives status 4 in its PlaceInfo extra. A fix then supplies the
		// position before Complete is pressed.
		assertEquals(4, ((PlaceInfo) s.getIntent().getParcelableExtra("trans_info_key")).mStatusId);
		Places.fix(31.2, 121.5);
		d.follow();
		s.findViewById(R.id.modify_place_btn_complete).performClick();
		d.waitFor(() -> Places.count("place_type=2") == 1);
		d.current(MemoryPlaceList.class);
		d.back();

		// The parking button then opens the finder on that type 2 row, with 31.2 stored as
		// 31200000.
		d.click(R.id.to_parking_pos);
		PlaceInfo info = d.current(FindMyCar.class).getIntent().getParcelableExtra("trans_info_key");
		assertEquals(2, info.mPlaceType);
		assertEquals(31200000, info.mLatitudeE6);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void parkingPhotoDrawnOnAndStored() {
		AppDriver d = Places.menu(false);
		TakePhoto t = (TakePhoto) d.click(R.id.menu_camera);
		Places.shoot(d, t);
		WriteablePicView pic = t.findViewById(R.id.image_show_photo);
		stroke(pic, 20);
		stroke(pic, 60);
		// After context item 0 an undo step remains, while item 1 leaves none.
		t.onContextItemSelected(new RoboMenuItem(0));
		assertTrue(pic.canUnDo());
		t.onContextItemSelected(new RoboMenuItem(1));
		assertFalse(pic.canUnDo());
		stroke(pic, 100);
		// Back discards the last stroke's undo step and brings up the preview bar.
		d.back();
		assertFalse(pic.canUnDo());
		assertEquals(View.VISIBLE, t.findViewById(R.id.photo_pre_view_bar).getVisibility());

		d.click(R.id.btn_photo_use);
		// Using the photo stores it as JPEG in photo_data of the type 2 row.
		d.waitFor(() -> Places.count("place_type=2 and photo_data is not null") == 1);
		d.current(MainMenuActivity.class);
		byte[] jpeg = Places.row("place_type=2").getAsByteArray("photo_data");
		Bitmap stored = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Checks that the corner pixel's lowest byte, its blue channel, is above 200; on failure,
		// the message shows the pixel in hex.
		assertTrue(Integer.toHexString(stored.getPixel(1, 1)), (stored.getPixel(1, 1) & 0xFF) > 200);
	}

	@Test
	public void withoutBackCameraTiltingKeepsTheNotice() {
		AppDriver d = Places.menu(false);
		// Only a front camera is registered, so no back camera exists. An upright accelerometer
		// reading of 9.8 on y still leaves the notice up, and confirming it returns to the main
		// menu.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		SensorManager sensors = (SensorManager) AppDriver.app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		d.click(R.id.menu_camera);
		d.current(TakePhoto.class);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 9.8f, 0 }).build());
		d.clickDialog(R.id.tted_dialog_btn_yes);
		d.current(MainMenuActivity.class);
	}

	/**
	 * Sends down, two moves and up, all with the same time stamp; each stroke must leave an undo
	 * step.
	 */
	private static void stroke(View v, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, y + 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, y + 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, y + 10, 0));
		assertTrue(((WriteablePicView) v).canUnDo());
	}
}
