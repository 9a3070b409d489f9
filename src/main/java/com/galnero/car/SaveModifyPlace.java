/*
 * A map screen that shows a stored place, lets the user move it, or picks a new place at the map
 * center. Which of these it does depends on the status id carried in the PlaceInfo. onCreate
 * either starts from a PlaceInfo under TRANS_INFO_KEY, keeping a copy as the original, or rebuilds
 * its state from an original and current PlaceInfo pair. getPlaceInfoToSave turns the map center,
 * zoom and last fix accuracy into a new PlaceInfo. That snapshot goes to TakePhoto or
 * EditPlaceName, or is written to the database on a background thread. Location updates and the
 * map manager run between onResume and onPause, and mHandler turns location messages into button
 * state and recentering.
 */
package com.galnero.car;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;

import tted.notitle.dialog.NoTitleDialogBuilder;

public class SaveModifyPlace extends MapActivity implements View.OnClickListener {

	/* Intent transfer data */
	static final String TRANS_INFO_KEY = "trans_info_key";
	/**
	 * Raw photo bytes that are forwarded unchanged to EditPlaceName or stored with a parking
	 * place.
	 */
	static final String TRANS_PHOTO_KEY = "trans_photo_key";
	static final String TRANS_VIEW_KEY = "trans_view_key";
	/**
	 * The original and current keys travel as a pair to other screens; when both come back in,
	 * onCreate takes its restore branch instead of reading TRANS_INFO_KEY.
	 */
	static final String TRANS_ORIGINAL_INFO_KEY = "trans_original_info_key";
	static final String TRANS_CURRENT_INFO_KEY = "trans_current_info_key";
	
	/* Define status of this screen */
	static final int STATUS_MEMORY_PLACE = 1;
	/**
	 * Each status lives in PlaceInfo.mStatusId and picks the branch taken by initView,
	 * showLastView, onBackPressed and completeButtonClick.
	 */
	static final int STATUS_MEMORY_PLACE_MODIFY = 2;
	static final int STATUS_MEMORY_PLACE_SAVE = 3;
	static final int STATUS_PARKING_PLACE_SAVE = 4;
	static final int STATUS_PARKING_NEWEST = 11;
	static final int STATUS_FROM_GOTOLIST = 12;

	/* Message Parameter */
	static final int CHECK_LOCATION = 1;
	static final int GET_LOCATION = 2;
	static final int PROVIDER_ENABLE = 3;
	static final int PROVIDER_DISENABLE = 4;
	static final int REFRESH_SUCESS = 5;
	static final int REFRESH_FAIL = 6;
	
	/* Default map center (Beijing) */
	static final GeoPoint BEI_JING_POINT = new GeoPoint(39915130, 116403885);

	/* Callback data of previous activity */
	private PlaceInfo mPlaceInfo = null;
	/**
	 * Stays null when the intent has no photo extra; it is passed along as is.
	 */
	private byte[] mPhotoInfo = null;
	
	/**
	 * The place as it was when the screen first opened from TRANS_INFO_KEY, kept so it can be
	 * handed on with each snapshot.
	 */
	private PlaceInfo mOriginalPlaceInfo = null;
	/**
	 * Snapshot of the map state made by getPlaceInfoToSave just before leaving; on restore it
	 * supplies the zoom, center and status.
	 */
	private PlaceInfo mCurrentPlaceInfo = null;

	/* View elements */
	private TextView mTitleText = null;
	private Button mBtnBack = null;
	private Button mBtnCamera = null;
	private ImageButton mBtnLocation = null;
	private Button mBtnComplete = null;
	private MapView mMapView = null;
	private ImageView mMapCenter = null;
	private LinearLayout mAlertLayout = null;

	/* Use BaiDu LBS */
	private MapController mMapController = null;
	/* Overlay showing the saved place */
	private SingleOverLayImage mModifyPlace = null;
	/* Implement MyLocationOverlay to get user location */
	private MyLocationOverlayProxy mLocOverlay = null;
	/**
	 * The listener does nothing itself; it is only registered in onResume and removed in onPause,
	 * while positions are read from mLocOverlay.
	 */
	private LocationListener mLocListener = null;
	/* Save the current user location */
	private GeoPoint mLocPoint = null;
	
