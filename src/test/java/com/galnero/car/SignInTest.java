/*
 * Signs in with MemberServerHolder started and Query on, so each launch ends on the sign-in
 * screen. The pair "10001"/"secret" opens the main menu with the signed-in icon. A wrong password
 * or the id "19999" brings the retry dialog, and a stopped server brings the failure dialog. A
 * listening socket that never answers holds a request open while settings is tapped. Tests that
 * stop the server start it again in finally, since setUp only starts it.
 */
package com.galnero.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private final AppDriver mDriver = new AppDriver();
	private final SharedPreferences mPrefs = AppDriver.app().getSharedPreferences("CarFinder", 0);

	@Before
	public void setUp() throws Exception {
		MemberServerHolder.start();
		mPrefs.edit().putBoolean("Safety-Alert", false).putBoolean("Query", true).commit();
	}

	private LoginActivity signInScreen(AppDriver driver) {
		driver.launch();
		driver.idle(CarFinderActivity.TIME_SHOW_LOGO);
		return driver.current(LoginActivity.class);
	}

	private void type(String id, String pwd) {
		LoginActivity login = mDriver.current(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_id)).setText(id);
		((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
		// Login is clickable only when both fields are filled, as clearing the password shows
		// below.
		assertTrue(login.findViewById(R.id.login).isClickable());
	}

	private void signIn(String id, String pwd) {
		type(id, pwd);
		mDriver.click(R.id.login);
	}

	private void assertDialog(int messageId) {
		// The dialog appears later than the click, so the test waits for it.
		mDriver.waitFor(() -> AppDriver.dialog() != null);
		TextView message = AppDriver.dialog().findViewById(R.id.tted_dialog_message);
		assertEquals(AppDriver.app().getString(messageId), message.getText().toString());
	}

	private void assertSignedIn(AppDriver driver) {
		MainMenuActivity menu = (MainMenuActivity) driver.waitForScreen(MainMenuActivity.class);
		ImageView state = menu.findViewById(R.id.login_state);
		// Compares the resource id the state icon was built from.
		assertEquals(R.drawable.login_success, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rightCredentialsOpenTheMainMenuSignedIn() {
		signInScreen(mDriver);
		signIn("10001", "secret");
		assertSignedIn(mDriver);
	}

	@Test
	public void clearButtonsEmptyTheFields() {
		LoginActivity login = signInScreen(mDriver);
		type("10001", "secret");
		mDriver.click(R.id.delete_user_pwd);
		assertEquals("", ((EditText) login.findViewById(R.id.user_pwd)).getText().toString());
		assertFalse(login.findViewById(R.id.login).isClickable());
		mDriver.click(R.id.delete_user_id);
		assertEquals("", ((EditText) login.findViewById(R.id.user_id)).getText().toString());
		// With the id empty, its own clear button is disabled.
		assertFalse(login.findViewById(R.id.delete_user_id).isEnabled());
	}

	@Test
	public void wrongPasswordOrUnknownIdAsksToRetry() {
		signInScreen(mDriver);
		signIn("10001", "wrong");
		assertDialog(R.string.login_retry);
		mDriver.clickDialog(R.id.tted_dialog_btn_yes);
		signIn("19999", "secret");
		assertDialog(R.string.login_retry);
		mDriver.current(LoginActivity.class);
		// The default is true, so this passes only if a false result was stored.
		assertFalse(mPrefs.getBoolean(IsLoginingActivity.LOGIN_RESULT, true));
	}

	@Test
	public void serverNotRunningShowsTheFailureThenTheMainMenu() throws Exception {
		MemberServerHolder.stop();
		try {
			signInScreen(mDriver);
			signIn("10001", "secret");
			assertDialog(R.string.login_failed);
			mDriver.clickDialog(R.id.tted_dialog_btn_yes);
			// Dismissing the failure dialog carries on to the main menu.
			mDriver.current(MainMenuActivity.class);
		} finally {
			MemberServerHolder.start();
		}
	}

	@Test
	public void autoSignInSignsInOnTheNextStart() {
		signInScreen(mDriver);
		type("10001", "secret");
		mDriver.click(R.id.auto_login);
		mDriver.click(R.id.login);
		assertSignedIn(mDriver);

		AppDriver next = new AppDriver();
		// A fresh driver starts the app again and reaches the signed-in menu with nothing typed.
		next.launch();
		next.idle(CarFinderActivity.TIME_SHOW_LOGO);
		assertSignedIn(next);
	}

	@Test
	public void settingsDuringSignInInterruptIt() throws Exception {
		MemberServerHolder.stop();
		LoginActivity login;
		// a server that never answers keeps the request running
		try (ServerSocket silent = new ServerSocket(443, 1, InetAddress.getLoopbackAddress())) {
			login = signInScreen(mDriver);
			signIn("10001", "secret");
			mDriver.current(IsLoginingActivity.class);
			// tapped once the request is connected, past the name lookup
			silent.setSoTimeout(20000);
			try (Socket request = silent.accept()) {
				// accept returning means the app's request is connected, so settings is tapped
				// while that request is pending.
				mDriver.click(R.id.setting);
				mDriver.current(SettingActivity.class);
			}
		} finally {
			MemberServerHolder.start();
		}
		// After the socket closes, the sign-in screen finishes, settings stays current and the
		// stored result is false.
		mDriver.waitFor(login::isFinishing);
		mDriver.current(SettingActivity.class);
		assertFalse(mPrefs.getBoolean(IsLoginingActivity.LOGIN_RESULT, true));
	}
}
