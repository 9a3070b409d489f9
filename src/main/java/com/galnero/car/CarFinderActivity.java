/*
 * Shows a logo screen, then picks the next screen from saved preferences after a fixed delay.
 * onCreate reads the safety-alert flag (default true) and the "Query" flag (default true), and
 * posts one delayed message to mainHandler. The handler either shows the safety dialog or starts
 * LoginActivity or MainMenuActivity and finishes this activity. When the dialog's close button is
 * pressed, it posts the same login-or-menu choice with no delay. The dialog's checkbox stores the
 * inverse of its state under the safety-alert key, so checking it skips the dialog on later
 * launches.
 */
package com.galnero.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CarFinderActivity extends Activity {
	private boolean queryCenter = true;
	public static final String PACKAGE_NAME = "com.galnero.car";
	public static final String PREFERENCE_FILE = "CarFinder";
	public static final String SAFETY_ALERT_FLAG = "Safety-Alert";
	public static final int TIME_SHOW_LOGO = 1500;
	public static final int MSG_SHOW_SAFETY_ALERT = 1;
	public static final int MSG_SHOW_LOGIN = 2;
	public static final int MSG_SHOW_MAIN_MENU = 3;

	/**
	 * The login and menu cases finish this activity after starting the next one, so going back
	 * from that screen does not return to the logo.
	 */
	protected Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_SAFETY_ALERT:
				showSafetyAlert();
				break;
			case MSG_SHOW_LOGIN:
				Intent intent = new Intent(CarFinderActivity.this,
						LoginActivity.class);
				CarFinderActivity.this.startActivity(intent);
				CarFinderActivity.this.finish();
				break;
			case MSG_SHOW_MAIN_MENU:
				Intent menuIntent = new Intent(CarFinderActivity.this,
						MainMenuActivity.class);
				CarFinderActivity.this.startActivity(menuIntent);
				CarFinderActivity.this.finish();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		SharedPreferences pref = getSharedPreferences(PREFERENCE_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Written and committed synchronously on every launch, before any preference is read.
		editor.putBoolean("Is_First_Shown", true);
		editor.commit();

		// Defaults to true, so the dialog appears on first launch, before the checkbox has ever
		// written the key.
		boolean safetyAlert = pref.getBoolean(SAFETY_ALERT_FLAG, true);
		queryCenter = pref.getBoolean("Query", true);

		Message msg = new Message();
		if (safetyAlert) {
			msg.what = MSG_SHOW_SAFETY_ALERT;
		} else if (queryCenter) {
			msg.what = MSG_SHOW_LOGIN;
		} else {
			msg.what = MSG_SHOW_MAIN_MENU;
		}

		// The logo stays visible for TIME_SHOW_LOGO, 1500 ms, before the chosen message is
		// handled.
		mainHandler.sendMessageDelayed(msg, TIME_SHOW_LOGO);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void showSafetyAlert() {
		final Dialog safetyAlert = new CarFinderAlertDialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		safetyAlert.setContentView(R.layout.safe_warning_dialog);

		final Button btn = (Button) safetyAlert
				.findViewById(R.id.close_safety_alert);
		CheckBox cb = (CheckBox) safetyAlert.findViewById(R.id.safety_alert_check);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				safetyAlert.dismiss();
				// Disabling the button means a second tap cannot post a second navigation message.
				btn.setEnabled(false);
				Message msg = new Message();
				// Uses the queryCenter value that onCreate read from preferences, giving the same
				// login-or-menu choice as the non-alert path.
				if (queryCenter) {
					msg.what = MSG_SHOW_LOGIN;
				} else {
					msg.what = MSG_SHOW_MAIN_MENU;
				}
				mainHandler.sendMessage(msg);
			}
		});

		cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences pref = getSharedPreferences(PREFERENCE_FILE,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// Stored inverted: a checked box writes false, and the next onCreate then goes
				// straight to login or the main menu.
				editor.putBoolean(SAFETY_ALERT_FLAG, !isChecked);
				editor.commit();
			}
		});

		safetyAlert.show();
	}
}
