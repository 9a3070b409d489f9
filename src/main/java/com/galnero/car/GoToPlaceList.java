/*
 * Lists saved places and opens FindMyCar for the one tapped. The list is loaded through
 * Utilities.getMemoryPlaceList and shown with a PlaceListAdapter of type TYPE_GOTO_LIST. A tap
 * reads the PlaceInfo from the row view's tag, marks its status STATUS_FROM_GOTOLIST, and passes
 * it under "trans_info_key". Both navigation paths finish this activity.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class GoToPlaceList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button mBackBtn;
	private ListView mGoPlaceList;
	private ArrayList<PlaceInfo> mPlacelist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goto_place_list);

		mBackBtn = (Button) findViewById(R.id.goto_place_btn_back);
		mBackBtn.setOnClickListener(this);
		mGoPlaceList = (ListView) findViewById(R.id.goto_place_list);
		mGoPlaceList.setOnItemClickListener(this);
		// Loaded once per creation, so places saved later show up only when a new instance is
		// created.
		mPlacelist = Utilities.getMemoryPlaceList(this);
		PlaceListAdapter listAdapter = new PlaceListAdapter(this, mPlacelist,
				this, PlaceListAdapter.TYPE_GOTO_LIST);

		mGoPlaceList.setAdapter(listAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.goto_place_btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Starts a fresh main menu instead of popping back, then finishes this list.
		Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The place comes from the row view's tag, not from mPlacelist by position.
		PlaceInfo info = (PlaceInfo) view.getTag();
		// A row whose id is -1 ignores taps.
		if (info.mId != -1) {
			info.mStatusId = SaveModifyPlace.STATUS_FROM_GOTOLIST;
			Intent intent = new Intent(GoToPlaceList.this, FindMyCar.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("trans_info_key", info);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}
}
