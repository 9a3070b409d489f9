/*
 * Walks the place screens end to end from the main menu that Places.menu opens. The tests register
 * at a GPS fix with and without a photo, move and rename a stored place, and react to being
 * offline. Each save is awaited with waitFor on a provider row count, and only then are the rows
 * read back through Places.
 */
package com.galnero.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SavePlaceTest {
	@Test
	public void registerNamesAndSavesPlaceAtFix() {
		AppDriver d = Places.menu(false);
		d.click(R.id.to_edit_pos);
		SaveModifyPlace s = (SaveModifyPlace) d.click(R.id.btn_register);
		// Status 3 marks a new registration; tapping a stored place in modifyMovesAndRenamesPlace
		// gives 1 instead.
		assertEquals(3, ((PlaceInfo) s.getIntent().getParcelableExtra("trans_info_key")).mStatusId);
		Places.fix(31.2, 121.5);
		d.follow();
		// The fix moves the map centre, and 31.2° is 31200000 in microdegrees.
		assertEquals(31200000, ((MapView) s.findViewById(R.id.modify_place_map_view)).getMapCenter().getLatitudeE6());

		EditPlaceName e = (EditPlaceName) d.click(R.id.modify_place_btn_complete);
		// The default name is the coordinate text from MKSearch's reverse geocode, with six
		// decimals each.
		assertEquals("31.200000, 121.500000", ((EditText) e.findViewById(R.id.change_name_edit)).getText().toString());
		e.findViewById(R.id.change_name_btn_complete).performClick();
		// Saving writes a place_type=1 row, and waiting for exactly one also shows that no second
		// row was made.
		d.waitFor(() -> Places.count("place_type=1") == 1);
		ListView list = d.current(MemoryPlaceList.class).findViewById(R.id.memory_place_list);
		PlaceInfo saved = (PlaceInfo) list.getAdapter().getItem(0);
		assertEquals("31.200000, 121.500000", saved.mPlaceAliasName);
		assertEquals(121500000, saved.mLongitudeE6);
	}

	@Test
	public void registerWithPhotoSavesPhoto() {
		AppDriver d = Places.menu(false);
		d.click(R.id.to_edit_pos);
		d.click(R.id.btn_register);
		Places.fix(31.2, 121.5);
		d.follow();
		TakePhoto t = (TakePhoto) d.click(R.id.modify_place_btn_camera);
		Places.shoot(d, t);
		EditPlaceName e = (EditPlaceName) d.click(R.id.btn_photo_use);
		d.follow();
		e.findViewById(R.id.change_name_btn_complete).performClick();
		// The wait needs photo_data to be set, so it passes only once the photo is stored with the
		// row.
		d.waitFor(() -> Places.count("place_type=1 and photo_data is not null") == 1);
		assertEquals(31200000, (int) Places.row("place_type=1").getAsInteger("latitude_e6"));
	}

	@Test
	public void modifyMovesAndRenamesPlace() {
		long id = Places.add(1, "Office", 30000000, 120000000);
		AppDriver d = Places.menu(false);
		MemoryPlaceList l = (MemoryPlaceList) d.click(R.id.to_edit_pos);
		// Tapping the seeded row at 30.0°, 120.0° opens the map screen for that place.
		Places.tap(d, (ListView) l.findViewById(R.id.memory_place_list), 0);
		SaveModifyPlace s = d.current(SaveModifyPlace.class);
		assertEquals(1, ((PlaceInfo) s.getIntent().getParcelableExtra("trans_info_key")).mStatusId);
		MapView map = s.findViewById(R.id.modify_place_map_view);
		// Overlay 1 is the place image, and the map is centred on the stored point.
		assertTrue(map.getOverlays().get(1) instanceof SingleOverLayImage);
		assertEquals(120000000, map.getMapCenter().getLongitudeE6());

		d.click(R.id.modify_place_btn_complete);
		// The first complete press starts moving: the place image goes and the centre marker
		// shows. The back press below undoes both.
		assertEquals(1, map.getOverlays().size());
		assertEquals(View.VISIBLE, s.findViewById(R.id.modify_place_map_center).getVisibility());
		d.back();
		assertTrue(map.getOverlays().get(1) instanceof SingleOverLayImage);
		assertEquals(View.INVISIBLE, s.findViewById(R.id.modify_place_map_center).getVisibility());

		d.click(R.id.modify_place_btn_complete);
		// Moves the centre 0.001° north and 0.002° east; the second press then confirms and opens
		// the name screen.
		map.getController().setCenter(new GeoPoint(30001000, 120002000));
		EditPlaceName e = (EditPlaceName) d.click(R.id.modify_place_btn_complete);
		EditText name = e.findViewById(R.id.change_name_edit);
		assertEquals("Office", name.getText().toString());
		name.setText("Gym");
		e.findViewById(R.id.change_name_btn_complete).performClick();
		d.waitFor(() -> Places.count("place_alias_name='Gym'") == 1);
		// The same id now holds the new point and is the only row, so the modify updated the place
		// in place.
		ContentValues row = Places.row("_id=" + id);
		assertEquals(30001000, (int) row.getAsInteger("latitude_e6"));
		assertEquals(120002000, (int) row.getAsInteger("longitude_e6"));
		assertEquals(1, Places.count(null));
	}

	@Test
	public void offlineNoticeOffersPhoto() {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are marked disconnected before launch.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		AppDriver d = Places.menu(false);
		d.click(R.id.to_edit_pos);
		SaveModifyPlace s = (SaveModifyPlace) d.click(R.id.btn_register);
		View strip = s.findViewById(R.id.network_alert_layout);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Cancel in the offline dialog hides the strip.
		d.clickDialog(R.id.tted_dialog_btn_cancel);
		assertEquals(View.INVISIBLE, strip.getVisibility());

		d.back();
		d.click(R.id.btn_park_pos);
		assertNotNull(AppDriver.dialog());
		// With no network, parking asks first, and yes goes to the photo screen.
		d.clickDialog(R.id.tted_dialog_btn_yes);
		d.current(TakePhoto.class);
	}
}
