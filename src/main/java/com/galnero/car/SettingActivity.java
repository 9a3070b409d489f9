/*
 * A settings screen for two toggles, query and auto map, stored in the "CarFinder" preferences
 * file, plus a button that clears saved auto-login data and a link to the about screen.
 * readPreferences loads the stored values into the views when the screen is created. handleReturn,
 * reached from Back or the return button, writes the toggles back and picks the next screen. The
 * toggle values are written only in handleReturn, so leaving the screen any other way keeps the
 * old stored values.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

public class SettingActivity extends Activity implements View.OnClickListener {
	// the extra data put by the caller of this class
	public static final String EXTRA_PREV_ACTIVITY = "com.galnero.car.Prev-Activity";

	public static final int STARTED_FROM_LOGIN = 1; // login
	public static final int STARTED_FROM_MAIN = 2; // main

	private Button backBtn = null;
	private ToggleButton queryBtn = null;
	private Button cancelAutoLoginBtn = null;
	private ToggleButton autoMapBtn = null;
	private View cancelAutoLoginItem = null;
	private Button mAboutBtn = null;

	/**
	 * autoLoginOnOff records whether credentials are saved, which decides if the cancel button is
	 * active. queryOnOff keeps the query setting as it was when the screen opened and is never
	 * updated by the toggle.
	 */
	private boolean autoLoginOnOff = false;
	private boolean queryOnOff = true;

	private int prevActivity = STARTED_FROM_MAIN;

	public static final String QUERY_ON_OFF = "Query";
	public static final String AUTO_MAP_ON_OFF = "Auto-Map";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		prevActivity = getIntent().getIntExtra(EXTRA_PREV_ACTIVITY, STARTED_FROM_MAIN);

		backBtn = (Button) findViewById(R.id.setting_return);
		queryBtn = (ToggleButton) findViewById(R.id.query_on_off);
		cancelAutoLoginBtn = (Button) findViewById(R.id.cancel_auto_login);
		autoMapBtn = (ToggleButton) findViewById(R.id.map_on_off);
		cancelAutoLoginItem = findViewById(R.id.cancel_auto_login_item);
		mAboutBtn = (Button) findViewById(R.id.setting_about);

		backBtn.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		cancelAutoLoginBtn.setOnClickListener(this);
		autoMapBtn.setOnClickListener(this);
		mAboutBtn.setOnClickListener(this);

		readPreferences();
	}

	@Override
	public void onBackPressed() {
		handleReturn();
	}

	private void readPreferences() {
		SharedPreferences pref = getSharedPreferences("CarFinder", Context.MODE_PRIVATE);

		boolean isQuery = pref.getBoolean(QUERY_ON_OFF, true);
		boolean autoMap = pref.getBoolean(AUTO_MAP_ON_OFF, true);
		// Without a stored value, auto-login counts as off, so the cancel button starts grey.
		autoLoginOnOff = pref.getBoolean("Auto-Login", false);
		queryOnOff = isQuery;

		queryBtn.setChecked(isQuery);
		autoMapBtn.setChecked(autoMap);

		// if query is off, do not show the cancel auto-login item
		updataViews(isQuery);
	}
	
	/**
	 * The cancel row shows only while query is on, and its button is clickable and black only
	 * while auto-login is saved.
	 */
	private void updataViews(boolean isQuery){
		if (isQuery) {
			cancelAutoLoginItem.setVisibility(View.VISIBLE);

			if (autoLoginOnOff) {
				cancelAutoLoginBtn.setClickable(true);
				cancelAutoLoginBtn.setTextColor(Color.BLACK);
			} else {
				cancelAutoLoginBtn.setClickable(false);
				cancelAutoLoginBtn.setTextColor(Color.GRAY);
			}
		} else {
			cancelAutoLoginItem.setVisibility(View.GONE);
		}
	}

	private void handleReturn() {
		boolean isQuery = queryBtn.isChecked();
		boolean autoMap = autoMapBtn.isChecked();

		// store the options into the shared preference
		SharedPreferences pref = getSharedPreferences("CarFinder", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(QUERY_ON_OFF, isQuery);
		editor.putBoolean(AUTO_MAP_ON_OFF, autoMap);
		
		// commit writes synchronously, so the next screen reads the new values.
		editor.commit();
		
		// go back
		Intent intent = null;
		// Goes to the main menu when query is off, or when the screen was opened from the main
		// menu with query already on. Otherwise it goes to login. For example, if the screen was
		// opened from the main menu with query off and query was then switched on, queryOnOff is
		// false, so login opens.
		if (!isQuery || (isQuery && prevActivity == STARTED_FROM_MAIN && queryOnOff)) {
			intent = new Intent(this, MainMenuActivity.class);
		} else {
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra(LoginActivity.EXTRA_STARTED_FROM, LoginActivity.STARTED_FROM_SETTING);
		}

		startActivity(intent);
		finish();
	}

	private void cancelAutoLogin() {
		// clear the saved login information
		SharedPreferences pref = getSharedPreferences("CarFinder", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Clears the saved id and password as empty strings and disables the button. The caller
		// also clears autoLoginOnOff, so a later query toggle keeps the button grey.
		editor.putBoolean("Auto-Login", false);
		editor.putString("ownersid", "");
		editor.putString("password", "");
		editor.commit();

		cancelAutoLoginBtn.setClickable(false);
		cancelAutoLoginBtn.setTextColor(Color.GRAY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_return:
			handleReturn();
			break;
		case R.id.query_on_off:
			boolean isQuery = queryBtn.isChecked();
			updataViews(isQuery);
			break;
		case R.id.cancel_auto_login:
			cancelAutoLogin();
			autoLoginOnOff = false;
			break;
		case R.id.setting_about:
			// The about screen opens without finishing this one, so Back from it returns here with
			// unsaved toggles intact.
			Intent intent = new Intent(this,AboutActivity.class);
			startActivity(intent);
			break;
		}
	}
}
