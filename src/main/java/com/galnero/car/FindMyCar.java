/*
 * A guidance screen for the one PlaceInfo received in the intent. Fixes from the Baidu location
 * manager go to updateLocation, which stores the distance and bearing to the place. Orientation
 * sensor events store the azimuth. Both paths then call updateDirection, which redraws the
 * compass, direction and spot views. The camera preview and the stored photo take turns in the
 * same area: the camera opens when its surface is created and is released on pause, on surface
 * loss or on the switch to the photo. Location and sensor listeners are registered in onResume and
 * removed in onPause. Back, refresh and map each start the next screen and finish this one.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.LocationListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import tted.notitle.dialog.NoTitleDialog;
import tted.notitle.dialog.NoTitleDialogBuilder;

/**
 * Guides the user back to a place: distance and direction from the current fix and the compass
 * over the camera preview, the place's photo, or its map.
 */
public class FindMyCar extends Activity implements View.OnClickListener, SensorEventListener,
		SurfaceHolder.Callback {
	/**
	 * Boolean extra; when true, onCreate shows the refresh-failed notice over this screen.
	 */
	static final String EXTRA_REFRESH_FAIL = "com.galnero.car.Refresh-Fail";
	/* Metres: nearer than this the place is reached, farther it is far off */
	static final int DISTANCE_NEAR = 20;
	/**
	 * Beyond this many metres, updateLocation shows the long-distance hint and may open the map by
	 * itself.
	 */
	static final int DISTANCE_FAR = 1000;
	/**
	 * Milliseconds the refresh-failed notice stays up before it closes itself.
	 */
	static final int REFRESH_FAIL_SHOW_TIME = 2000;

	/* The place the finder last shifted to the map by itself, so the map's real view stays */
	static long sAutoMapPlaceId = -2;

	private PlaceInfo mPlaceInfo;
	private SurfaceView mCameraView;
	private ImageView mPicView;
	private CompassView mCompassView;
	private DirectionView mDirectionView;
	private CarspotView mCarspotView;
	private TextView mDistanceText;
	private TextView mHintText;

	private SensorManager mSensorManager;
	private LocationListener mLocListener;
	private Camera mCamera;
	/**
	 * True while the photo is shown; it decides whether the remove dialog clears the photo or
	 * deletes the whole place.
	 */
	private boolean mPhotoMode;
	/**
	 * Stays false until the first fix, so until then updateDirection turns only the compass dial
	 * and leaves the target views alone.
	 */
	private boolean mHasBearing;
	/**
	 * Device heading in degrees, taken from the orientation sensor's first value.
	 */
	private float mAzimuth;
	/**
	 * Bearing from the current fix to the place, as returned by FindCarFunction.gps2d.
	 */
	private float mBearing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameradispay);

		// The extra must be present; without it, the mId check on the next line throws
		// NullPointerException.
		mPlaceInfo = getIntent().getParcelableExtra(SaveModifyPlace.TRANS_INFO_KEY);
		// The car unit's report comes without its row id
		if (mPlaceInfo.mId == -1 && mPlaceInfo.mPlaceType != 1) {
			// The row is looked up by type so that photo loading and removal, which both go by
			// mId, reach the stored row.
			mPlaceInfo.mId = Utilities.getPlaceIdByType(this, mPlaceInfo.mPlaceType);
		}

		mCameraView = (SurfaceView) findViewById(R.id.cameradis_cameraview);
		mCameraView.getHolder().addCallback(this);
		mPicView = (ImageView) findViewById(R.id.pic_dis_pic);
		mCompassView = (CompassView) findViewById(R.id.cameradis_compassView);
		mDirectionView = (DirectionView) findViewById(R.id.cameradis_direction);
		mCarspotView = (CarspotView) findViewById(R.id.cameradis_carspot);
		mDistanceText = (TextView) findViewById(R.id.cameradis_distance);
		mHintText = (TextView) findViewById(R.id.cameradis_hint);
		int[] buttons = { R.id.cameradis_back, R.id.cameradis_refresh, R.id.btn_camera,
				R.id.btn_pic, R.id.btn_map, R.id.btn_remove };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		SharedPreferences pref = getSharedPreferences("CarFinder", Context.MODE_PRIVATE);
		// Types other than 1 are parking places. The refresh button needs one of those and also
		// the query setting switched on, which defaults to on.
		boolean isParking = mPlaceInfo.mPlaceType != 1;
		Button refreshBtn = (Button) findViewById(R.id.cameradis_refresh);
		refreshBtn.setVisibility(isParking && pref.getBoolean(SettingActivity.QUERY_ON_OFF, true)
				? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.cameradis_accesstime)).setText(accessText());

		FindCarApplication app = (FindCarApplication) getApplication();
		app.createManager();
		mLocListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location loc) {
				updateLocation(loc);
			}
		};
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// A place whose coordinates are both zero has no position, so there is nothing to guide to
		// and the photo is shown instead of the camera.
		if (!hasPosition()) {
			mHintText.setText(R.string.display_no_info);
			showPhoto();
		} else {
			mHintText.setText(R.string.display_no_gps);
			showCamera();
		}
		if (getIntent().getBooleanExtra(EXTRA_REFRESH_FAIL, false)) {
			// With a null listener the notice only closes, and this screen stays.
			showRefreshFail(this, null);
		}
	}

	/**
	 * The refresh-failed notice, without buttons, closing by itself.
	 */
	static void showRefreshFail(Activity activity, DialogInterface.OnDismissListener listener) {
		NoTitleDialog dialog = new NoTitleDialogBuilder(activity).setMessage(R.string.display_refresh_fail)
				.setNoButton().setDismissTime(REFRESH_FAIL_SHOW_TIME).create();
		dialog.setOnDismissListener(listener);
		dialog.show();
	}

	private boolean hasPosition() {
		// Either coordinate being non-zero counts as a position; 0,0 counts as none.
		return mPlaceInfo.mLatitudeE6 != 0 || mPlaceInfo.mLongitudeE6 != 0;
	}

	private String accessText() {
		String text = "";
		if (mPlaceInfo.mSaveTime != null) {
			String time = mPlaceInfo.mSaveTime;
			try {
				// Reformats a 14-digit stored time down to minutes, with dashes and a colon; text
				// that fails to parse is shown as stored.
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
						new SimpleDateFormat("yyyyMMddHHmmss").parse(time));
			} catch (ParseException e) {
				// shown as stored
			}
			text = getString(R.string.display_access_str, time);
		}
		// Types 3 and 2 get a label prefix. With no save time only the label remains, because trim
		// drops the joining space.
		if (mPlaceInfo.mPlaceType == 3) {
			text = getString(R.string.display_access_loginplace) + " " + text;
		} else if (mPlaceInfo.mPlaceType == 2) {
			text = getString(R.string.display_access_stopplace) + " " + text;
		}
		return text.trim();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FindCarApplication app = (FindCarApplication) getApplication();
		app.mBaiDuMapManager.getLocationManager().requestLocationUpdates(mLocListener);
		app.mBaiDuMapManager.start();
		// TYPE_ORIENTATION may be missing on a device; then no azimuth ever arrives and it stays
		// at 0.
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		FindCarApplication app = (FindCarApplication) getApplication();
		app.mBaiDuMapManager.getLocationManager().removeUpdates(mLocListener);
		app.mBaiDuMapManager.stop();
		mSensorManager.unregisterListener(this);
		// Frees the camera on every pause; surfaceCreated opens it again when the surface is
		// recreated.
		releaseCamera();
		super.onPause();
	}

	private void updateLocation(Location loc) {
		if (!hasPosition()) {
			return;
		}
		// E6 integers become degrees; 39915000 gives 39.915.
		double placeLat = mPlaceInfo.mLatitudeE6 / 1E6;
		double placeLng = mPlaceInfo.mLongitudeE6 / 1E6;
		double distance = FindCarFunction.distance(loc.getLatitude(), loc.getLongitude(), placeLat, placeLng);
		mBearing = (float) FindCarFunction.gps2d(loc.getLatitude(), loc.getLongitude(), placeLat, placeLng);
		mHasBearing = true;

		// The text shows the distance truncated to whole metres.
		mDistanceText.setText(getString(R.string.display_distance, (int) distance));
		mCarspotView.setBitmap((float) distance);
		updateDirection();
		// There are three bands: up to 20 m the place is reached, above 1000 m it is far, and
		// anything else gets the ordinary hint. For example, 25 m gives the ordinary hint.
		if (distance <= DISTANCE_NEAR) {
			mHintText.setText(R.string.display_get);
		} else if (distance > DISTANCE_FAR) {
			mHintText.setText(R.string.display_long_distance);
			// The map opens by itself at most once per place id, and only when the setting (on by
			// default) allows it. onBackPressed resets the id to -2, which no place uses, so a
			// later visit can open the map by itself again.
			if (getSharedPreferences("CarFinder", Context.MODE_PRIVATE).getBoolean(SettingActivity.AUTO_MAP_ON_OFF, true)
					&& sAutoMapPlaceId != mPlaceInfo.mId) {
				sAutoMapPlaceId = mPlaceInfo.mId;
				showMap();
			}
		} else {
			mHintText.setText(R.string.display_hint_msg);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For the orientation sensor, values[0] is the azimuth in degrees.
		mAzimuth = event.values[0];
		updateDirection();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void updateDirection() {
		// The dial always follows the azimuth. The spot sits at the bearing relative to the
		// heading, so bearing 90 with azimuth 30 puts it at 60.
		mCompassView.setLadar(mAzimuth);
		if (mHasBearing) {
			mCompassView.setSpot(mBearing - mAzimuth);
			mDirectionView.setDerection(mAzimuth, mBearing);
			mCarspotView.setCarspotPosition(mAzimuth, mBearing);
		}
	}

	private void showCamera() {
		mPhotoMode = false;
		mPicView.setVisibility(View.GONE);
		mCameraView.setVisibility(View.VISIBLE);
		setGuideVisibility(View.VISIBLE);
	}

	private void showPhoto() {
		mPhotoMode = true;
		// The camera is released before the preview is hidden, so it does not keep running behind
		// the photo.
		releaseCamera();
		byte[] photo = Utilities.getPhotoData(this, mPlaceInfo.mId);
		if (photo != null) {
			mPicView.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
		} else {
			// With no stored photo for mId, the nopic drawable is shown instead.
			mPicView.setImageResource(R.drawable.nopic);
		}
		mCameraView.setVisibility(View.GONE);
		mPicView.setVisibility(View.VISIBLE);
		setGuideVisibility(View.GONE);
	}

	private void setGuideVisibility(int visibility) {
		mCompassView.setVisibility(visibility);
		mDirectionView.setVisibility(visibility);
		mCarspotView.setVisibility(visibility);
	}

	/**
	 * The preview starts once the camera view's surface exists, as in TakePhoto.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Skips opening when a camera is already held or when the device has no camera.
		if (mCamera != null || Camera.getNumberOfCameras() == 0) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			// Any failure in open or preview releases whatever was opened, and the screen stays
			// without a preview.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Preview stops before release, and the field is cleared so surfaceCreated can open
			// the camera again.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void showMap() {
		Intent intent = new Intent(this, ShowMemoryPlace.class);
		intent.putExtra(SaveModifyPlace.TRANS_INFO_KEY, mPlaceInfo);
		startActivity(intent);
		// The finder finishes, so it is not left on the back stack below the map.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cameradis_back:
			onBackPressed();
			break;
		case R.id.cameradis_refresh:
			// QUERY_NOW makes PosRefreshActivity send a fresh server query; it then opens a new
			// FindMyCar itself.
			Intent intent = new Intent(this, PosRefreshActivity.class);
			intent.putExtra(PosRefreshActivity.EXTRA_QUERY_STATUS, PosRefreshActivity.QUERY_NOW);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_camera:
			showCamera();
			break;
		case R.id.btn_pic:
			showPhoto();
			break;
		case R.id.btn_map:
			showMap();
			break;
		case R.id.btn_remove:
			showRemoveDialog();
			break;
		}
	}

	private void showRemoveDialog() {
		NoTitleDialogBuilder dialog = new NoTitleDialogBuilder(this);
		// Message and action both follow mPhotoMode: in photo mode only the photo is cleared,
		// otherwise the place is deleted.
		dialog.setMessage(mPhotoMode ? R.string.display_delete_pic : R.string.display_delete_pos);
		dialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mPhotoMode) {
					Utilities.upDatePhotoData(FindMyCar.this, mPlaceInfo.mId, null);
				} else {
					Utilities.deletePlace(FindMyCar.this, mPlaceInfo.mId);
				}
				// After either removal the screen leaves the same way Back does.
				onBackPressed();
			}
		});
		dialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Resets the id so the next visit may open the map by itself again.
		sAutoMapPlaceId = -2;
		// mStatusId picks the next screen: STATUS_FROM_GOTOLIST goes back to the go-to list, and
		// any other value goes to the main menu.
		Intent intent = new Intent(this, mPlaceInfo.mStatusId == SaveModifyPlace.STATUS_FROM_GOTOLIST
				? GoToPlaceList.class : MainMenuActivity.class);
		startActivity(intent);
		finish();
	}
}
