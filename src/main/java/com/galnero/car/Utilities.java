/*
 * Reads and writes place rows through the app's content provider at FindCarSettings.CONTENT_URI,
 * and also holds small network, coordinate and keyboard helpers. Rows are told apart by
 * place_type: type 1 rows make the capped memory list, type 2 is the row that parking saves write,
 * and type 3 is the row that getNewestParkingInfo writes for the data it is given. Saves stamp
 * mSaveTime, fill ContentValues through PlaceInfo.onAddToDatabase, and then go to the private
 * saveModifyPlaceInfoToDB, which picks update, insert or upsert from mStatusId. Most readers
 * swallow exceptions and return null, -1 or whatever they had collected so far.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utilities {
    /**
     * Cap on the memory list; getMemoryPlaceList keeps this many type 1 rows and deletes the rest.
     */
    static final int MAX_MEMORY_LOCATION = 5;

    /**
     * 获取记忆坐标列表，超出上限的记忆坐标将从数据库中删除。
     * 
     * @param context
     *            Context
     * @return ArrayList<PlaceInfo> 记忆坐标列表
     */
    static ArrayList<PlaceInfo> getMemoryPlaceList(Context context) {
        // Ids past the cap are collected here and deleted only after the cursor is closed.
        ArrayList<Long> itemsToRemove = new ArrayList<Long>();
        ArrayList<PlaceInfo> placeList = new ArrayList<PlaceInfo>(MAX_MEMORY_LOCATION);

        ContentResolver resolver = context.getContentResolver();
        // Ordering by _id desc puts the highest ids first, so those are the rows kept. For
        // example, with type 1 ids 1..7 the list holds 7,6,5,4,3 and rows 2 and 1 are deleted.
        Cursor cur = resolver.query(FindCarSettings.CONTENT_URI, new String[] {
                "_id", "latitude_e6", "longitude_e6",
                "map_scale", "place_alias_name",
                "place_save_time", "place_accuracy", }, "place_type=?",
                new String[] { String.valueOf(1) }, "_id desc");
        // A null cursor or a missing column throws inside this try and ends the loop; the list
        // keeps whatever was read before that.
        try {
            int idIndex = cur.getColumnIndexOrThrow("_id");
            int latitudeIndex = cur.getColumnIndexOrThrow("latitude_e6");
            int longitudeIndex = cur.getColumnIndexOrThrow("longitude_e6");
            int mapScaleIndex = cur.getColumnIndexOrThrow("map_scale");
            int placeAliasNameIndex = cur.getColumnIndexOrThrow("place_alias_name");
            int palceSaveTimeIndex = cur.getColumnIndexOrThrow("place_save_time");
            int palceAccuracyIndex = cur.getColumnIndexOrThrow("place_accuracy");

            PlaceInfo info;
            while (cur.moveToNext()) {
                // Once the list is full, each further row is only marked for deletion.
                if (placeList.size() >= MAX_MEMORY_LOCATION) {
                    itemsToRemove.add(cur.getLong(idIndex));
                    continue;
                }

                info = new PlaceInfo();
                info.mId = cur.getLong(idIndex);
                info.mPlaceType = 1;
                info.mLatitudeE6 = cur.getInt(latitudeIndex);
                info.mLongitudeE6 = cur.getInt(longitudeIndex);
                info.mMapScale = cur.getInt(mapScaleIndex);
                info.mPlaceAliasName = cur.getString(placeAliasNameIndex);
                info.mSaveTime = cur.getString(palceSaveTimeIndex);
                info.mAccuracy = cur.getFloat(palceAccuracyIndex);
                placeList.add(info);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (null != cur)
                cur.close();
        }

        if (itemsToRemove.size() > 0) {
            for (Long l : itemsToRemove) {
                resolver.delete(FindCarSettings.getItemUri(l.longValue()), null, null);
            }
        }

        // Padding with empty PlaceInfo objects means that on return the list always has exactly
        // MAX_MEMORY_LOCATION entries, whether there were 0 rows or 20.
        for (int i = placeList.size(); i < MAX_MEMORY_LOCATION; i++)
            placeList.add(new PlaceInfo());

        return placeList;
    }

    /**
     * 根据类型获取停车位置/记忆点信息。
     * 
     * @param context
     *            Context
     * @param placeType
     *            位置类型
     * @return PlaceInfo 停车位置/记忆点信息
     */
    static PlaceInfo getPlaceInfoByType(Context context, int placeType) {
        // Only types 2 and 3 are served; any other type returns null without a query.
        if (placeType != 2
                && placeType != 3)
            return null;

        PlaceInfo info = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = resolver.query(FindCarSettings.CONTENT_URI, new String[] {
                "_id", "latitude_e6", "longitude_e6",
                "map_scale", "place_alias_name",
                "place_save_time", "place_accuracy", }, "place_type=?",
                new String[] { String.valueOf(placeType) }, null);
        try {
            int idIndex = cur.getColumnIndexOrThrow("_id");
            int latitudeIndex = cur.getColumnIndexOrThrow("latitude_e6");
            int longitudeIndex = cur.getColumnIndexOrThrow("longitude_e6");
            int mapScaleIndex = cur.getColumnIndexOrThrow("map_scale");
            int placeAliasNameIndex = cur.getColumnIndexOrThrow("place_alias_name");
            int palceSaveTimeIndex = cur.getColumnIndexOrThrow("place_save_time");
            int palceAccuracyIndex = cur.getColumnIndexOrThrow("place_accuracy");

            // Only the first matching row is read; with no rows the method returns null, and the
            // finally block still closes the cursor.
            if (!cur.moveToNext())
                return null;
            info = new PlaceInfo();
            info.mId = cur.getLong(idIndex);
            info.mPlaceType = placeType;
            info.mLatitudeE6 = cur.getInt(latitudeIndex);
            info.mLongitudeE6 = cur.getInt(longitudeIndex);
            info.mMapScale = cur.getInt(mapScaleIndex);
            info.mPlaceAliasName = cur.getString(placeAliasNameIndex);
            info.mSaveTime = cur.getString(palceSaveTimeIndex);
            info.mAccuracy = cur.getFloat(palceAccuracyIndex);
        } catch (Exception e) {
            // ignore
        } finally {
            if (null != cur)
                cur.close();
        }
        return info;
    }

    /**
     * 获取图片的二进制流数据。
     * 
     * @param context
     *            Context
     * @param placeId
     *            位置ID
     * @return byte[] 位置图片二进制流数据
     */
    static byte[] getPhotoData(Context context, long placeId) {
        byte[] bData = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = resolver.query(FindCarSettings.CONTENT_URI, new String[] {
                "photo_data", }, "_id=?",
                new String[] { String.valueOf(placeId) }, null);
        try {
            int idPhotoIndex = cur.getColumnIndexOrThrow("photo_data");
            // The loop breaks after one row, so only the first match's blob is returned; with no
            // match the result stays null.
            while (cur.moveToNext()) {
                bData = cur.getBlob(idPhotoIndex);
                break;
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (null != cur)
                cur.close();
        }
        return bData;
    }

    /**
     * 删除指定的记忆坐标。
     * 
     * @param context
     *            Context
     * @param id
     *            记忆坐标ID
     * @return int 删除结果
     */
    static int deletePlace(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        // Returns the provider's count of deleted rows, 0 when the id is not present.
        return cr.delete(FindCarSettings.getItemUri(id), null, null);
    }

    /**
     * 批量删记忆坐标。
     * 
     * @param context
     *            Context
     * @param placeList
     *            记忆坐标列表
     */
    static void bulkDeletePlace(Context context, ArrayList<PlaceInfo> placeList) throws RemoteException,
            OperationApplicationException {
        // Only entries with mIsChecked set become delete operations; an unchecked or empty list
        // gives an empty batch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (PlaceInfo info : placeList) {
            if (info.mIsChecked) {
                operations.add(ContentProviderOperation.newDelete(FindCarSettings.getItemUri(info.mId)).build());
            }
        }
        // The batch goes to the provider authority by name, and provider failures reach the caller
        // as the declared exceptions.
        context.getContentResolver().applyBatch("com.galnero.car.FindCarProvider", operations);
    }

    /**
     * 更新指定的停车位置/记忆坐标的地图缩放级别。
     * 
     * @param context
     *            Context
     * @param id
     *            停车位置/记忆坐标的ID
     * @param scale
     *            新的地图缩放级别
     * @return 更新结果
     */
    static int updateMapScale(Context context, long id, int scale) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("map_scale", scale);
        // Returns the number of rows updated; only map_scale changes.
        return cr.update(FindCarSettings.getItemUri(id), values, null, null);
    }

    /**
     * 更新指定位置ID的图片二进制流数据。
     * 
     * @param context
     *            Context
     * @param id
     *            位置ID
     * @param data
     *            图片二进制流数据
     * @return int 更新结果
     */
    static int upDatePhotoData(Context context, long id, byte[] data) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("photo_data", data);
        // Only photo_data changes. The return value is the updated row count.
        return cr.update(FindCarSettings.getItemUri(id), values, null, null);
    }

    /**
     * 保存更新后的记忆信息到数据库。
     * 
     * @param context
     *            Context
     * @param info
     *            PlaceInfo
     * @return Boolean 保存结果；true为成功
     */
    static boolean saveModifyPlaceInfoToDB(Context context, PlaceInfo info) {
        ContentValues values = new ContentValues();
        // The 14-digit yyyyMMddHHmmss stamp in local time sorts as text in time order, which
        // getNewestParkingInfo relies on when it compares save times.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        // The caller's PlaceInfo is changed here, before its values are copied into the
        // ContentValues.
        info.mSaveTime = dateFormat.format(curDate);
        info.onAddToDatabase(values);
        return saveModifyPlaceInfoToDB(context, info, values);
    }

    /**
     * 保存更新後的记忆坐标及其图片到数据库。
     * 
     * @param context
     *            Context
     * @param info
     *            PlaceInfo
     * @param data
     *            图片二进制流
     * @return Boolean 是否更新成功
     */
    static boolean saveModifyPlaceInfoToDB(Context context, PlaceInfo info, byte[] data) {
        ContentValues values = new ContentValues();
        // A null info is treated as a new parking save: type 2 with STATUS_PARKING_PLACE_SAVE, so
        // it ends up in the type 2 upsert.
        if (null == info) {
            info = new PlaceInfo();
            info.mPlaceType = 2;
            info.mStatusId = SaveModifyPlace.STATUS_PARKING_PLACE_SAVE;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        info.mSaveTime = dateFormat.format(curDate);
        info.onAddToDatabase(values);
        // The photo bytes are added to the same ContentValues, so the place and its image are
        // written in one provider call.
        PlaceInfo.saveBitmap(values, data);
        return saveModifyPlaceInfoToDB(context, info, values);
    }

    /**
     * Returns the _id of the first row of the given type, or -1 when there is none or the query
     * fails; updateParkingData uses -1 to choose insert.
     */
    static long getPlaceIdByType(Context context, int placeType) {
        long id = -1;
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = resolver.query(FindCarSettings.CONTENT_URI, new String[] {
                "_id", }, "place_type=?", new String[] { String.valueOf(placeType) },
                null);
        try {
            int idIndex = cur.getColumnIndexOrThrow("_id");
            while (cur.moveToNext()) {
                id = cur.getLong(idIndex);
                break;
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (null != cur)
                cur.close();
        }
        return id;
    }

    /**
     * 从本地和服务器端获取最新的停车数据并返回。
     * 
     * @param context
     *            Context
     * @param parkingInfo
     *            从服务器端获取的停车数据
     * @return PlaceInfo 最新的停车数据
     */
    static PlaceInfo getNewestParkingInfo(Context context, PlaceInfo parkingInfo) {
        PlaceInfo newInfo = null;

        try {
            ContentValues values = new ContentValues();
            // The passed-in object is changed to type 3 and is written to the type 3 row before
            // any comparison is made.
            parkingInfo.mPlaceType = 3;
            parkingInfo.onAddToDatabase(values);
            // If the type 3 upsert fails, the result stays null and no local data is read.
            if (updateParkingData(context, values, parkingInfo.mPlaceType)) {
                PlaceInfo localParkingData = Utilities.getPlaceInfoByType(context, 2);
                if (null != localParkingData) {
                    // Save times are compared as strings, and a tie goes to the passed-in data.
                    // For example, "20000101120000" against a local "20000101115959" picks
                    // parkingInfo. A null time on either side throws, and the method then returns
                    // null.
                    if (parkingInfo.mSaveTime.compareTo(localParkingData.mSaveTime) >= 0) {
                        newInfo = parkingInfo;
                    } else {
                        newInfo = localParkingData;
                        // A newer local type 2 row is returned with STATUS_PARKING_NEWEST so the
                        // caller can tell it won.
                        newInfo.mStatusId = SaveModifyPlace.STATUS_PARKING_NEWEST;
                    }
                } else {
                    newInfo = parkingInfo;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return newInfo;
    }

    /**
     * Upserts the first row of the given type: it updates by id when one exists, otherwise it
     * inserts. It returns true only if the update touched a row or the insert returned a Uri.
     */
    private static boolean updateParkingData(Context context, ContentValues values, int type) {
        boolean rtnValue = false;
        try {
            ContentResolver cr = context.getContentResolver();
            long parkingId = Utilities.getPlaceIdByType(context, type);
            if (parkingId != -1) {
                Uri uri = FindCarSettings.getItemUri(parkingId);
                if (cr.update(uri, values, null, null) > 0)
                    rtnValue = true;
            } else {
                if (null != cr.insert(FindCarSettings.CONTENT_URI, values))
                    rtnValue = true;
            }
        } catch (Exception e) {
            // ignore
        }
        return rtnValue;
    }

    /**
     * 保存更新后的记忆信息到数据库。
     * 
     * @param context
     *            Context
     * @param info
     *            PlaceInfo
     * @param values
     *            ContentValues
     * @return Boolean 保存结果；true为成功
     */
    private static boolean saveModifyPlaceInfoToDB(Context context, PlaceInfo info, ContentValues values) {
        boolean rtnValue = false;
        try {
            ContentResolver cr = context.getContentResolver();

            // Memory statuses update the row with info.mId, a memory save inserts a new row, and a
            // parking save upserts type 2. Any other status writes nothing and returns false.
            switch (info.mStatusId) {
                case SaveModifyPlace.STATUS_MEMORY_PLACE:
                case SaveModifyPlace.STATUS_MEMORY_PLACE_MODIFY:
                    if (cr.update(FindCarSettings.getItemUri(info.mId), values, null, null) > 0)
                        rtnValue = true;
                    break;
                case SaveModifyPlace.STATUS_MEMORY_PLACE_SAVE:
                    if (null != cr.insert(FindCarSettings.CONTENT_URI, values))
                        rtnValue = true;
                    break;
                case SaveModifyPlace.STATUS_PARKING_PLACE_SAVE:
                    rtnValue = updateParkingData(context, values, 2);
                    break;
            }
        } catch (Exception e) {
            // ignore
        }
        return rtnValue;
    }

    /**
     * 检测网络连接状况。
     * 
     * @param context
     *            Context
     * @return Boolean 是否已连接网络
     */
    public static boolean checkNetworkConnection(Context context) {
        // Only Wi-Fi and mobile networks are checked; other network types never make this return
        // true.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((null != wifiInfo && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
                || (null != mobileInfo && mobileInfo.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将GCJ-02坐标转换成百度地图坐标。
     * 
     * @param latitude
     *            纬度
     * @param longitude
     *            经度
     * @return PlaceInfo 百度地图坐标
     */
    public static PlaceInfo adjustCoord(String latitude, String longitude) {
        PlaceInfo pInfo = null;
        try {
            // Degree strings become integer microdegrees, truncated toward zero. For example,
            // "31.5" gives 31500000. A string that is not a number throws, and the method returns
            // null.
            int latitudeE6 = (int) (Double.parseDouble(latitude) * 1E6);
            int longitudeE6 = (int) (Double.parseDouble(longitude) * 1E6);
            GeoPoint gLoc = new GeoPoint(latitudeE6, longitudeE6);
            // The converted point is returned as a type 3 PlaceInfo carrying only its coordinates.
            GeoPoint point = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gLoc));
            if (null != point) {
                pInfo = new PlaceInfo();
                pInfo.mLatitudeE6 = point.getLatitudeE6();
                pInfo.mLongitudeE6 = point.getLongitudeE6();
                pInfo.mPlaceType = 3;
            }
        } catch (Exception e) {
            // ignore
        }
        return pInfo;
    }

    /**
     * 控制键盘的显示或隐藏。
     * 
     * @param context
     *            Context
     * @param activity
     *            Activity
     * @param visible
     *            true：显示；false：隐藏
     */
    public static void setKeyboardVisible(Context context, Activity activity, boolean visible) {
        View v = activity.getWindow().peekDecorView();
        // Without a decor view attached to a window there is no token, and the call does nothing.
        if (null != v && null != v.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Showing uses toggleSoftInputFromWindow, which flips the keyboard's current state,
            // while hiding uses an explicit hide.
            if (visible)
                imm.toggleSoftInputFromWindow(v.getWindowToken(), 0, 0);
            else
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
