/*
 * Covers the parking button with Query on, where the car's position is requested from the member
 * server. parkingButton records a sign-in result and owner id in preferences, then presses the
 * button. finderPlace waits for the finder, checks its refresh-failed flag and returns the place
 * it was started with. The tests weigh the server's position against a locally stored photo row,
 * sign-in on the way, and a stopped server.
 */
package com.galnero.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingQueryTest {
	private final AppDriver mDriver = new AppDriver();
	private final SharedPreferences mPrefs = AppDriver.app().getSharedPreferences("CarFinder", 0);

	@Before
	public void setUp() throws Exception {
		MemberServerHolder.start();
		mPrefs.edit().putBoolean("Safety-Alert", false).putBoolean("Query", true).commit();
	}

	/** The main menu as a sign-in leaves it, then its parking button. */
	private void parkingButton(String signedInAs) {
		// A null argument means not signed in: LOGIN_RESULT false and an empty owner id.
		mPrefs.edit().putBoolean(IsLoginingActivity.LOGIN_RESULT, signedInAs != null)
				.putString(LoginActivity.EXTRA_OWNER_ID, signedInAs == null ? "" : signedInAs).commit();
		mDriver.start(new Intent(AppDriver.app(), MainMenuActivity.class));
		mDriver.click(R.id.to_parking_pos);
	}

	/** A parking photo taken from the main menu. */
	private void saveLocalParking() {
		assertTrue(Utilities.saveModifyPlaceInfoToDB(AppDriver.app(), null, new byte[] { 1 }));
	}

	private PlaceInfo finderPlace(boolean refreshFailed) {
		Intent intent = mDriver.waitForScreen(FindMyCar.class).getIntent();
		// The default is the opposite of the expected value, so a missing extra also fails the
		// check.
		assertEquals(refreshFailed, intent.getBooleanExtra(FindMyCar.EXTRA_REFRESH_FAIL, !refreshFailed));
		return intent.getParcelableExtra(SaveModifyPlace.TRANS_INFO_KEY);
	}

	@Test
	public void signedInFindsTheCarAtTheUnitsPositionOnTheMap() {
		parkingButton("10001");
		PlaceInfo place = finderPlace(false);
		// For account 10001, the server's report arrives as a type 3 place with these coordinates.
		assertEquals(3, place.mPlaceType);
		assertEquals(39915063, place.mLatitudeE6);
		assertEquals(116403873, place.mLongitudeE6);
	}

	@Test
	public void newerLocalParkingPlaceWins() {
		// The photo row saved just now is newer than the server's report, so the finder shows that
		// type 2 row instead.
		saveLocalParking();
		parkingButton("10001");
		PlaceInfo place = finderPlace(false);
		assertEquals(2, place.mPlaceType);
		assertEquals(11, place.mStatusId);
	}

	private void signInFromTheMainMenu() {
		parkingButton(null);
		LoginActivity login = mDriver.current(LoginActivity.class);
		// When not signed in, the button leads to sign-in marked STARTED_FROM_MAIN, and a
		// successful sign-in then continues with the query.
		assertEquals(LoginActivity.STARTED_FROM_MAIN, login.getIntent().getIntExtra(LoginActivity.EXTRA_STARTED_FROM, -1));
		((EditText) login.findViewById(R.id.user_id)).setText("10001");
		((EditText) login.findViewById(R.id.user_pwd)).setText("secret");
		mDriver.click(R.id.login);
	}

	@Test
	public void notSignedInSignsInThenQueries() {
		signInFromTheMainMenu();
		assertEquals(39915063, finderPlace(false).mLatitudeE6);
	}

	@Test
	public void signInFromTheMainMenuWithoutTheServerShowsTheStoredData() throws Exception {
		saveLocalParking();
		// The server is stopped to make the query fail. The finally block restarts it because the
		// holder is shared by the whole test JVM.
		MemberServerHolder.stop();
		try {
			signInFromTheMainMenu();
			assertEquals(2, finderPlace(true).mPlaceType);
		} finally {
			MemberServerHolder.start();
		}
	}

	@Test
	public void failedQueryShowsTheStoredDataOrTheNoticeThenTheMainMenu() {
		parkingButton("10002");
		// For account 10002 the query fails. The notice dialog shows for REFRESH_FAIL_SHOW_TIME,
		// and then the main menu returns.
		mDriver.waitFor(() -> AppDriver.dialog() != null);
		TextView message = AppDriver.dialog().findViewById(R.id.tted_dialog_message);
		assertEquals(AppDriver.app().getString(R.string.display_refresh_fail), message.getText().toString());
		mDriver.idle(FindMyCar.REFRESH_FAIL_SHOW_TIME);
		mDriver.current(MainMenuActivity.class);

		// Once a local row exists, the same failure opens the finder on that row with the
		// refresh-failed flag set.
		saveLocalParking();
		mDriver.click(R.id.to_parking_pos);
		assertEquals(2, finderPlace(true).mPlaceType);
	}
}
