/*
 * Lists remembered places and lets the user open one for editing, register a new one, edit the
 * parking place, or delete checked rows in bulk. Every editing path goes through
 * startModifySaveActivity, which sends a PlaceInfo carrying a status id to SaveModifyPlace and
 * finishes this screen. clickCheckBox writes each checkbox's state into the PlaceInfo in its tag
 * and then scans mPlacelist to enable or disable delete. The confirmed delete passes the whole
 * mPlacelist to Utilities.bulkDeletePlace and then reloads the list.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import tted.notitle.dialog.NoTitleDialogBuilder;

public class MemoryPlaceList extends Activity implements OnClickListener, OnItemClickListener {
	private Button mBackBtn;
	private Button mDeleteBtn;
	private Button mRegisterBtn;
	private Button mParkingPlaceBtn;
	private ListView mMemoryPlaceList;
	private ArrayList<PlaceInfo> mPlacelist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory_place_list);

		initView();
	}

	private void initView() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
		mDeleteBtn = (Button) findViewById(R.id.btn_delete);
		mDeleteBtn.setOnClickListener(this);
		mRegisterBtn = (Button) findViewById(R.id.btn_register);
		mRegisterBtn.setOnClickListener(this);
		mParkingPlaceBtn = (Button) findViewById(R.id.btn_park_pos);
		mParkingPlaceBtn.setOnClickListener(this);
		// The parking button is usable only when query mode is off, and query mode defaults to on.
		boolean queryOnOff = getSharedPreferences("CarFinder", Context.MODE_PRIVATE).getBoolean("Query", true);
		if (queryOnOff) {
			mParkingPlaceBtn.setTextColor(Color.LTGRAY);
			mParkingPlaceBtn.setEnabled(false);
		} else {
			mParkingPlaceBtn.setTextColor(Color.BLACK);
			mParkingPlaceBtn.setEnabled(true);
		}

		mMemoryPlaceList = (ListView) findViewById(R.id.memory_place_list);
		mMemoryPlaceList.setOnItemClickListener(this);

		refreshList();
	}

	/**
	 * Reloads the places from storage and builds a new adapter over them. Delete is disabled after
	 * every reload until a checkbox is ticked.
	 */
	private void refreshList() {
		mPlacelist = Utilities.getMemoryPlaceList(this);
		PlaceListAdapter listAdapter = new PlaceListAdapter(this, mPlacelist, this, PlaceListAdapter.TYPE_MEMORY_LIST);
		mMemoryPlaceList.setAdapter(listAdapter);

		mDeleteBtn.setEnabled(false);
		mDeleteBtn.setTextColor(Color.LTGRAY);
	}

	@Override
	public void onClick(View v) {
		PlaceInfo newPlace;
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_register:
			newPlace = new PlaceInfo();
			newPlace.mPlaceType = 1; //注册的时候永远都是以往位置
			newPlace.mStatusId = SaveModifyPlace.STATUS_MEMORY_PLACE_SAVE;
			startModifySaveActivity(newPlace);
			break;
		// Edits the stored parking place if there is one, or a blank PlaceInfo if not. Either way
		// it is set to type 2 with the parking-save status.
		case R.id.btn_park_pos:
			newPlace = Utilities.getPlaceInfoByType(this, 2);
			if (null == newPlace) {
				newPlace = new PlaceInfo();
			}
			newPlace.mPlaceType = 2;
			newPlace.mStatusId = SaveModifyPlace.STATUS_PARKING_PLACE_SAVE;
			startModifySaveActivity(newPlace);
			break;
		case R.id.btn_delete:
			showDeleteDialog();
			break;
		// The activity itself is handed to PlaceListAdapter, and checkbox clicks are dispatched
		// here by their id.
		case R.id.place_checkbox:
			clickCheckBox((CheckBox)v);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back always returns to the main menu, started afresh, rather than to the previous
		// screen.
		Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);
		finish();
	}

	private void showDeleteDialog() {
		NoTitleDialogBuilder dialog = new NoTitleDialogBuilder(this);
		dialog.setMessage(R.string.delete_place_msg);
		dialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//批量删除数据
				deleteItems();
			}
		});
		dialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}

	/**
	 * If the bulk delete throws any exception, the reload is skipped and an error notice is shown
	 * instead.
	 */
	private void deleteItems() {
		//删除选中的列表项
		try {
			Utilities.bulkDeletePlace(this, mPlacelist);
			refreshList();
		} catch (Exception e) {
			showNoticeDialog(R.string.delete_place_error_msg);
		}
	}

	private void showNoticeDialog(int msgId) {
		NoTitleDialogBuilder dialog = new NoTitleDialogBuilder(this);
		dialog.setMessage(msgId);
		dialog.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}

	private void clickCheckBox(CheckBox checkBox) {
		PlaceInfo checkInfo = (PlaceInfo)checkBox.getTag();
		checkInfo.mIsChecked = checkBox.isChecked();

		boolean hasChecked = false;
		// Stops at the first checked entry found. Delete is enabled only if at least one entry is
		// checked.
		for (PlaceInfo tmpInfo : mPlacelist) {
			if (tmpInfo.mIsChecked) {
				hasChecked = true;
				break;
			}
		}

		if (hasChecked) {
			mDeleteBtn.setEnabled(true);
			mDeleteBtn.setTextColor(Color.WHITE);
		} else {
			mDeleteBtn.setEnabled(false);
			mDeleteBtn.setTextColor(Color.GRAY);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row's tag holds its PlaceInfo. Rows whose mId is -1 are ignored, and the others
		// open for editing with STATUS_MEMORY_PLACE.
		PlaceInfo info = (PlaceInfo)view.getTag();
		if (info.mId != -1) {
			info.mStatusId = SaveModifyPlace.STATUS_MEMORY_PLACE;
			startModifySaveActivity(info);
		}
	}

	/**
	 * The place travels as a Parcelable under "trans_info_key". This list is finished once the
	 * editor has been started.
	 */
	private void startModifySaveActivity(PlaceInfo transInfo) {
		Intent intent = new Intent(this, SaveModifyPlace.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("trans_info_key", transInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
