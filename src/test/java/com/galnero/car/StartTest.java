/*
 * Checks the splash and the safety notice: both swallow back and search, and the notice comes
 * between 1400 and 1500 ms. Whether the notice returns on the next start depends on its box. prefs
 * is shared with SettingsTest.
 */
package com.galnero.car;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static SharedPreferences prefs() {
		return AppDriver.app().getSharedPreferences("CarFinder", 0);
	}

	static void swallows(Window.Callback c) {
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SEARCH }) {
			// Both the down and the up event of each key must be consumed.
			assertTrue(c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
		}
	}

	@Test
	public void splashNoticeThenMenuAndTickedNoticeSkippedToSignIn() {
		prefs().edit().putBoolean("Query", false).commit();
		AppDriver d = new AppDriver();
		Activity splash = d.launch();
		swallows(splash);
		d.idle(1400);
		assertNull(AppDriver.dialog());
		// 100 ms more brings the notice while the splash is still alive, as asserted below.
		d.idle(100);
		Dialog notice = AppDriver.dialog();
		swallows(notice);
		assertTrue(notice.isShowing());
		assertFalse(d.current(CarFinderActivity.class).isFinishing());
		((CheckBox) notice.findViewById(R.id.safety_alert_check)).performClick();
		notice.findViewById(R.id.close_safety_alert).performClick();
		// Query is false, so closing the ticked notice opens the main menu.
		d.current(MainMenuActivity.class);

		prefs().edit().putBoolean("Query", true).commit();
		AppDriver d2 = new AppDriver();
		d2.launch();
		d2.idle(1500);
		// The ticked box keeps the notice away on the next start.
		assertNull(AppDriver.dialog());
		d2.current(LoginActivity.class);
	}

	@Test
	public void untickedBoxKeepsNoticeAndQueryDefaultsToSignIn() {
		AppDriver d = new AppDriver();
		d.launch();
		d.idle(1500);
		CheckBox box = AppDriver.dialog().findViewById(R.id.safety_alert_check);
		box.performClick();
		// The second click unticks the box.
		box.performClick();
		AppDriver.dialog().findViewById(R.id.close_safety_alert).performClick();
		// Query was never written, and with no value the start goes to sign-in.
		d.current(LoginActivity.class);

		AppDriver d2 = new AppDriver();
		d2.launch();
		d2.idle(1500);
		assertNotNull(AppDriver.dialog());
	}
}
