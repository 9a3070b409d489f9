/*
 * Checks the two place lists reached from the main menu, using rows added with Places.add. The
 * memory list pads itself to five rows and enables Delete only while a row is ticked. The go-to
 * list opens the finder only for a row that holds a place.
 */
package com.galnero.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceListsTest {
	@Test
	public void memoryListDeletesTickedPlaces() {
		long office = Places.add(1, "Office", 1, 1);
		long home = Places.add(1, "Home", 2, 2);
		AppDriver d = Places.menu(false);
		MemoryPlaceList s = (MemoryPlaceList) d.click(R.id.to_edit_pos);
		ListView list = s.findViewById(R.id.memory_place_list);
		// The two places plus three empty rows make five. Row 0 is Home, the newer place, because
		// the list is newest first.
		assertEquals(5, list.getAdapter().getCount());
		assertFalse(s.findViewById(R.id.btn_delete).isEnabled());
		list.getAdapter().getView(0, null, list).findViewById(R.id.place_checkbox).performClick();
		assertTrue(s.findViewById(R.id.btn_delete).isEnabled());

		d.click(R.id.btn_delete);
		d.clickDialog(R.id.tted_dialog_btn_yes);
		assertEquals(0, Places.count("_id=" + home));
		// After Home is deleted, Office moves to row 0, and row 1 becomes an empty row with id −1.
		assertEquals(office, list.getAdapter().getItemId(0));
		assertEquals(-1, list.getAdapter().getItemId(1));
		assertFalse(s.findViewById(R.id.btn_delete).isEnabled());
	}

	@Test
	public void goToListOpensFinderForStoredPlace() {
		long id = Places.add(1, "Office", 39900000, 116400000);
		AppDriver d = Places.menu(false);
		GoToPlaceList s = (GoToPlaceList) d.click(R.id.to_saved_pos);
		ListView list = s.findViewById(R.id.goto_place_list);
		// Tapping the empty row 1 stays on the list; tapping row 0 opens the finder with status 12
		// and the stored place.
		Places.tap(d, list, 1);
		d.current(GoToPlaceList.class);

		Places.tap(d, list, 0);
		PlaceInfo info = d.current(FindMyCar.class).getIntent().getParcelableExtra("trans_info_key");
		assertEquals(id, info.mId);
		assertEquals(12, info.mStatusId);
		assertEquals("Office", info.mPlaceAliasName);
	}
}
