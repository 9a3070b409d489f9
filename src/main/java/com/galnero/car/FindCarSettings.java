package com.galnero.car;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Describes the columns of the location table in the database
 * which is used to store data about the saved places
 */
public class FindCarSettings implements BaseColumns {
	/**
	 * The authority must match the provider's registration. Single rows are addressed as this URI
	 * plus an id.
	 */
	static final Uri CONTENT_URI = Uri.parse("content://com.galnero.car.FindCarProvider/location_table");
	
	static Uri getItemUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}
	
	static final String PLACE_TYPE = "place_type";                     //save which kind of type of this place
	/**
	 * Same E6 scale as the PlaceInfo coordinates that are passed to GeoPoint.
	 */
	static final String LATITUDE_E6 = "latitude_e6";                   //latitude of the place be save in app
	static final String LONGITUDE_E6 = "longitude_e6";                 //logitude of the place be save in app
	static final String MAP_SCALE = "map_scale";                       //the scale of the map
	static final String PHOTO_DATA = "photo_data";                     //the photo data
	static final String PLACE_ACCURACY = "place_accuracy";             //the area of the place in the map
	static final String PLACE_ALIAS_NAME = "place_alias_name";         //the name we set to the place
	static final String PLACE_SAVE_TIME = "place_save_time";           //the time the place was saved
}
