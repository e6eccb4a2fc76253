package org.sytsip.sytsua;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the SIP library's entry (org.sytsip.sytsua.sytsua), which no registry serves; the
 * real one is a JNI front of libsytua.so. This one has no SIP stack and sends no packet. It keeps
 * the state a stack would keep and answers through the SytsuaAppCallback, from its own thread, as
 * the calls arrive:
 * <ul>
 * <li>sytUaStart needs the stand-in libsytua.so (stubs/native/sytua.c) loaded, as the real one
 * needs its library, and a server;</li>
 * <li>sytUaAddAccount answers registration state 200 (401 without account or password);</li>
 * <li>sytUaMakeCall, once registered, answers ringing after RING_MILLIS and connected after
 * ANSWER_MILLIS more; it returns 100 (no service) when not registered, 101 when a call is already
 * up or the number is empty;</li>
 * <li>sytUaHangUpCall ends the call: hang-up 200 if it was connected, 487 if not yet.</li>
 * </ul>
 */
public class sytsua {

	private static final String TAG = "sytsua";

	/** delay of the ringing state after a call is made */
	public static final long RING_MILLIS = 100;
	/** delay of the connected state after ringing */
	public static final long ANSWER_MILLIS = 200;

	private static final ScheduledExecutorService stack = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "sytsua");
					t.setDaemon(true);
					return t;
				}
			});

	private static SytsuaAppCallback callback;
	private static boolean started;
	private static boolean registered;
	/** 0 while no call is up; each call gets its own number so late events of an ended call drop */
	private static int callId;
	private static int lastCallId;
	private static boolean connected;
	private static int rxLevel = 1;

	/** answered by libsytua.so; throws UnsatisfiedLinkError while the library is not loaded */
	private static native int sytUaLibVersion();

	public static synchronized int sytUaStart(String devName, String imei, String realm, String server,
			int port, int transtype) {
		try {
			sytUaLibVersion();
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "sytUaStart: libsytua is not loaded");
			return -1;
		}
		if (server == null || server.length() == 0)
			return -2;
		if (callId != 0)
			endCall(503, "stack restarted");
		started = true;
		registered = false;
		Log.d(TAG, "sytUaStart server=" + server + ":" + port + " realm=" + realm);
		return 0;
	}

	public static synchronized void setCallbackObject(SytsuaAppCallback cb) {
		callback = cb;
	}

	public static int sytUaSetLogInfo(int level, String path) {
		Log.d(TAG, "sytUaSetLogInfo level=" + level + " path=" + path);
		return 0;
	}

	public static synchronized int sytUaAddAccount(String account, String pwd, final int expire) {
		if (!started)
			return -1;
		final boolean ok = account != null && account.length() > 0 && pwd != null && pwd.length() > 0;
		registered = ok;
		stack.execute(new Runnable() {
			@Override
			public void run() {
				SytsuaAppCallback cb = callback();
				if (cb != null)
					cb.onSytUaRevRegStateCb(ok ? 200 : 401, ok ? expire : 0);
			}
		});
		return 0;
	}

	public static synchronized int sytUaMakeCall(String tonum) {
		if (!started || !registered)
			return 100;
		if (callId != 0 || tonum == null || tonum.length() == 0)
			return 101;
		final int id = ++lastCallId;
		callId = id;
		connected = false;
		stack.schedule(new Runnable() {
			@Override
			public void run() {
				SytsuaAppCallback cb = callbackFor(id, false);
				if (cb != null)
					cb.onSytUaCallRing();
			}
		}, RING_MILLIS, TimeUnit.MILLISECONDS);
		stack.schedule(new Runnable() {
			@Override
			public void run() {
				SytsuaAppCallback cb = callbackFor(id, true);
				if (cb != null)
					cb.onSytUaCallSucceess();
			}
		}, RING_MILLIS + ANSWER_MILLIS, TimeUnit.MILLISECONDS);
		return 0;
	}

	public static synchronized int sytUaHangUpCall() {
		if (callId == 0)
			return -1;
		endCall(connected ? 200 : 487, connected ? "" : "Request Terminated");
		return 0;
	}

	public static synchronized int sytUaDtmfCall(char digit, int type) {
		if (!connected || "0123456789*#".indexOf(digit) < 0)
			return -1;
		return 0;
	}

	public static synchronized int sytUaSetRx(int level) {
		rxLevel = level;
		return 0;
	}

	public static synchronized int sytUaGetRxLevel() {
		return rxLevel;
	}

	private static void endCall(final int code, final String error) {
		callId = 0;
		connected = false;
		stack.execute(new Runnable() {
			@Override
			public void run() {
				SytsuaAppCallback cb = callback();
				if (cb != null)
					cb.onSytUaCallHangUp(code, error);
			}
		});
	}

	private static synchronized SytsuaAppCallback callback() {
		return callback;
	}

	/** the callback for an event of call id, or null if that call has ended */
	private static synchronized SytsuaAppCallback callbackFor(int id, boolean connect) {
		if (callId != id)
			return null;
		if (connect)
			connected = true;
		return callback;
	}
}
