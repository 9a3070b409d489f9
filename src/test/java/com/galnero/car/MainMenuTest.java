/*
 * Checks which main-menu controls are enabled or shown, based on the stored places, the sign-in
 * result and the Query preference. store inserts a bare row holding only place_type through the
 * content provider. reopen goes to settings and back so the menu is rebuilt and reads the table
 * again.
 */
package com.galnero.car;

import static com.galnero.car.StartTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	static void store(int type) {
		ContentValues v = new ContentValues();
		v.put("place_type", type);
		AppDriver.app().getContentResolver().insert(FindCarSettings.CONTENT_URI, v);
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static Activity reopen(AppDriver d) {
		d.click(R.id.setting);
		d.click(R.id.setting_return);
		return d.current(MainMenuActivity.class);
	}

	@Test
	public void buttonsFromStoredPlacesAndCameraHintOnFirstShowOnly() {
		// With no rows, both place buttons are disabled and the sign-in icon is hidden; the camera
		// hint appears on this first visit only.
		AppDriver d = SettingsTest.launch(false);
		Activity m = d.current(MainMenuActivity.class);
		assertFalse(m.findViewById(R.id.to_parking_pos).isEnabled());
		assertFalse(m.findViewById(R.id.to_saved_pos).isEnabled());
		assertEquals(View.INVISIBLE, visibility(m, R.id.login_state));
		assertEquals(View.VISIBLE, visibility(m, R.id.menu_camera_comment));
		// A type 1 row enables the saved-places button, and the hint stays hidden from now on.
		store(1);
		m = reopen(d);
		assertFalse(m.findViewById(R.id.to_parking_pos).isEnabled());
		assertTrue(m.findViewById(R.id.to_saved_pos).isEnabled());
		assertEquals(View.INVISIBLE, visibility(m, R.id.menu_camera_comment));
		// A type 2 row enables the parking button.
		store(2);
		assertTrue(reopen(d).findViewById(R.id.to_parking_pos).isEnabled());
	}

	@Test
	public void signInIconAndParkingButtonWithQueryCenterOnByDefault() {
		AppDriver d = new AppDriver();
		// Started directly, the menu shows the sign-in icon and enables parking with no rows,
		// which follows from Query being on by default.
		Activity m = d.start(new Intent(AppDriver.app(), MainMenuActivity.class));
		ImageView icon = m.findViewById(R.id.login_state);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.login_failed, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(m.findViewById(R.id.to_parking_pos).isEnabled());
		// The icon switches to login_success only once Login-Result is true and the menu is
		// started again.
		prefs().edit().putBoolean("Login-Result", true).commit();
		icon = d.start(new Intent(AppDriver.app(), MainMenuActivity.class)).findViewById(R.id.login_state);
		assertEquals(R.drawable.login_success, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void helpFromSignInAndMainMenuReturns() {
		AppDriver d = SettingsTest.launch(true);
		// Help opened from sign-in returns to sign-in. After Query is toggled in settings, help
		// returns to the main menu instead.
		d.click(R.id.help);
		d.click(R.id.help_back);
		d.current(LoginActivity.class);
		d.click(R.id.setting);
		d.click(R.id.query_on_off);
		d.click(R.id.setting_return);
		d.click(R.id.help);
		d.current(HelpActivity.class);
		d.click(R.id.help_back);
		d.current(MainMenuActivity.class);
	}
}
