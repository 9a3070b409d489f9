/*
 * Checks how the sign-in flow turns server replies into outcomes. parse feeds a reply body
 * straight to IsLoginingActivity.parseResponse. The handler test starts the member server,
 * replaces the static LoginActivity.mainHandler with one that records messages instead of
 * delivering them, and calls handleStatus directly. tearDown restores the handler because the
 * field is static and outlives each test. The last test runs an HttpThread against a port with
 * nothing listening.
 */
package com.galnero.car;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
	/**
	 * Captured when the test instance is built so that tearDown can restore it.
	 */
	private final Handler mLoginHandler = LoginActivity.mainHandler;

	@After
	public void tearDown() {
		LoginActivity.mainHandler = mLoginHandler;
	}

	private static int parse(String body) {
		return new IsLoginingActivity().parseResponse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void repliesAreReadForTheirStatus() {
		// The STATUS element's number is returned. A reply with no STATUS, or an empty one, gives
		// STATUS_NO_DATA, and an empty body gives STATUS_OTHER.
		assertEquals(3, parse("<?xml version=\"1.0\"?><RESULT><STATUS>3</STATUS></RESULT>"));
		assertEquals(HttpThread.STATUS_NO_DATA, parse("<RESULT><LAT>1</LAT></RESULT>"));
		assertEquals(HttpThread.STATUS_NO_DATA, parse("<RESULT><STATUS/></RESULT>"));
		assertEquals(HttpThread.STATUS_OTHER, parse(""));
		// a reply longer than one read of the buffer
		assertEquals(0, parse("<RESULT><NAME>" + "x".repeat(HttpThread.BUFFER_SIZE) + "</NAME><STATUS>0</STATUS></RESULT>"));
	}

	@Test
	public void statusesMapToTheFailureReasons() throws Exception {
		MemberServerHolder.start();
		List<Message> sent = new CopyOnWriteArrayList<>();
		// Every Handler send path ends in sendMessageAtTime, so overriding it catches them all.
		// Message.obtain keeps a copy that is separate from the sender's message.
		LoginActivity.mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				sent.add(Message.obtain(msg));
				return true;
			}
		};
		Intent intent = new Intent(AppDriver.app(), IsLoginingActivity.class)
				.putExtra(LoginActivity.EXTRA_OWNER_ID, "10001").putExtra(LoginActivity.EXTRA_PWD, "secret");
		IsLoginingActivity logining = Robolectric.buildActivity(IsLoginingActivity.class, intent).create().get();
		// Creating the activity sends the sign-in request on its own; account 10001 must yield a
		// success message.
		new AppDriver().waitFor(() -> sent.size() == 1);
		assertEquals(LoginActivity.MSG_LOGIN_SUCCESS, sent.get(0).what);

		// Each pair is {status, expected failure reason in arg1}. Account statuses, bad parameters
		// and no data give FAILED_PARAMS, and network errors give FAILED_CONNECTION. Any other
		// value, including the unknown 99, gives FAILED_OTHER.
		int[][] cases = {
			{ IsLoginingActivity.STATUS_NO_CONTRACT, IsLoginingActivity.FAILED_PARAMS },
			{ IsLoginingActivity.STATUS_NO_REGISTER, IsLoginingActivity.FAILED_PARAMS },
			{ IsLoginingActivity.STATUS_PASSWORD_ERROR, IsLoginingActivity.FAILED_PARAMS },
			{ HttpThread.STATUS_PARAM_EXCEP, IsLoginingActivity.FAILED_PARAMS },
			{ HttpThread.STATUS_NO_DATA, IsLoginingActivity.FAILED_PARAMS },
			{ HttpThread.STATUS_TIMEOUT, IsLoginingActivity.FAILED_CONNECTION },
			{ HttpThread.STATUS_SERVER_EXCEP, IsLoginingActivity.FAILED_CONNECTION },
			{ HttpThread.STATUS_NET_UNAVAILABLE, IsLoginingActivity.FAILED_CONNECTION },
			{ HttpThread.STATUS_OTHER, IsLoginingActivity.FAILED_OTHER },
			{ 99, IsLoginingActivity.FAILED_OTHER },
		};
		for (int[] c : cases) {
			sent.clear();
			logining.handleStatus(c[0]);
			assertEquals("status " + c[0], LoginActivity.MSG_LOGIN_FAILED, sent.get(0).what);
			assertEquals("status " + c[0], c[1], sent.get(0).arg1);
		}
	}

	@Test
	public void anUnreachableServerIsAConnectionFailure() throws Exception {
		int port;
		// Binding to port 0 picks a free port. Closing the socket leaves nothing listening there,
		// so the connection is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		// A one-element array lets the anonymous handler write the status back to the test.
		int[] status = new int[1];
		HttpThread thread = new HttpThread("https://127.0.0.1:" + port + "/", "a=b", new HttpsHandler() {
			public void sendRequest(String url, String params) {
			}

			public int parseResponse(java.io.InputStream is) {
				return 0;
			}

			public void handleStatus(int s) {
				status[0] = s;
			}
		});
		thread.start();
		// join ensures handleStatus has run before the check; a refused connection must map to
		// STATUS_NET_UNAVAILABLE.
		thread.join();
		assertEquals(HttpThread.STATUS_NET_UNAVAILABLE, status[0]);
	}
}
