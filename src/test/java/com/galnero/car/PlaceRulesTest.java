/*
 * Checks Utilities' storage rules for places directly, without any screens, along with PlaceInfo's
 * parcel round trip and PlaceListAdapter's rows. Rows are inspected through Places.count and
 * Places.row. The place helper takes status, type and latitude in that order, so place(4, 2, 100)
 * means status 4 and type 2.
 */
package com.galnero.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceRulesTest {
	private final Context mApp = AppDriver.app();

	@Test
	public void memoryListKeepsNewestFiveAndDeletesOlder() {
		// Seven type 1 places and one parking row are added. The memory list keeps the newest
		// five, newest first, deletes the two oldest and leaves the parking row alone.
		long[] ids = new long[7];
		for (int i = 0; i < 7; i++) {
			ids[i] = Places.add(1, "P" + i, i, i);
		}
		long parking = Places.add(2, "car", 9, 9);
		ArrayList<PlaceInfo> list = Utilities.getMemoryPlaceList(mApp);
		assertEquals(5, list.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(ids[6 - i], list.get(i).mId);
		}
		assertEquals("P6", list.get(0).mPlaceAliasName);
		assertEquals(0, Places.count("_id=" + ids[0] + " or _id=" + ids[1]));
		assertEquals(1, Places.count("_id=" + parking));
	}

	@Test
	public void parkingKeepsOneRowPerType() {
		// A type 2 row saved with a photo and then again without one keeps a single row. The
		// latitude is updated, and the photo stays because a null photo leaves photo_data as it
		// was.
		PlaceInfo info = place(4, 2, 100);
		assertTrue(Utilities.saveModifyPlaceInfoToDB(mApp, info, new byte[] { 1 }));
		info.mLatitudeE6 = 200;
		assertTrue(Utilities.saveModifyPlaceInfoToDB(mApp, info, null));
		assertEquals(1, Places.count("place_type=2"));
		assertEquals(200, (int) Places.row("place_type=2").getAsInteger("latitude_e6"));
		assertArrayEquals(new byte[] { 1 }, Places.row("place_type=2").getAsByteArray("photo_data"));

		// A type 3 report with a save time later than any stored row is returned as the same
		// object. A second call replaces the type 3 row rather than adding one.
		PlaceInfo unit = place(0, 3, 300);
		unit.mSaveTime = "20990101000000";
		assertSame(unit, Utilities.getNewestParkingInfo(mApp, unit));
		unit.mLatitudeE6 = 400;
		Utilities.getNewestParkingInfo(mApp, unit);
		assertEquals(1, Places.count("place_type=3"));
		assertEquals(400, (int) Places.row("place_type=3").getAsInteger("latitude_e6"));
	}

	@Test
	public void saveRoutesByStatus() {
		// Status 3 inserts a row, and status 2 with that row's id updates it. Status 1 with id −1
		// and status 0 both return false and add nothing, and updateMapScale with id −1 changes 0
		// rows.
		PlaceInfo info = place(3, 1, 100);
		assertTrue(Utilities.saveModifyPlaceInfoToDB(mApp, info));
		info.mId = Places.row(null).getAsLong("_id");
		info.mStatusId = 2;
		info.mLatitudeE6 = 150;
		assertTrue(Utilities.saveModifyPlaceInfoToDB(mApp, info));
		assertEquals(150, (int) Places.row(null).getAsInteger("latitude_e6"));

		info.mId = -1;
		info.mStatusId = 1;
		assertFalse(Utilities.saveModifyPlaceInfoToDB(mApp, info));
		assertEquals(0, Utilities.updateMapScale(mApp, -1, 5));
		info.mStatusId = 0;
		assertFalse(Utilities.saveModifyPlaceInfoToDB(mApp, info, new byte[] { 1 }));
		assertEquals(1, Places.count(null));
	}

	@Test
	public void placeSurvivesParcel() {
		// Every field written to the parcel comes back once the read position is reset to 0.
		PlaceInfo info = place(12, 2, 31200000);
		info.mId = 7;
		info.mLongitudeE6 = 121500000;
		info.mMapScale = 15;
		info.mPlaceAliasName = "Office";
		info.mSaveTime = "20240102030405";
		info.mAccuracy = 8.5f;
		info.mIsChecked = true;
		Parcel p = Parcel.obtain();
		info.writeToParcel(p, 0);
		p.setDataPosition(0);
		PlaceInfo back = PlaceInfo.CREATOR.createFromParcel(p);
		assertEquals(7, back.mId);
		assertEquals(2, back.mPlaceType);
		assertEquals(12, back.mStatusId);
		assertEquals(31200000, back.mLatitudeE6);
		assertEquals(121500000, back.mLongitudeE6);
		assertEquals(15, back.mMapScale);
		assertEquals("Office", back.mPlaceAliasName);
		assertEquals("20240102030405", back.mSaveTime);
		assertEquals(8.5f, back.mAccuracy, 0);
		assertTrue(back.mIsChecked);
	}

	@Test
	public void adapterTagsRowsAndBlanksEmptyOnes() {
		ArrayList<PlaceInfo> list = new ArrayList<PlaceInfo>();
		list.add(place(0, 1, 1));
		list.get(0).mId = 3;
		list.get(0).mPlaceAliasName = "Home";
		list.add(new PlaceInfo());
		FrameLayout parent = new FrameLayout(mApp);
		// The last argument selects the layout: 1 for the memory list and 2 for the go-to list.
		// Each row is tagged with its PlaceInfo, and the memory row's checkbox is tagged too.
		PlaceListAdapter memory = new PlaceListAdapter(mApp, list, null, 1);
		View row = memory.getView(0, null, parent);
		assertSame(list.get(0), row.getTag());
		assertSame(list.get(0), row.findViewById(R.id.place_checkbox).getTag());
		assertEquals("Home", ((TextView) row.findViewById(R.id.place_item)).getText().toString());
		// A reused row is re-tagged. An empty PlaceInfo shows blank text and hides the checkbox or
		// the go-to icon.
		row = memory.getView(1, row, parent);
		assertSame(list.get(1), row.getTag());
		assertEquals("", ((TextView) row.findViewById(R.id.place_item)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.place_checkbox).getVisibility());

		PlaceListAdapter goTo = new PlaceListAdapter(mApp, list, null, 2);
		row = goTo.getView(0, null, parent);
		assertSame(list.get(0), row.getTag());
		assertEquals(View.VISIBLE, row.findViewById(R.id.goto_icon).getVisibility());
		row = goTo.getView(1, row, parent);
		assertEquals("", ((TextView) row.findViewById(R.id.goto_item)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.goto_icon).getVisibility());
	}

	/**
	 * The parameter order differs from the order of the fields set below.
	 */
	private static PlaceInfo place(int status, int type, int lat) {
		PlaceInfo info = new PlaceInfo();
		info.mStatusId = status;
		info.mPlaceType = type;
		info.mLatitudeE6 = lat;
		return info;
	}
}
