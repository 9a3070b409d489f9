/*
 * Checks the settings screen's switches, the cancel auto sign-in row, and where return or back
 * leads. The route depends on the Query pref and on the screen settings was opened from. Prefs
 * come from StartTest.prefs and are written before each launch.
 */
package com.galnero.car;

import static com.galnero.car.StartTest.prefs;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static AppDriver launch(boolean query) {
		prefs().edit().putBoolean("Safety-Alert", false).putBoolean("Query", query).commit();
		AppDriver d = new AppDriver();
		d.launch();
		d.idle(1500);
		return d;
	}

	@Test
	public void togglesSavedCancelAutoSignInAboutAndReturnToSignIn() {
		prefs().edit().putBoolean("Auto-Login", true).putString("ownersid", "u1")
				.putString("password", "p1").commit();
		AppDriver d = launch(false);
		d.current(MainMenuActivity.class);
		d.click(R.id.setting);
		View row = d.current(SettingActivity.class).findViewById(R.id.cancel_auto_login_item);
		// With Query off the cancel row is gone; turning Query on below shows it.
		assertEquals(View.GONE, row.getVisibility());
		d.click(R.id.query_on_off);
		assertEquals(View.VISIBLE, row.getVisibility());
		d.click(R.id.map_on_off);
		assertTrue(d.current().findViewById(R.id.cancel_auto_login).isClickable());
		d.click(R.id.cancel_auto_login);
		assertFalse(d.current().findViewById(R.id.cancel_auto_login).isClickable());
		// Each assert uses a default opposite to the expected value, so it passes only if the pref
		// was actually written.
		assertFalse(prefs().getBoolean("Auto-Login", true));
		assertEquals("", prefs().getString("ownersid", null));
		assertEquals("", prefs().getString("password", null));
		d.click(R.id.setting_about);
		d.current(AboutActivity.class);
		d.click(R.id.about_return);
		d.current(SettingActivity.class);
		d.click(R.id.setting_return);
		// Query was turned on here, so return goes to sign-in even though settings was opened from
		// the main menu.
		d.current(LoginActivity.class);
		assertTrue(prefs().getBoolean("Query", false));
		assertFalse(prefs().getBoolean("Auto-Map", true));
	}

	@Test
	public void returnRoutesByQueryAndCaller() {
		AppDriver d = launch(true);
		d.click(R.id.setting);
		assertFalse(d.current(SettingActivity.class).findViewById(R.id.cancel_auto_login).isClickable());
		prefs().edit().putBoolean("Auto-Login", true).commit();
		d.click(R.id.setting_return);
		d.current(LoginActivity.class);
		d.click(R.id.setting);
		d.click(R.id.query_on_off);
		// Back after turning Query off lands on the main menu, even though settings came from
		// sign-in.
		d.back();
		d.current(MainMenuActivity.class);
		assertFalse(prefs().getBoolean("Query", true));
		d.click(R.id.setting);
		d.click(R.id.setting_return);
		d.current(MainMenuActivity.class);

		prefs().edit().putBoolean("Query", true).commit();
		// Here Query is set outside the screen and settings is opened from the main menu, and
		// return stays on the main menu.
		d.start(new android.content.Intent(AppDriver.app(), MainMenuActivity.class));
		d.click(R.id.setting);
		d.click(R.id.setting_return);
		d.current(MainMenuActivity.class);
	}
}
