/*
 * Prepares the state the place tests start from and pushes device input into running screens. menu
 * writes the start-up prefs and a camera before launch, then returns the AppDriver that tap and
 * shoot need. add, row and count go straight to the places provider. fix stamps each GPS fix from
 * one private clock.
 */
package com.galnero.car;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;

import org.robolectric.shadows.ShadowCamera;

/** Stored places and device input for the place tests. */
final class Places {
	static AppDriver menu(boolean query) {
		// These prefs are written before launch because the start reads them. With Query false the
		// start ends on the main menu, which the check below asserts.
		AppDriver.app().getSharedPreferences("CarFinder", 0).edit().putBoolean("Safety-Alert", false)
				.putBoolean("Query", query).commit();
		// The shadow package manager reports no camera unless told, so one is declared, and camera
		// id 0 is registered as back-facing.
		shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		backCamera();
		AppDriver d = new AppDriver();
		d.launch();
		d.idle(1500);
		d.current(MainMenuActivity.class);
		return d;
	}

	/**
	 * Coordinates are in microdegrees, so 30000000 is 30.0°. The new row's id is parsed from the
	 * Uri the insert returns.
	 */
	static long add(int type, String name, int lat, int lon) {
		ContentValues v = new ContentValues();
		v.put("place_type", type);
		v.put("place_alias_name", name);
		v.put("latitude_e6", lat);
		v.put("longitude_e6", lon);
		v.put("map_scale", -1);
		return ContentUris.parseId(AppDriver.app().getContentResolver().insert(FindCarSettings.CONTENT_URI, v));
	}

	/** The first row that matches, or null. */
	static ContentValues row(String where) {
		// Rows are ordered by _id, so with several matches the lowest id wins.
		try (Cursor c = AppDriver.app().getContentResolver().query(FindCarSettings.CONTENT_URI, null, where,
				null, "_id")) {
			ContentValues v = new ContentValues();
			if (!c.moveToFirst()) {
				return null;
			}
			DatabaseUtils.cursorRowToContentValues(c, v);
			return v;
		}
	}

	/**
	 * A null where counts every row.
	 */
	static int count(String where) {
		try (Cursor c = AppDriver.app().getContentResolver().query(FindCarSettings.CONTENT_URI, null, where,
				null, null)) {
			return c.getCount();
		}
	}

	static void backCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	/**
	 * Every fix call shares this clock, and each call adds 60000 ms: the first fix is stamped
	 * 60000 ms and the second 120000 ms. The nanosecond time is the same clock times 1000000.
	 */
	private static long sTime;

	/** A GPS fix a minute after the last, so the map manager's 10 s / 5 m notify limits pass it. */
	static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(8);
		l.setTime(sTime += 60000);
		l.setElapsedRealtimeNanos(sTime * 1000000);
		shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	static void tap(AppDriver d, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		d.follow();
	}

	/** Opens the camera on TakePhoto, takes a picture and hands it a white JPEG. */
	static void shoot(AppDriver d, TakePhoto t) {
		SurfaceView surface = t.findViewById(R.id.photo_take_view);
		// The shadow SurfaceView does not call its holder callbacks, so surfaceCreated is called
		// by hand with the fake holder before the shutter is pressed.
		t.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
		d.click(R.id.btn_photo_take);
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		t.onPictureTaken(out.toByteArray(), null);
	}
}
