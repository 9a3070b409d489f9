/*
 * A data holder for one place. It is passed between screens as a Parcelable and written into the
 * provider's ContentValues. The copy constructor and the parcel pair copy the same ten fields, and
 * writeToParcel and the Parcel constructor must read and write them in the same order. Photo bytes
 * are not kept in the object; they reach the values only through saveBitmap.
 */
package com.galnero.car;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored place: a memory place (type 1), the local parking place (type 2) or the position
 * reported by the car unit (type 3). mId is -1 until the place is stored.
 */
public class PlaceInfo implements Parcelable {
	long mId = -1;
	int mPlaceType;
	int mStatusId;
	int mLatitudeE6;
	int mLongitudeE6;
	int mMapScale = -1;
	String mPlaceAliasName;
	String mSaveTime;
	float mAccuracy;
	/**
	 * Check box state for the memory list; it travels in parcels but has no database column.
	 */
	boolean mIsChecked;

	public PlaceInfo() {
	}

	public PlaceInfo(PlaceInfo info) {
		mId = info.mId;
		mPlaceType = info.mPlaceType;
		mStatusId = info.mStatusId;
		mLatitudeE6 = info.mLatitudeE6;
		mLongitudeE6 = info.mLongitudeE6;
		mMapScale = info.mMapScale;
		mPlaceAliasName = info.mPlaceAliasName;
		mSaveTime = info.mSaveTime;
		mAccuracy = info.mAccuracy;
		mIsChecked = info.mIsChecked;
	}

	private PlaceInfo(Parcel in) {
		mId = in.readLong();
		mPlaceType = in.readInt();
		mStatusId = in.readInt();
		mLatitudeE6 = in.readInt();
		mLongitudeE6 = in.readInt();
		mMapScale = in.readInt();
		mPlaceAliasName = in.readString();
		mSaveTime = in.readString();
		mAccuracy = in.readFloat();
		// The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
		mIsChecked = in.readInt() != 0;
	}

	/**
	 * Writes every column but _id and the photo.
	 */
	void onAddToDatabase(ContentValues values) {
		// mStatusId and mIsChecked have no columns and stay out of the values.
		values.put(FindCarSettings.PLACE_TYPE, mPlaceType);
		values.put(FindCarSettings.LATITUDE_E6, mLatitudeE6);
		values.put(FindCarSettings.LONGITUDE_E6, mLongitudeE6);
		values.put(FindCarSettings.MAP_SCALE, mMapScale);
		values.put(FindCarSettings.PLACE_ACCURACY, mAccuracy);
		values.put(FindCarSettings.PLACE_ALIAS_NAME, mPlaceAliasName);
		values.put(FindCarSettings.PLACE_SAVE_TIME, mSaveTime);
	}

	/**
	 * A null photo leaves the stored photo as it is.
	 */
	static void saveBitmap(ContentValues values, byte[] data) {
		if (data != null) {
			values.put(FindCarSettings.PHOTO_DATA, data);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor field for field; a change on one side alone
		// shifts every later value.
		dest.writeLong(mId);
		dest.writeInt(mPlaceType);
		dest.writeInt(mStatusId);
		dest.writeInt(mLatitudeE6);
		dest.writeInt(mLongitudeE6);
		dest.writeInt(mMapScale);
		dest.writeString(mPlaceAliasName);
		dest.writeString(mSaveTime);
		dest.writeFloat(mAccuracy);
		dest.writeInt(mIsChecked ? 1 : 0);
	}

	public static final Parcelable.Creator<PlaceInfo> CREATOR = new Parcelable.Creator<PlaceInfo>() {
		@Override
		public PlaceInfo createFromParcel(Parcel in) {
			return new PlaceInfo(in);
		}

		@Override
		public PlaceInfo[] newArray(int size) {
			return new PlaceInfo[size];
		}
	};
}
