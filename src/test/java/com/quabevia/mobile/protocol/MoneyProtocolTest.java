/*
 * Runs MoneyProtocol against an in-process HTTP server on a free loopback port. The server records
 * every request path and, for /money, the decoded form fields and the sign header, then answers
 * with a fixed balance reply. setUp points the app's base URL and sign key at it. Each test sends
 * one request, and waitForResult idles the main looper until the Callback has recorded something.
 * The tests cover a signed success, a 500 that is retried, and no network, each checking that the
 * outcome arrives on the main thread.
 */
package com.quabevia.mobile.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.AppDirectoryContext;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.protocol.pojo.MoneyPojo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A protocol request of the app through BasePostEntityProvider to a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class MoneyProtocolTest {
	private static final String SIGN_KEY = "test-sign-key";

	private HttpServer server;
	private final List<String> paths = new CopyOnWriteArrayList<String>();
	private final List<Map<String, String>> forms = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<String> signs = new CopyOnWriteArrayList<String>();
	/**
	 * Volatile because the server's handler thread reads it; a test sets it to 500 before sending.
	 */
	private volatile int moneyStatus = 200;
	private final List<Object> results = new CopyOnWriteArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back in setUp to build the base
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path lands in this handler; anything other than /money, such as the /app_test
		// probe, gets an empty 200.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			paths.add(path);
			int status = 200;
			byte[] reply = new byte[0];
			if (path.equals("/money")) {
				Map<String, String> form = new TreeMap<String, String>();
				// The body holds urlencoded pairs. Splitting on the first '=' only keeps values
				// that contain '=' whole, and the TreeMap keeps the keys sorted for the sign
				// check.
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					String[] kv = pair.split("=", 2);
					form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
				forms.add(form);
				signs.add(exchange.getRequestHeaders().getFirst("sign"));
				status = moneyStatus;
				// The same reply body goes out with a 500 status too, so a failure comes from the
				// status alone.
				reply = "{\"code\":0,\"uid\":\"u1\",\"balance\":\"12.50\",\"left_day\":30}".getBytes(StandardCharsets.UTF_8);
			}
			// A length of -1 tells HttpServer there is no body, while 0 would mean a chunked one.
			exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();

		Context context = RuntimeEnvironment.getApplication();
		AppConfigure.init(context, new AppDirectoryContext(context), null);
		SysPrefs.setHttpUrl(context, "http://127.0.0.1:" + server.getAddress().getPort());
		SysPrefs.setSignKey(context, SIGN_KEY);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void moneyRequestIsSignedAndItsReplyReachesTheCallbackOnTheMainThread() throws Exception {
		new MoneyProtocol("u1", "secret", new Callback()).send();
		waitForResult();

		assertEquals(List.of("/money"), paths);
		Map<String, String> form = forms.get(0);
		assertEquals("u1", form.get("uid"));
		assertEquals(md5("secret"), form.get("pwd"));
		assertEquals("yx1", form.get("bid"));
		assertEquals("Android", form.get("cp"));
		// sign = md5 of the fields as "k=v", sorted, joined, then the sign key
		StringBuilder signString = new StringBuilder();
		// With the TreeMap's sorted keys this yields text such as bid=yx1cp=Android…, with no
		// separator between pairs; the sign key is appended before hashing.
		for (Map.Entry<String, String> e : form.entrySet()) {
			signString.append(e.getKey()).append('=').append(e.getValue());
		}
		assertEquals(md5(signString + SIGN_KEY), signs.get(0));

		MoneyPojo pojo = (MoneyPojo) results.get(0);
		assertEquals("12.50", pojo.balance);
		assertEquals(30, pojo.left_day);
		// Index 1 is the thread marker that Callback adds right after the result.
		assertEquals("main", results.get(1));
	}

	@Test
	public void serverErrorIsRetriedWhileSupportReconnectSaysSoThenReachesOnFailed() throws Exception {
		moneyStatus = 500;
		new MoneyProtocol("u1", "secret", new Callback()).send();
		waitForResult();

		// the base URL still answers app_test, so supportReconnect allows two more tries
		assertEquals(List.of("/money", "/app_test", "/money", "/app_test", "/money"), paths);
		// onFailed receives the HTTP status 500 as its code.
		assertEquals(List.of(500, "main"), results);
	}

	@Test
	public void noNetworkReachesOnFailedWithoutARequest() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the protocol fails before opening a connection, so the server
		// sees no path at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		new MoneyProtocol("u1", "secret", new Callback()).send();
		waitForResult();

		assertTrue(paths.isEmpty());
		assertEquals(List.of(IProviderCallback.ERROR_NO_NETWORK, "main"), results);
	}

	private void waitForResult() throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds, and it returns as soon as anything is
		// recorded.
		for (int i = 0; i < 1000 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			// %02x on a byte gives two hex digits even for negative bytes, so each digest becomes
			// 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Records the result (or the failure code) and the thread it came on. */
	private class Callback implements IProviderCallback<MoneyPojo> {
		private void done(Object result) {
			// Checked inside the callback, because the looper it runs on is what the tests assert.
			boolean main = Looper.myLooper() == Looper.getMainLooper();
			results.add(result);
			// done is the only place that adds to results, and it adds a pair: result, then
			// thread. So results.get(1) is always the thread of the first callback.
			results.add(main ? "main" : Thread.currentThread().getName());
		}

		@Override
		public void onSuccess(MoneyPojo result) {
			done(result);
		}

		@Override
		public void onFailed(int code, String msg, Object obj) {
			done(code);
		}

		@Override
		public void onCancel() {
			done("cancel");
		}
	}
}
