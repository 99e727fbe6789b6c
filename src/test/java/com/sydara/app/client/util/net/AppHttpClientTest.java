/*
 * Calls AppHttpClient.postData2 against a BackendServer on port 443 in the same JVM, started
 * before and stopped after each test. A reachable server must answer through onResult on the main
 * looper with code 0 and the decoded data. A stopped server must answer through onError with
 * another code and a non-empty message. post() blocks, idling the main looper, until either
 * callback has filled the fields.
 */
package com.sydara.app.client.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sydara.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppHttpClientTest {

	/**
	 * The fields are written by the callbacks; code stays null until one of them runs.
	 */
	private BackendServer server;
	private String data;
	private String msg;
	private Integer code;
	private Looper looper;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer(443);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void answerReachesOnResultOnTheMainLooper() throws Exception {
		post("home/getAllActivity.html", new JSONObject().put("usePage", 4));

		assertEquals(0, (int) code);
		assertSame(Looper.getMainLooper(), looper);
		// the server read usePage from the encrypted request: only the splash activity comes back
		JSONArray list = new JSONArray(data);
		assertEquals(1, list.length());
		assertEquals(4, list.getJSONObject(0).getInt("usePage"));
	}

	@Test
	public void unreachableServerReachesOnErrorWithAMessage() throws Exception {
		// The server is stopped before the call, so the request cannot connect.
		server.stop();
		post("home/getAllActivity.html", new JSONObject().put("usePage", 4));

		assertNotEquals(0, (int) code);
		assertNotEquals(100001, (int) code);
		assertFalse(msg.isEmpty());
	}

	private void post(String fName, JSONObject p) throws InterruptedException {
		new AppHttpClient().postData2(fName, p, new AppAjaxCallback.onResultListener() {
			@Override
			public void onResult(String d, String m, int errorCode) {
				data = d;
				msg = m;
				code = errorCode;
				looper = Looper.myLooper();
			}

			@Override
			public void onError(String m, int errorCode) {
				msg = m;
				code = errorCode;
				looper = Looper.myLooper();
			}
		});
		// Idles the main looper so that posted callbacks run, then sleeps 20 ms and checks again,
		// for up to 20 s.
		for (long end = System.currentTimeMillis() + 20000; code == null && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Fails here, not with a null unboxing in the caller, when neither callback ran in time.
		assertTrue("no answer", code != null);
	}
}
