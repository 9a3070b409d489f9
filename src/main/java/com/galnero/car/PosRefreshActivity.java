package com.galnero.car;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Waiting screen that asks the member server for the car unit's last reported position, then
 * opens FindMyCar with the newest parking place. Status 2 in the extra means sign-in failed for
 * want of the network, so no query is sent.
 */
public class PosRefreshActivity extends Activity implements HttpsHandler {
	public static final String EXTRA_QUERY_STATUS = "com.galnero.carQuery-Status";
	public static final int QUERY_NOW = 0;
	public static final int STATUS_POSITION_FOUND = 0;

	private volatile String mRcvDate;
	private volatile String mLatitude;
	private volatile String mLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_refresh);
		if (getIntent().getIntExtra(EXTRA_QUERY_STATUS, QUERY_NOW) == QUERY_NOW) {
			String ownerId = getSharedPreferences("CarFinder", Context.MODE_PRIVATE).getString(LoginActivity.EXTRA_OWNER_ID, "");
			sendRequest(LoginActivity.QUERY_URL, LoginActivity.OWNER_ID + "=" + encodeParam(ownerId));
		} else {
			showStoredParkingInfo();
		}
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();
		if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void sendRequest(String url, String params) {
		new HttpThread(url, params, this).start();
	}

	@Override
	public int parseResponse(InputStream is) {
		try {
			Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			String status = elementText(dom, HttpThread.ELEMENT_STATUS);
			if (status == null) {
				return HttpThread.STATUS_NO_DATA;
			}
			mRcvDate = elementText(dom, HttpThread.ELEMENT_RCVDATE);
			mLatitude = elementText(dom, HttpThread.ELEMENT_LAT);
			mLongitude = elementText(dom, HttpThread.ELEMENT_LON);
			return Integer.parseInt(status.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return HttpThread.STATUS_OTHER;
		}
	}

	private static String elementText(Document dom, String name) {
		NodeList list = dom.getElementsByTagName(name);
		return list.getLength() > 0 ? list.item(0).getTextContent() : null;
	}

	/**
	 * Runs on HttpThread: the database work stays off the UI thread, the screens change on it.
	 */
	@Override
	public void handleStatus(int status) {
		PlaceInfo newest = null;
		if (status == STATUS_POSITION_FOUND) {
			PlaceInfo serverInfo = Utilities.adjustCoord(mLatitude, mLongitude);
			if (serverInfo != null) {
				serverInfo.mSaveTime = mRcvDate;
				newest = Utilities.getNewestParkingInfo(this, serverInfo);
			}
		}
		final PlaceInfo found = newest;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (found != null) {
					startFindMyCar(found, false);
				} else {
					showStoredParkingInfo();
				}
			}
		});
	}

	/**
	 * The stored parking data with the refresh-failed notice: the car unit's last stored report
	 * against the local parking place, or the notice and then the main menu when there is none.
	 */
	private void showStoredParkingInfo() {
		PlaceInfo stored = Utilities.getPlaceInfoByType(this, 3);
		stored = stored != null ? Utilities.getNewestParkingInfo(this, stored)
				: Utilities.getPlaceInfoByType(this, 2);
		if (stored != null) {
			startFindMyCar(stored, true);
			return;
		}
		FindMyCar.showRefreshFail(this, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				startActivity(new Intent(PosRefreshActivity.this, MainMenuActivity.class));
				finish();
			}
		});
	}

	private void startFindMyCar(PlaceInfo info, boolean refreshFailed) {
		Intent intent = new Intent(this, FindMyCar.class);
		intent.putExtra(SaveModifyPlace.TRANS_INFO_KEY, info);
		intent.putExtra(FindMyCar.EXTRA_REFRESH_FAIL, refreshFailed);
		startActivity(intent);
		finish();
	}
}
