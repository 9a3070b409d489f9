/*
 * A main menu that reads flags from the "CarFinder" preferences to choose which buttons are
 * enabled and which login-state icon is shown, then routes each tap to another activity. It
 * finishes itself for every target except help. The query flag and the stored login result
 * together decide whether the parking button goes to login, to FindMyCar with the stored parking
 * place, or to a live position query. A first-shown flag makes the camera hint appear and animate
 * once, and the flag is then cleared.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MainMenuActivity extends Activity implements OnClickListener {
	/**
	 * Passed to TakePhoto under "trans_view_key" to mark this screen as the caller.
	 */
	static String MAIN_MENU_VIEW_NAME = "MainMenuActivity";
	final static String IS_FIRST_SHOWN = "Is_First_Shown";

	private ImageView settingBtn = null;
	private ImageView helpBtn = null;
	private Button toParkPosBtn = null; //停车位置
	private Button toSavedPosBtn = null; //以往位置
	private Button toEditPosBtn = null; //编辑位置
	private ImageView loginStateView = null;
	private ImageView mCamera;
	private TextView mCameraComment;

	/**
	 * Both are filled by resetLoginState from preferences, and the checks in onCreate and onClick
	 * depend on them.
	 */
	private boolean queryCenter = false;
	private boolean isLoginSuccess = false;

	//takePhoto界面拍照有关变量
	private boolean mIsFirstShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		settingBtn = (ImageView) findViewById(R.id.setting);
		helpBtn = (ImageView) findViewById(R.id.help);
		toParkPosBtn = (Button) findViewById(R.id.to_parking_pos);
		toSavedPosBtn = (Button) findViewById(R.id.to_saved_pos);
		toEditPosBtn = (Button) findViewById(R.id.to_edit_pos);
		loginStateView = (ImageView) findViewById(R.id.login_state);
		mCamera = (ImageView) findViewById(R.id.menu_camera);
		mCameraComment = (TextView) findViewById(R.id.menu_camera_comment);

		//first show TakePhoto
		mIsFirstShown = getSharedPreferences("CarFinder", Context.MODE_PRIVATE).getBoolean(IS_FIRST_SHOWN, false);
		if (mIsFirstShown) {
			mCameraComment.setVisibility(View.VISIBLE);
		} else {
			mCameraComment.setVisibility(View.INVISIBLE);
		}

		settingBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
		toParkPosBtn.setOnClickListener(this);
		toSavedPosBtn.setOnClickListener(this);
		toEditPosBtn.setOnClickListener(this);
		mCamera.setOnClickListener(this);

		// Must run before the parking check below, which reads queryCenter.
		resetLoginState();
		//ensure the park_btn enable.
		if (!queryCenter && Utilities.getPlaceIdByType(this, 2) == -1) {
			toParkPosBtn.setEnabled(false);
		} else {
			toParkPosBtn.setEnabled(true);
		}
		if (Utilities.getPlaceIdByType(this, 1) == -1) {
			toSavedPosBtn.setEnabled(false);
		} else {
			toSavedPosBtn.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs once: both the field and the stored flag are reset, so later resumes and later
		// launches skip the animation.
		if (mIsFirstShown) {
			Animation menu_camera_anim = AnimationUtils.loadAnimation(this, R.anim.menu_camera_anim);
			mCameraComment.startAnimation(menu_camera_anim);
			mIsFirstShown = false;

			SharedPreferences pref = getSharedPreferences("CarFinder", Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putBoolean(IS_FIRST_SHOWN, false);
			editor.commit();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Same exit as the login screen: the activity finishes and then the process is terminated.
		System.exit(0);
	}

	private void resetLoginState() {
		//ensure the login_state image view
		SharedPreferences pref = getSharedPreferences("CarFinder", Context.MODE_PRIVATE);
		// "Query" defaults to true and "Login-Result" to false. The icon shows success or failure
		// only in query mode and is hidden otherwise.
		queryCenter = pref.getBoolean("Query", true);
		isLoginSuccess = pref.getBoolean("Login-Result", false);

		if (queryCenter) {
			if (isLoginSuccess) {
				loginStateView.setImageResource(R.drawable.login_success);
			} else {
				loginStateView.setImageResource(R.drawable.login_failed);
			}
			loginStateView.setVisibility(View.VISIBLE);
		} else {
			loginStateView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setting:
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.help:
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.to_parking_pos:
			// In query mode without a successful login, this opens LoginActivity with
			// STARTED_FROM_MAIN. With query mode off and a stored parking place, it opens
			// FindMyCar with that place. In query mode after a successful login, it starts a
			// query. onCreate disables the button when query mode is off and no parking place is
			// stored.
			if ( !isLoginSuccess && queryCenter) {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra(LoginActivity.EXTRA_STARTED_FROM, LoginActivity.STARTED_FROM_MAIN);
			} else if (!queryCenter && Utilities.getPlaceIdByType(this, 2) != -1) {
				PlaceInfo parkingInfo = Utilities.getPlaceInfoByType(this, 2);
				intent = new Intent(this, FindMyCar.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("trans_info_key", parkingInfo);
				intent.putExtras(bundle);
			} else if (isLoginSuccess && queryCenter) { //登录成功才会发车机指令查询
				intent.setClass(this, PosRefreshActivity.class);
				intent.putExtra(PosRefreshActivity.EXTRA_QUERY_STATUS, PosRefreshActivity.QUERY_NOW);
			}
			startActivity(intent);
			finish();
			break;
		case R.id.to_saved_pos:
			intent.setClass(this, GoToPlaceList.class);
			startActivity(intent);
			finish();
			break;
		case R.id.to_edit_pos:
			intent.setClass(this, MemoryPlaceList.class);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_camera:
			intent.setClass(this, TakePhoto.class);
			Bundle bundle = new Bundle();
			bundle.putString("trans_view_key", MAIN_MENU_VIEW_NAME);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

}
