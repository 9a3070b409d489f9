/*
 * Edits the alias name of a saved place. The photo bytes and two PlaceInfo objects arrive as
 * intent extras and are carried through unchanged. For a place with status
 * STATUS_MEMORY_PLACE_SAVE, the field starts empty, and onResume issues a reverse geocode whose
 * result fills it if it is still blank. For other statuses, the current alias is prefilled.
 * Complete writes the trimmed name to the database on a worker thread and opens MemoryPlaceList.
 * Back returns the same three extras to SaveModifyPlace. The shared map manager is started in
 * onResume and stopped in onPause.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

public class EditPlaceName extends Activity implements View.OnClickListener,
		TextWatcher ,MKSearchListener{

	private EditText mEditName;
	private Button mBtnNameComplete;
	private Button mBtnNameBack;
	private byte[] mPhotoInfo;
	private PlaceInfo mOriginalPlaceInfo = null;
	private PlaceInfo mCurrentPlaceInfo = null;
	private MKSearch mSearch = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_place_name);

		// These extra keys match the ones onBackPressed puts back, so SaveModifyPlace receives the
		// state it passed in.
		mPhotoInfo = getIntent().getByteArrayExtra("trans_photo_key");
		mOriginalPlaceInfo = getIntent().getParcelableExtra(
				"trans_original_info_key");
	    mCurrentPlaceInfo = getIntent().getParcelableExtra(
				"trans_current_info_key");

		mBtnNameBack = (Button) findViewById(R.id.change_name_btn_back);
		mBtnNameBack.setOnClickListener(this);
		mBtnNameComplete = (Button) findViewById(R.id.change_name_btn_complete);
		mBtnNameComplete.setOnClickListener(this);
		// Starts disabled, and only onTextChanged turns it on.
		mBtnNameComplete.setEnabled(false);

		mEditName = (EditText) findViewById(R.id.change_name_edit);
		// The listener is attached before setText, so a non-blank prefilled alias enables Complete
		// right away.
		mEditName.addTextChangedListener(this);
		if (mCurrentPlaceInfo.mStatusId != SaveModifyPlace.STATUS_MEMORY_PLACE_SAVE) {
			mEditName.setText(mCurrentPlaceInfo.mPlaceAliasName);
		}

		// Selecting everything lets the first keystroke replace the suggested name.
		mEditName.selectAll();
		Utilities.setKeyboardVisible(EditPlaceName.this, 
                                     EditPlaceName.this, true);
	}
	
	@Override
	protected void onResume() {
		FindCarApplication app = (FindCarApplication)this.getApplication();
		// The manager must be running before MKSearch is initialised with it. onPause stops it.
		app.mBaiDuMapManager.start();
		if(mCurrentPlaceInfo.mStatusId == SaveModifyPlace.STATUS_MEMORY_PLACE_SAVE){
			// A new search object is created on each resume. Its reverse-geocode answer arrives in
			// onGetAddrResult, because this activity is the listener.
			mSearch = new MKSearch();
			mSearch.init(app.mBaiDuMapManager, this);
			mSearch.reverseGeocode(new GeoPoint(mCurrentPlaceInfo.mLatitudeE6, mCurrentPlaceInfo.mLongitudeE6));
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		FindCarApplication app = (FindCarApplication)this.getApplication();
		app.mBaiDuMapManager.stop();
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.change_name_btn_back:
			onBackPressed();
			break;
		case R.id.change_name_btn_complete:
			savePhotoInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(EditPlaceName.this, SaveModifyPlace.class);
		Bundle bundle = new Bundle();
		bundle.putByteArray("trans_photo_key", mPhotoInfo);
		bundle.putParcelable("trans_original_info_key", mOriginalPlaceInfo);
		bundle.putParcelable("trans_current_info_key", mCurrentPlaceInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void savePhotoInfo() {
		final PlaceInfo info ;
		// A STATUS_MEMORY_PLACE place gets the new name on the original info, and every other
		// status gets it on the current info.
		switch (mCurrentPlaceInfo.mStatusId) {
		case SaveModifyPlace.STATUS_MEMORY_PLACE:
			info = mOriginalPlaceInfo;
			break;
		default:
			info = mCurrentPlaceInfo;
			break;
		}
		
		// The name is set before the thread starts, so the worker sees it.
		info.mPlaceAliasName = mEditName.getText().toString().trim();
		// The database write is not joined. The activity moves on to MemoryPlaceList as soon as
		// the thread starts.
		Thread saveDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Utilities.saveModifyPlaceInfoToDB(EditPlaceName.this, info, mPhotoInfo);
			}
		});
		saveDataThread.start();
		Intent intent = new Intent(EditPlaceName.this, MemoryPlaceList.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Null, empty or whitespace-only text disables Complete, matching the trim applied when
		// saving.
		if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
			mBtnNameComplete.setEnabled(true);
		} else {
			mBtnNameComplete.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {
		// Results are used only when error is 0. The field is filled only while it is blank, so
		// the geocode answer never overwrites text the user has typed.
		if(error == 0 && res != null){
			if(TextUtils.isEmpty(mEditName.getText().toString().trim())){
				if(res.poiList != null && res.poiList.size()>0){
					// The first POI's address and name are joined with no separator. strAddr is
					// the fallback when no POI is returned.
					mEditName.setText(res.poiList.get(0).address + res.poiList.get(0).name);
				} else {
					mEditName.setText(res.strAddr);
				}
				mEditName.selectAll();
			}
		}
	}

	/**
	 * This and the callbacks below are required by MKSearchListener. Only a reverse geocode is
	 * ever issued here.
	 */
	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int error) {
		
	}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		
	}

	@Override
	public void onGetRGCShareUrlResult(String arg0, int arg1) {
		
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		
	}
}