	/* Flag to check the location icon */
	private boolean mCheckLoc = true;
	/**
	 * mCheckLoc stays true until CHECK_LOCATION runs, and while it is true a GET_LOCATION in a
	 * save status recenters the map. mIsFirstIn limits the network dialog to the first resume, and
	 * mShowDialogBg keeps the alert layout visible while that dialog is open.
	 */
	private boolean mIsFirstIn = true;
	private boolean mShowDialogBg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.save_modify_place);
		
		/* Reset flag that has been opened CheckNetWork Dialog */
		mCheckLoc = true;
		mIsFirstIn = true;
		mShowDialogBg = false;
		
		/* Retreive the transfer data */
		mPlaceInfo = getIntent().getParcelableExtra(TRANS_INFO_KEY);
		// getByteArrayExtra and getParcelableExtra give null for a missing extra, so any of these
		// four fields may be null here.
		mPhotoInfo = getIntent().getByteArrayExtra(TRANS_PHOTO_KEY);
		mOriginalPlaceInfo = getIntent().getParcelableExtra(TRANS_ORIGINAL_INFO_KEY);
		mCurrentPlaceInfo = getIntent().getParcelableExtra(TRANS_CURRENT_INFO_KEY);
		
		/* use baidu lbs to start lbs service in background. */
		FindCarApplication app = (FindCarApplication)SaveModifyPlace.this.getApplication();
		// The shared map manager is created and started before initMapActivity, which takes it as
		// its argument.
		app.createManager();
		app.mBaiDuMapManager.start();
		
		/* Use map activity */
		super.initMapActivity(app.mBaiDuMapManager);
		
		/* Retreive view elements */
		mTitleText = (TextView) findViewById(R.id.modify_place_txt_title);
		mBtnBack = (Button) findViewById(R.id.modify_place_btn_back);
		mBtnCamera = (Button) findViewById(R.id.modify_place_btn_camera);
		mBtnLocation = (ImageButton) findViewById(R.id.modify_place_btn_loc);
		mBtnComplete = (Button) findViewById(R.id.modify_place_btn_complete);
		mMapView = (MapView) findViewById(R.id.modify_place_map_view);
		mMapCenter = (ImageView) findViewById(R.id.modify_place_map_center);

		/* Register onClickListener of view elements */
		mBtnBack.setOnClickListener(this);
		mBtnCamera.setOnClickListener(this);
		mBtnLocation.setOnClickListener(this);
		// Stays disabled until mHandler learns of a position from the overlay.
		mBtnLocation.setEnabled(false);
		mBtnComplete.setOnClickListener(this);
		
		/* Alert network */
		mAlertLayout = (LinearLayout) findViewById(R.id.network_alert_layout);
		// Hidden until checkNetWork decides the network alert is needed.
		mAlertLayout.setVisibility(View.INVISIBLE);
		
		/* Init LocationListener to monitor BaiDu */
		mLocListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location loc) {
			}
		};

		/* Add my location to MapView */
		mLocOverlay = new MyLocationOverlayProxy(this, mMapView, mHandler);
		mMapView.getOverlays().add(mLocOverlay);
		
		/* Remove default zoom controls */
		mMapView.setBuiltInZoomControls(false);
		/* Keep drawing overlays while zooming */
		mMapView.setDrawOverlayWhenZooming(true);

		/* Get map controller, which is used to move to the captured location */
		mMapController = mMapView.getController();
		
		/* Init Map scale */
		if(mPlaceInfo != null){
			// A scale of -1 means no zoom was stored, so the map opens at the view's maximum zoom
			// level. Any other value, such as 15, is applied directly.
			if (mPlaceInfo.mMapScale == -1) {
				mMapController.setZoom(mMapView.getMaxZoomLevel());
			} else {
				mMapController.setZoom(mPlaceInfo.mMapScale);
			}
			
			// This copy becomes the baseline that travels with every later snapshot.
			mOriginalPlaceInfo = new PlaceInfo(mPlaceInfo);
			
			/* Show special view corresponding to status */
			initView();
		}else{
			// This is the restore path, taken when the intent carries the original and current
			// pair instead of TRANS_INFO_KEY.
			if (mOriginalPlaceInfo != null && mCurrentPlaceInfo != null) {
				// Clearing both flags stops the network dialog from showing again and stops a new
				// fix from pulling the map away from the restored center.
				mIsFirstIn = false;
				mCheckLoc = false;
				mPlaceInfo = new PlaceInfo(mOriginalPlaceInfo);
				// The status comes from the snapshot because the user may have switched into
				// modify mode before leaving, while the original keeps its starting status.
				mPlaceInfo.mStatusId = mCurrentPlaceInfo.mStatusId;
				
				showLastView();
			}
		}
	}
	
	/**
	 * Mirrors initView, but the zoom and center come from the snapshot. In STATUS_MEMORY_PLACE the
	 * red pin is still placed at the stored coordinates, even when the restored center differs.
	 */
	private void showLastView(){
		mMapController.setZoom(mCurrentPlaceInfo.mMapScale);
		GeoPoint centerPoint = new GeoPoint(mCurrentPlaceInfo.mLatitudeE6, mCurrentPlaceInfo.mLongitudeE6);
		mMapController.animateTo(centerPoint);
		
		switch (mCurrentPlaceInfo.mStatusId) {
		case STATUS_MEMORY_PLACE:
			mTitleText.setText(mPlaceInfo.mPlaceAliasName);
			mBtnComplete.setText(R.string.modify_place_modify);

			mMapCenter.setVisibility(View.INVISIBLE);
			/* Show place position */
			Drawable draw = getResources().getDrawable(R.drawable.pin_red);
			GeoPoint point = new GeoPoint(mPlaceInfo.mLatitudeE6, mPlaceInfo.mLongitudeE6);
			mModifyPlace = new SingleOverLayImage(draw, point, mPlaceInfo.mAccuracy);
			mMapView.getOverlays().add(mModifyPlace);
			break;
		case STATUS_MEMORY_PLACE_MODIFY:
			mTitleText.setText(mPlaceInfo.mPlaceAliasName);
			mBtnComplete.setText(R.string.modify_place_finish);

			mMapCenter.setVisibility(View.VISIBLE);
			break;
		case STATUS_MEMORY_PLACE_SAVE:
		case STATUS_PARKING_PLACE_SAVE:
			mTitleText.setText(R.string.save_place_title);
			mBtnComplete.setText(R.string.save_place_finish);

			mMapCenter.setVisibility(View.VISIBLE);
			break;
		}
	}

	protected void onResume() {
		/* Register MyLocationOverlay to acquire the current position */
		FindCarApplication app = (FindCarApplication)SaveModifyPlace.this.getApplication();
		app.mBaiDuMapManager.getLocationManager().requestLocationUpdates(
				mLocListener);
		mLocOverlay.enableMyLocation();
		app.mBaiDuMapManager.start();

		super.onResume();
		
		/* The timer to get the current position */
		mHandler.sendEmptyMessageDelayed(CHECK_LOCATION, 3000);

		/* Check network */
		checkNetWork();
		// Cleared after the first checkNetWork call, so the dialog can appear on the first resume
		// only.
		mIsFirstIn = false;
	}

	protected void onPause() {
		/* Unregister MyLocationOverlay */
		FindCarApplication app = (FindCarApplication)SaveModifyPlace.this.getApplication();
		app.mBaiDuMapManager.getLocationManager().removeUpdates(
				mLocListener);
		mLocOverlay.disableMyLocation();
		// Stopping the manager here is balanced by start() in onResume.
		app.mBaiDuMapManager.stop();

		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_place_btn_back:
			onBackPressed();
			break;
		// The snapshot keeps the position under the center marker. After finish(), reopening this
		// screen with these extras goes through the restore branch of onCreate.
		case R.id.modify_place_btn_camera:
			/* Create PlaceInfo for back screen */
			mCurrentPlaceInfo = new PlaceInfo(getPlaceInfoToSave());

			/* Go to TakePhoto screen */
			Intent photoIntent = new Intent(this, TakePhoto.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable(TRANS_ORIGINAL_INFO_KEY, mOriginalPlaceInfo);
			bundle.putParcelable(TRANS_CURRENT_INFO_KEY, mCurrentPlaceInfo);
			photoIntent.putExtras(bundle);
			
			startActivity(photoIntent);
			finish();
			break;
		case R.id.modify_place_btn_loc:
			/* Get the last saved position */
			mLocPoint = mLocOverlay.getMyLocation();

			// With no fix yet getMyLocation yields null, and then the button leaves the map where
			// it is.
			if (mLocPoint != null) {
				/* Redraw the MapView with center point */
				mMapController.animateTo(mLocPoint);
			}
			break;
		case R.id.modify_place_btn_complete:
			completeButtonClick();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In modify mode, Back only returns to viewing the place, and initView adds the pin again.
		// In every other handled status the current zoom is stored under the place id and the list
		// screen replaces this one.
		switch (mPlaceInfo.mStatusId) {
		case STATUS_MEMORY_PLACE:
		case STATUS_MEMORY_PLACE_SAVE:
		case STATUS_PARKING_PLACE_SAVE:
			/* Update Map scale */
			Utilities.updateMapScale(SaveModifyPlace.this, mPlaceInfo.mId, mMapView.getZoomLevel());
			
			/* Go to the previous screen */
			Intent listIntent = new Intent(this, MemoryPlaceList.class);
			startActivity(listIntent);
			finish();
			break;

		case STATUS_MEMORY_PLACE_MODIFY:
			mPlaceInfo.mStatusId = STATUS_MEMORY_PLACE;
			initView();
			break;
		}
	}

	/**
	 * Each status sets the title, the complete button label and whether the center marker is
	 * shown. The marker is what getPlaceInfoToSave effectively records.
	 */
	private void initView() {
		switch (mPlaceInfo.mStatusId) {
		case STATUS_MEMORY_PLACE:
			mTitleText.setText(mPlaceInfo.mPlaceAliasName);
			mBtnComplete.setText(R.string.modify_place_modify);

			mMapCenter.setVisibility(View.INVISIBLE);
			/* Show place position */
			Drawable draw = getResources().getDrawable(R.drawable.pin_red);
			GeoPoint point = new GeoPoint(mPlaceInfo.mLatitudeE6, mPlaceInfo.mLongitudeE6);
			mModifyPlace = new SingleOverLayImage(draw, point, mPlaceInfo.mAccuracy);
			mMapView.getOverlays().add(mModifyPlace);
			// Viewing a stored place centers the map on its pin.
			mMapController.animateTo(point);
			break;
		case STATUS_MEMORY_PLACE_MODIFY:
			mTitleText.setText(mPlaceInfo.mPlaceAliasName);
			mBtnComplete.setText(R.string.modify_place_finish);

			mMapCenter.setVisibility(View.VISIBLE);
			// The pin may already be absent, for example after a restore into modify mode, hence
			// the null check. Dropping it leaves only the center marker to position.
			if (mModifyPlace != null) {
				mMapView.getOverlays().remove(mModifyPlace);
				mMapController.animateTo(mMapView.getMapCenter());
				mModifyPlace = null;
			}
			break;
		case STATUS_MEMORY_PLACE_SAVE:
		case STATUS_PARKING_PLACE_SAVE:
			mTitleText.setText(R.string.save_place_title);
			mBtnComplete.setText(R.string.save_place_finish);

			mMapCenter.setVisibility(View.VISIBLE);
			// With no stored row (id -1), or with both coordinates at 0, the map starts at the
			// Beijing default instead of the stored point.
			if (mPlaceInfo.mId == -1 || (mPlaceInfo.mLatitudeE6 == 0 && mPlaceInfo.mLongitudeE6 == 0)) {
				mMapController.setCenter(BEI_JING_POINT);
			} else {
				GeoPoint pointPark = new GeoPoint(mPlaceInfo.mLatitudeE6, mPlaceInfo.mLongitudeE6);
				mMapController.setCenter(pointPark);
			}
			break;
		}
	}

	/**
	 * The button label was set by initView, and its action follows the same status.
	 * STATUS_MEMORY_PLACE enters modify mode, modify and memory save go on to EditPlaceName, and
	 * parking save writes straight to the database.
	 */
	private void completeButtonClick() {
		switch (mPlaceInfo.mStatusId) {
		case STATUS_MEMORY_PLACE:
			/* Change status to STATUS_MEMORY_PLACE_MODIFY */
			mPlaceInfo.mStatusId = STATUS_MEMORY_PLACE_MODIFY;
			initView();
			break;
		case STATUS_MEMORY_PLACE_MODIFY:
		case STATUS_MEMORY_PLACE_SAVE:
				/* Create PlaceInfo for back screen */
				mCurrentPlaceInfo = new PlaceInfo(getPlaceInfoToSave());

				/* Go to EditPlaceName screen */
				Intent intent = new Intent(this, EditPlaceName.class);
				
				/* Transfer data to EditPlaceName screen */
				Bundle bundle = new Bundle();
				bundle.putByteArray(TRANS_PHOTO_KEY, mPhotoInfo);
				bundle.putParcelable(TRANS_ORIGINAL_INFO_KEY, mOriginalPlaceInfo);
				bundle.putParcelable(TRANS_CURRENT_INFO_KEY, mCurrentPlaceInfo);
				intent.putExtras(bundle);
				
				/* Go to EditPlaceName screen */
				startActivity(intent);
				finish();
			break;
		case STATUS_PARKING_PLACE_SAVE:
			/* save data to database */
			final PlaceInfo saveInfo = getPlaceInfoToSave();
			Thread saveDataThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Utilities.saveModifyPlaceInfoToDB(SaveModifyPlace.this, saveInfo, mPhotoInfo);	
				}
			});
			// The thread is not awaited, so the list screen is started while the write is still
			// running.
			saveDataThread.start();
				
			/* go to MemoryPlaceList screen */
			Intent listIntent = new Intent(this, MemoryPlaceList.class);
			startActivity(listIntent);
			
			finish();
			break;
		}
	}

	/* Build place info from the current map center */
	private PlaceInfo getPlaceInfoToSave() {
		PlaceInfo parkingInfo = new PlaceInfo(mPlaceInfo);

		/* Get map center position */
		parkingInfo.mLatitudeE6 = mMapView.getMapCenter().getLatitudeE6();
		parkingInfo.mLongitudeE6 = mMapView.getMapCenter().getLongitudeE6();
		parkingInfo.mMapScale = mMapView.getZoomLevel();
		Location loc = mLocOverlay.getLastFix();
		parkingInfo.mAccuracy = loc == null ? 0 : loc.getAccuracy();

		return parkingInfo;
	}

	private void checkNetWork() {
		// The dialog appears only on the first resume, only without a network connection, and only
		// in the two save statuses. Viewing or modifying a stored place never triggers it.
		if (mIsFirstIn && !Utilities.checkNetworkConnection(this) && (mPlaceInfo.mStatusId == STATUS_MEMORY_PLACE_SAVE ||
				mPlaceInfo.mStatusId == STATUS_PARKING_PLACE_SAVE)) {
			mAlertLayout.setVisibility(View.VISIBLE);
			mIsFirstIn =  false;
			mShowDialogBg = true;
			
			/* Show network dialog */
			NoTitleDialogBuilder dialog = new NoTitleDialogBuilder(this);
			dialog.setMessage(R.string.load_loc_error_msg);
			dialog.setPositiveButton(R.string.dialog_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Yes takes the current map state straight to TakePhoto, just as the
							// camera button does.
							mShowDialogBg = false;
							
							/* Create PlaceInfo for back screen */
							mCurrentPlaceInfo = new PlaceInfo(getPlaceInfoToSave());

							/* Go to TakePhoto screen */
							Intent photoIntent = new Intent(SaveModifyPlace.this, TakePhoto.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable(TRANS_ORIGINAL_INFO_KEY, mOriginalPlaceInfo);
							bundle.putParcelable(TRANS_CURRENT_INFO_KEY, mCurrentPlaceInfo);
							photoIntent.putExtras(bundle);
							
							startActivity(photoIntent);
							finish();
						}
					});
			dialog.setNegativeButton(R.string.dialog_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							mShowDialogBg = false;
							mAlertLayout.setVisibility(View.INVISIBLE);
						}
					});
			dialog.show();
		}
		
		// When no dialog is pending, the alert is hidden again, for example on any resume after
		// the first.
		if (!mShowDialogBg) {
			mAlertLayout.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/* The Timer handler */
	private final Handler mHandler = new Handler() {

		// CHECK_LOCATION just sets the button from whatever position is known. GET_LOCATION can
		// also move the map, but only while saving and before mCheckLoc is cleared.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_LOCATION:
				mCheckLoc = false;
				mLocPoint = mLocOverlay.getMyLocation();
				// The button is enabled exactly when the overlay has a position.
				mBtnLocation.setEnabled(mLocPoint == null ? false : true);
				break;
			case GET_LOCATION:
				/* if get new location and context is saving a place then animate to this 
				 * location. */
				mLocPoint = mLocOverlay.getMyLocation();
				
				if (mLocPoint != null) {
					if ((mPlaceInfo.mStatusId == STATUS_MEMORY_PLACE_SAVE ||
							mPlaceInfo.mStatusId == STATUS_PARKING_PLACE_SAVE) && mCheckLoc) {
						mMapController.animateTo(mLocPoint);
					}
					mBtnLocation.setEnabled(true);
				} else {
					mBtnLocation.setEnabled(false);
				}
				break;
			}
		}
	};
}
