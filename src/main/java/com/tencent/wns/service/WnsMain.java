package com.tencent.wns.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Process;

import com.tencent.base.Global;
import com.tencent.wns.data.Client;

import ralraro.biz.BizServant;
import ralraro.config.ConfigManager;
import ralraro.config.ConfigSection;
import ralraro.ipc.IRemoteCallback;
import ralraro.ipc.IWnsService;
import ralraro.log.Logger;
import ralraro.session.PushDispatcher;
import ralraro.stat.ConnectionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * WNS服务: the Service the host (WnsServiceHost) starts and binds. Its binder takes the client,
 * the settings and the requests, and hands them to ServantManager.
 */
public class WnsMain extends Service {

	private static final String TAG = "WnsMain";

	private final IWnsService.Stub binder = new ServiceBinder();
	/**
	 * Volatile: isReady is asked on binder threads. It is true from onCreate until onDestroy.
	 */
	private volatile boolean ready = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// In its own process the service has no Global yet; in the app's process it keeps the app's.
		if (Global.getContext() == null) {
			Global.init(getApplicationContext(), null);
		}
		ready = true;
		Logger.info(TAG, "created in process " + Process.myPid());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The host tells what to return ("onStartCommandReturn"); sticky when it does not. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from the system restarting a sticky service.
		return intent == null ? START_STICKY : intent.getIntExtra("onStartCommandReturn", START_STICKY);
	}

	@Override
	public void onDestroy() {
		ready = false;
		// peek, so a service that never served a host makes no empty manager whose save would
		// overwrite the kept servants.
		ServantManager manager = ServantManager.peek();
		if (manager != null) {
			manager.saveServants();
		}
		super.onDestroy();
	}

	private class ServiceBinder extends IWnsService.Stub {

		@Override
		public boolean isReady() {
			return ready;
		}

		/** The client must come first: the packet classes read its app id when they load. */
		@Override
		public int execute(Bundle data) {
			if (data == null) {
				// Integer.MIN_VALUE marks failure, since a pid is never negative.
				return Integer.MIN_VALUE;
			}
			// Set before getParcelable, so the bundle can resolve the Client class.
			data.setClassLoader(Client.class.getClassLoader());
			Client client = data.getParcelable("ipc.client.info");
			if (client == null) {
				Logger.warn(TAG, "no client info");
				return Integer.MIN_VALUE;
			}
			// The client is set before the connection manager and the servants start.
			ServiceContext.setClient(client);
			ConnectionManager.getInstance().init(client);
			Logger.info(TAG, "client " + client);
			// The notifier may be null; events then go nowhere until a bind brings one.
			ServantManager.getInstance().start((Messenger) data.getParcelable("ipc.client.notifier"));
			// The pid tells the host which process serves it.
			return Process.myPid();
		}

		/**
	 * Every property is a setting; "idle.timespan" is the app's background flag, and a new
	 * "wns.debug.ip" moves the session to that server.
	 */
		@Override
		public void setProperty(String key, String value) {
			if (key == null) {
				return;
			}
			Logger.info(TAG, "setProperty " + key + " = " + value);
			ConfigSection settings = ConfigManager.getInstance().getSettings();
			// The old value falls back to the system property, so setting the value it already has
			// is no change.
			String before = settings.getString(key, System.getProperty(key));
			// Stored before acting, so onServerChanged sees the new value.
			settings.put(key, value);
			// A null or unchanged address does not reopen the session.
			if ("wns.debug.ip".equals(key) && value != null && !value.equals(before)) {
				ServantManager.getInstance().onServerChanged();
			} else if ("idle.timespan".equals(key)) {
				// Anything but "true" in any case, null included, counts as the foreground.
				ServantManager.getInstance().setBackground(Boolean.parseBoolean(value));
			}
		}

		@Override
		public void sendWithCallback(int type, Bundle data, IRemoteCallback callback) {
			if (data != null) {
				data.setClassLoader(getClass().getClassLoader());
			}
			ServantManager.getInstance().dispatch(type, data, callback);
		}

		/** The session's status: the wid of each servant (keys) and its account state. */
		@Override
		public Object getAll() {
			Map<Long, String> status = new HashMap<Long, String>();
			for (BizServant s : ServantManager.getInstance().getServants()) {
				// Servants with the same account id collapse into one entry, the last one.
				status.put(s.getAccountId(), s.toString());
			}
			return status;
		}

		@Override
		public String getVersion() {
			ServantManager m = ServantManager.getInstance();
			return "wns/" + Process.myPid() + " session=" + (PushDispatcher.getInstance().isSessionOpen() ? "open" : "closed")
					+ " wid=" + m.getWid();
		}

		@Override
		public long getTimestamp() {
			// This is the newest servant's wid, not a time; it is 0 before login.
			return ServantManager.getInstance().getWid();
		}
	}
}
