/*
 * An adapter over a list the caller owns. It keeps the reference rather than a copy, so changes
 * made by the caller appear after notifyDataSetChanged. getView inflates or reuses the row layout
 * for its type and fills in the name. Memory rows also give their check box the shared click
 * listener, with the PlaceInfo as the box's tag so the listener can find the place.
 */
package com.galnero.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the memory place list (type 1, with a check box) or of the go-to list (type 2). Every
 * row's tag is its PlaceInfo; blank rows (mId -1) show empty.
 */
public class PlaceListAdapter extends BaseAdapter {
	static final int TYPE_MEMORY_LIST = 1;
	static final int TYPE_GOTO_LIST = 2;

	private final LayoutInflater mInflater;
	private final ArrayList<PlaceInfo> mPlaceList;
	private final View.OnClickListener mListener;
	private final int mType;

	public PlaceListAdapter(Context context, ArrayList<PlaceInfo> placeList,
			View.OnClickListener listener, int type) {
		mInflater = LayoutInflater.from(context);
		mPlaceList = placeList;
		mListener = listener;
		mType = type;
	}

	@Override
	public int getCount() {
		return mPlaceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlaceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Blank rows report -1 as their id.
		return mPlaceList.get(position).mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceInfo info = mPlaceList.get(position);
		boolean blank = info.mId == -1;
		View row;
		if (mType == TYPE_MEMORY_LIST) {
			// All rows of one adapter share one layout, so a recycled convertView can be reused
			// without checking which layout it has.
			row = convertView != null ? convertView
					: mInflater.inflate(R.layout.memory_place_list_item, parent, false);
			((TextView) row.findViewById(R.id.place_item)).setText(blank ? "" : info.mPlaceAliasName);
			CheckBox checkBox = (CheckBox) row.findViewById(R.id.place_checkbox);
			checkBox.setTag(info);
			// The check state is set on every bind, so a recycled row does not keep the previous
			// item's check.
			checkBox.setChecked(info.mIsChecked);
			checkBox.setOnClickListener(mListener);
			// INVISIBLE rather than GONE keeps the check box's space in blank rows.
			checkBox.setVisibility(blank ? View.INVISIBLE : View.VISIBLE);
		} else {
			row = convertView != null ? convertView
					: mInflater.inflate(R.layout.goto_place_list_item, parent, false);
			((TextView) row.findViewById(R.id.goto_item)).setText(blank ? "" : info.mPlaceAliasName);
			row.findViewById(R.id.goto_icon).setVisibility(blank ? View.INVISIBLE : View.VISIBLE);
		}
		// The row tag lets item click handlers get the PlaceInfo back from the clicked view.
		row.setTag(info);
		return row;
	}
}
