/*
 * Shows a dimmed login-progress screen that posts the owner id and password from its launching
 * Intent to LoginActivity.LOGIN_URL through an HttpThread. The activity is its own HttpsHandler.
 * parseResponse reads the server's XML STATUS value, handleStatus turns any status into
 * loginSuccess and failedReason, and handleLoginResult saves the outcome to preferences and
 * reports it to LoginActivity. Those callbacks run on the worker thread, while the settings button
 * runs on the UI thread, so both threads write the volatile result fields.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IsLoginingActivity extends Activity implements HttpsHandler {

	public static final String EXTRA_FAILED_REASON = "Failed-Reason";
	public static final String LOGIN_RESULT = "Login-Result";
	public static final int STATUS_LOGIN_SUCCESS = 0; // 登录成功
	public static final int STATUS_NO_CONTRACT = 1; // 会员没有已经签约设备
	public static final int STATUS_NO_REGISTER = 2; // 该用户还未注册
	public static final int STATUS_PASSWORD_ERROR = 3; // 密码错误
	
	public static final int FAILED_OTHER = 0;    //登录失败，未知原因
	public static final int FAILED_PARAMS = 1;   //登录失败，会员信息错误
	public static final int FAILED_CONNECTION = 2;   //登录失败，网络错误
	public static final int FAILED_INTERRUPT = 3;
	
	private Thread httpThread = null;
	/**
	 * Written both by the UI thread (settings click) and by the worker thread (handleStatus),
	 * hence volatile.
	 */
	private volatile boolean loginSuccess = false;
	private volatile int failedReason = FAILED_OTHER;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_login);
		ImageView settingBtn = (ImageView) findViewById(R.id.setting);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Acts only while a request is still running and has not already been cancelled;
				// after that, the click does nothing.
				if(httpThread != null && httpThread.isAlive() && !httpThread.isInterrupted()) {
					httpThread.interrupt();
					loginSuccess = false;
					failedReason = FAILED_INTERRUPT;
					Intent intent = new Intent(IsLoginingActivity.this, SettingActivity.class);
					intent.putExtra(SettingActivity.EXTRA_PREV_ACTIVITY, SettingActivity.STARTED_FROM_LOGIN);
					startActivity(intent);
					IsLoginingActivity.this.finish();
				}
			}
		});
		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		String userId = getIntent().getStringExtra("com.galnero.car.Owner-Id");
		String pwd = getIntent().getStringExtra("com.galnero.car.Login-Param");
		String params = "ownersid=" + encodeParam(userId) + "&password=" + encodeParam(pwd);
		sendRequest(LoginActivity.LOGIN_URL, params);
	}
	
	/* 表单参数需要URL编码 */
	private static String encodeParam(String value) {
		try {
			// A missing extra becomes the text null through String.valueOf, and UTF-8 is always
			// supported, so the fallback is not expected to run. Example: a b&c encodes to
			// a+b%26c.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Back, search and home are consumed so the user cannot leave while logging in; the
		// settings button is the way to cancel.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_HOME:
			ret = true;
			break;
		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}
		return ret;
	}

	@Override
	public void sendRequest(String url, String params) {
		httpThread = new HttpThread(url, params, this);
		httpThread.start();
	}

	@Override
	public int parseResponse(InputStream is) {
		/* 解析返回结果 */
		int status = HttpThread.STATUS_OTHER;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try
		{
			DocumentBuilder dombuilder = factory.newDocumentBuilder();
			byte[] buffer = new byte[HttpThread.BUFFER_SIZE];
			// The whole body is read and parsed. An empty body (-1, end of stream at once) leaves
			// STATUS_OTHER.
			int recvLen = is.read(buffer);
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			// The loop starts from the first read's count and keeps appending until read returns
			// -1, while recvLen keeps only that first count.
			for (int n = recvLen; n > 0; n = is.read(buffer)) {
				received.write(buffer, 0, n);
			}
			if(recvLen == 0) {
				/* 无数据返回 */
				status = HttpThread.STATUS_NO_DATA;
			} else if(recvLen > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(received.toByteArray());
				Document dom = dombuilder.parse(bais);
				// Only the text of the first STATUS element is used; for example,
				// <STATUS>3</STATUS> yields 3, which handleStatus maps to FAILED_PARAMS. A missing
				// or empty element counts as no data.
				NodeList statusList = dom.getElementsByTagName(HttpThread.ELEMENT_STATUS);
				if(statusList.getLength() > 0) {
					Node statusNode = statusList.item(0).getFirstChild();
					if(statusNode != null) {
						String statusStr = statusNode.getNodeValue();
						System.out.println("status="+ statusStr);
						status = Integer.valueOf(statusStr);
					} else {
						status = HttpThread.STATUS_NO_DATA;
					}
				} else {
					status = HttpThread.STATUS_NO_DATA;
				}
			}
		} catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public void handleStatus(int status) {
		// Server codes 0 to 3 and HttpThread's negative codes share one switch; any other value,
		// such as 7, falls through to FAILED_OTHER.
		switch(status) {
		case STATUS_LOGIN_SUCCESS:
			/* 登录成功 */
			loginSuccess = true;
			break;
		case STATUS_NO_CONTRACT:
		case STATUS_NO_REGISTER:
		case STATUS_PASSWORD_ERROR:
		case HttpThread.STATUS_PARAM_EXCEP:
		case HttpThread.STATUS_NO_DATA:
			/* 登录失败，该ID不存在或者密码错误 */
			loginSuccess = false;
			failedReason = FAILED_PARAMS;
			break;
		case HttpThread.STATUS_TIMEOUT:
		case HttpThread.STATUS_SERVER_EXCEP:
		case HttpThread.STATUS_NET_UNAVAILABLE:
			/* 登录失败，网络连接错误 */
			loginSuccess = false;
			failedReason = FAILED_CONNECTION;
			break;
		case HttpThread.STATUS_OTHER:
		default:
			/* 登录失败，未知原因 */
			loginSuccess = false;
			failedReason = FAILED_OTHER;
			break;
		}
		
		// handleStatus runs on httpThread itself, so this sees the settings button's interrupt and
		// keeps FAILED_INTERRUPT even if a response arrived.
		if(httpThread.isInterrupted()) {
			loginSuccess = false;
			failedReason = FAILED_INTERRUPT;
		}
		
		handleLoginResult();
	}
	
	private void handleLoginResult() {
		Intent startedIntent = getIntent();
		Message msg = new Message();
		SharedPreferences sp = getSharedPreferences("CarFinder", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		
		if(loginSuccess) {
			/* 登录成功 */
			String userId = startedIntent.getStringExtra("com.galnero.car.Owner-Id");
			// Only the success path keeps the id; on failure it is overwritten with an empty
			// string below.
			edit.putString("com.galnero.car.Owner-Id", userId);
			msg.what = LoginActivity.MSG_LOGIN_SUCCESS; // 登录成功消息
			msg.obj = userId;
		} else {
			/* 登录失败 */
			edit.putString("com.galnero.car.Owner-Id", "");
			msg.what = LoginActivity.MSG_LOGIN_FAILED; // 登录失败消息
			msg.arg1 = failedReason;
		}
		edit.putBoolean(LOGIN_RESULT, loginSuccess);
		// commit writes synchronously, so the stored result is in place before LoginActivity is
		// told about it.
		edit.commit();
		// On success the message carries the id in obj; on failure it carries a FAILED_ code in
		// arg1.
		LoginActivity.mainHandler.sendMessage(msg);
		finish();
	}
}
