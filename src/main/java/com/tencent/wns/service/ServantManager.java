package com.tencent.wns.service;

import QMF_LOG.WnsCmdLogUploadReq;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.base.Global;
import com.tencent.wns.client.data.WnsError;

import ralraro.biz.BizServant;
import ralraro.config.ConfigManager;
import ralraro.heartbeat.HeartbeatManager;
import ralraro.host.ServiceEventListener;
import ralraro.ipc.BundleArgs;
import ralraro.ipc.IRemoteCallback;
import ralraro.ipc.IWnsService;
import ralraro.log.Logger;
import ralraro.push.LogUploadCallback;
import ralraro.push.LogUploadHandler;
import ralraro.push.PushDeliveryCallback;
import ralraro.push.PushHandler;
import ralraro.request.HeartBeatRequest;
import ralraro.session.PushDispatcher;
import ralraro.trace.TraceUploadTask;
import ralraro.trace.UploadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 业务管理: the service's side of the client. It keeps one BizServant per account (the newest is
 * the one requests without an account go to), saved in preferences across restarts; it hands
 * the host's requests to them, replies through the host's IRemoteCallback, takes the pushes and
 * log-upload requests the session receives, and tells the host of its events.
 */
public class ServantManager implements PushDeliveryCallback, LogUploadCallback, PushDispatcher.Listener {

	private static final String TAG = "ServantManager";
	private static final String PREFS = "wns_servants";
	private static final String KEY_SERVANTS = "servants";

	/** The account a new servant works for until its anonymous login gives it a wid. */
	public static final long ANONYMOUS_UIN = 999L;

	/**
	 * Volatile for the double-checked locking in getInstance; without it another thread could see
	 * a manager that is only half built.
	 */
	private static volatile ServantManager instance;

	/**
	 * Copy-on-write: the loops over servants walk a snapshot, so adding or removing meanwhile
	 * never throws, and REQ_RELEASE can remove inside its own loop.
	 */
	private final List<BizServant> servants = new CopyOnWriteArrayList<BizServant>();
	private volatile Messenger notifier;
	private volatile boolean started = false;
	/**
	 * The config version last sent to the host. It is null before the first notifyOptions.
	 */
	private volatile String optionsSent = null;

	public static ServantManager getInstance() {
		if (instance == null) {
			synchronized (ServantManager.class) {
				if (instance == null) {
					instance = new ServantManager();
				}
			}
		}
		return instance;
	}

	/** The manager if this process has one, without making it. */
	static ServantManager peek() {
		return instance;
	}

	protected ServantManager() {
		// Without these the session's pushes are neither delivered nor acknowledged.
		PushHandler.getInstance().setListener(this);
		LogUploadHandler.getInstance().setCallback(this);
	}

	/**
	 * Answers a request: the codes and message go into the result, which goes back to the host.
	 * A host that is gone is only logged.
	 */
	public static void replyResult(BundleArgs.WnsResultBase result, int wnsCode, int bizCode, String errMsg,
			IRemoteCallback callback) {
		result.setWnsCode(wnsCode);
		result.setBizCode(bizCode);
		result.setErrMsg(errMsg);
		Logger.info(TAG, "reply " + result);
		if (callback == null) {
			return;
		}
		try {
			callback.onResult(result.toBundle());
		} catch (RemoteException e) {
			Logger.warn(TAG, "reply failed, the host is gone", e);
		} catch (RuntimeException e) {
			Logger.warn(TAG, "reply failed", e);
		}
	}

	/**
	 * A host has bound and told who it is. The first time, the saved servants come back; there is
	 * always one afterwards (an anonymous one when none was saved), which logs in and opens the
	 * session on its own thread.
	 */
	public void start(Messenger clientNotifier) {
		// Every bind replaces the host's messenger, also after the first start.
		notifier = clientNotifier;
		// the session's events come here, even if another user of the session took them meanwhile
		PushDispatcher.getInstance().setEventHandler(this);
		// Same lock as current(), so two binds at once restore the saved list only once and cannot
		// both add an anonymous servant.
		synchronized (this) {
			if (!started) {
				started = true;
				SharedPreferences sp = prefs();
				// With no context or nothing saved, the text is "", which splits into one empty
				// line that is skipped.
				String saved = sp == null ? "" : sp.getString(KEY_SERVANTS, "");
				// One servant per line, as saveServants writes them; lines that recover turns into
				// null are dropped.
				for (String line : saved.split("\n")) {
					BizServant servant = line.length() == 0 ? null : BizServant.recover(this, line);
					if (servant != null) {
						servants.add(servant);
					}
				}
				Logger.info(TAG, "started with " + servants.size() + " saved servant(s)");
			}
			// Runs on every start, so at least one servant exists afterwards.
			current();
		}
		// Outside the lock, so the send to the host never runs while the manager is locked.
		notifyOptions();
	}

	/** The servant of this account; the newest when none works for it (made when there is none). */
	public BizServant servantFor(long uin) {
		BizServant s = find(uin);
		return s != null ? s : current();
	}

	/** The servant of this account, else the newest; null when there is none. */
	private BizServant find(long uin) {
		// A uin of 0 or below matches no account and yields the last servant. For [A 10001, B
		// 10002], find(10001) gives A, while find(0) and find(7) give B. An empty list gives null.
		BizServant newest = null;
		for (BizServant s : servants) {
			if (uin > 0 && s.getAccountId() == uin) {
				return s;
			}
			newest = s;
		}
		return newest;
	}

	/** The newest servant, made (anonymous) when there is none. */
	public synchronized BizServant current() {
		if (servants.isEmpty()) {
			servants.add(BizServant.create(this, ANONYMOUS_UIN, false));
		}
		// Insertion order, so the last one is the newest.
		return servants.get(servants.size() - 1);
	}

	public List<BizServant> getServants() {
		// A copy, so callers cannot change the manager's list.
		return new ArrayList<BizServant>(servants);
	}

	/** Runs one request of the host (types: IWnsService.REQ_*). */
	public void dispatch(int type, Bundle data, IRemoteCallback callback) {
		// A null bundle reads as an empty one, and each Args then reads its defaults.
		Bundle b = data == null ? new Bundle() : data;
		switch (type) {
		case IWnsService.REQ_TRANSFER: {
			BundleArgs.TransferArgs args = new BundleArgs.TransferArgs(b);
			servantFor(args.getAccountUin()).postTransfer(args, callback);
			break;
		}
		case IWnsService.REQ_PUSH_REGISTER:
			// Push registration and bind always go to the newest servant.
			current().sendPushEnable(new BundleArgs.PushEnableArgs(b).isPushEnable(), callback);
			break;
		case IWnsService.REQ_BIND: {
			BundleArgs.BindArgs args = new BundleArgs.BindArgs(b);
			current().sendBindMessage(args.getUid(), args.isBind(), callback);
			break;
		}
		case IWnsService.REQ_LOGOUT:
			logout(new BundleArgs.AccountArgs(b), callback);
			break;
		case IWnsService.REQ_REPORT_LOG:
			reportLog(new BundleArgs.ReportLogArgs(b), callback);
			break;
		case IWnsService.REQ_RELEASE: {
			BundleArgs.ReleaseArgs args = new BundleArgs.ReleaseArgs(b);
			// Every servant of that account is removed. The list is saved at once so a restart
			// does not bring them back. The reply is success even when none matched.
			for (BizServant s : servants) {
				if (s.getAccountId() == args.getUin()) {
					servants.remove(s);
				}
			}
			saveServants();
			replyResult(new BundleArgs.WnsResultBase(), 0, 0, "", callback);
			break;
		}
		default:
			Logger.warn(TAG, "unknown request type " + type);
			// Unknown types still get a reply, so the host's callback is not left waiting.
			replyResult(new BundleArgs.WnsResultBase(), 520, 0, WnsError.getErrorMessage(520), callback);
			break;
		}
	}

	/** The account's servant (the newest when no account is given) logs out (telling the server when asked) and is dropped. */
	private void logout(BundleArgs.AccountArgs args, IRemoteCallback callback) {
		// Read straight from the bundle. A missing uin gives 0, which means the newest servant.
		long uin = args.getBundle().getLong("uin");
		BizServant servant = find(uin);
		// find falls back to the newest servant, so this check keeps the logout of an unknown
		// account from logging out the newest one.
		if (servant != null && (uin <= 0 || servant.getAccountId() == uin)) {
			try {
				servant.logout(args.isTellServer());
			} catch (RuntimeException e) {
				Logger.error(TAG, "logout failed", e);
			}
			servants.remove(servant);
			saveServants();
		}
		// Always success, also when no servant matched.
		replyResult(new BundleArgs.WnsResultBase(), 0, 0, "", callback);
	}

	/** Uploads the logs of the time asked to the log server of the settings ("ReportLogServer"). */
	private void reportLog(BundleArgs.ReportLogArgs args, final IRemoteCallback callback) {
		String server = ConfigManager.getInstance().getReportLogServer();
		if (server == null) {
			replyResult(new BundleArgs.WnsResultBase(), 520, 0, "no log server", callback);
			return;
		}
		// With no account in the request, the newest servant's account is used; current() may make
		// an anonymous servant here.
		long uin = args.getAccountUin() > 0 ? args.getAccountUin() : current().getAccountId();
		TraceUploadTask.upload(uin, server, null, args.getStartTime(), args.getEndTime(), 0, "log", "", 0,
				args.getInfo(), System.currentTimeMillis(), args.getCategory(), new UploadCallback() {
					@Override
					public void onResult(boolean isSuccess) {
						// The reply is sent from the upload's callback, after this method has
						// returned.
						replyResult(new BundleArgs.WnsResultBase(), isSuccess ? 0 : 530, 0, "", callback);
					}
				});
	}

	/**
	 * The server to use changed (the host's "wns.debug.ip"): the session (open or opening at the
	 * old one) closes, and each servant logs in again, which opens the session at the new one.
	 */
	public void onServerChanged() {
		Logger.info(TAG, "server changed, reopening the session");
		// Closed before the logins, so they do not reuse the session at the old server.
		PushDispatcher.getInstance().closeSession();
		for (BizServant s : servants) {
			s.sendEmptyTask();
		}
	}

	/** The app went to the background (true) or came back: the servants tell the server. */
	public void setBackground(boolean background) {
		// The mode is set before the heartbeats go out.
		RuntimeState.setMode(background ? RuntimeState.Mode.Background : RuntimeState.Mode.Foreground);
		for (BizServant s : servants) {
			if (background) {
				s.sendBackgroundHeartbeat();
			} else {
				s.sendForegroundHeartbeat();
			}
		}
	}

	/** Keeps the servants (BizServant.toString, one a line) for the next start. */
	public void saveServants() {
		StringBuilder sb = new StringBuilder();
		for (BizServant s : servants) {
			// start splits on '\n', so a servant's toString must hold no newline.
			sb.append(s.toString()).append('\n');
		}
		SharedPreferences sp = prefs();
		if (sp != null) {
			// commit writes synchronously, so shutdown's save is on disk before the process is
			// killed.
			sp.edit().putString(KEY_SERVANTS, sb.toString()).commit();
		}
	}

	/**
	 * Before the process ends: the servants are kept, the timed heartbeats stop, the session
	 * closes, and the next host start begins anew.
	 */
	void shutdown() {
		// The servants are saved before the list is cleared below. The session closes before the
		// host is told to reset.
		saveServants();
		HeartbeatManager.getInstance().stop();
		PushDispatcher.getInstance().closeSession();
		notify(Message.obtain(null, ServiceEventListener.RESET));
		synchronized (this) {
			// Under the lock that start uses, so the next start restores from preferences again.
			servants.clear();
			started = false;
		}
	}

	/** The wid the newest servant works for (0 before its login). */
	public long getWid() {
		// Checked first so asking for the wid never makes an anonymous servant through current().
		if (servants.isEmpty()) {
			return 0;
		}
		long id = current().getAccountId();
		// The anonymous placeholder is reported as 0.
		return id == ANONYMOUS_UIN ? 0 : id;
	}

	@Override
	public boolean deliver(long pushId, ArrayList msgs) {
		// The push id picks the servant; an id no servant has goes to the newest.
		return servantFor(pushId).pushMessages(msgs);
	}

	@Override
	public boolean deliverLogUpload(long pushId, WnsCmdLogUploadReq req) {
		// The server named in the request wins; null or empty falls back to the configured log
		// server.
		String server = req.server == null || req.server.length() == 0 ? ConfigManager.getInstance().getReportLogServer() : req.server;
		Logger.info(TAG, "log upload asked by the server for " + pushId + " to " + server);
		if (server == null) {
			return false;
		}
		TraceUploadTask.upload(pushId, server, req.appKey, req.startTime, req.endTime, req.logLevel, req.reportType,
				req.sessionId, 0, req.extra, req.batchId, req.tag, null);
		// True once the upload is started; no callback follows.
		return true;
	}

	/** A heartbeat's result: a new config it brought goes on to the host. */
	@Override
	public void onResponse(long seq, int code, byte[] data, byte flags, HeartBeatRequest request) {
		// The host hears the options again only when the version differs from the one last sent.
		if (!ConfigManager.getInstance().getConfigText().equals(optionsSent)) {
			notifyOptions();
		}
	}

	@Override
	public void onError(int code) {
		Logger.warn(TAG, "session status request failed: " + code);
	}

	/**
	 * The session's events: its state goes to the host as a connection event (12), a waiting push
	 * is fetched by a heartbeat, anything else (a server error for the app) goes to the host.
	 */
	@Override
	public void onEvent(int event, String message, Object data) {
		if (event == PushDispatcher.EVENT_STATUS) {
			// Data that is not an Integer is sent as 0.
			notify(Message.obtain(null, 12, data instanceof Integer ? (Integer) data : 0, 0));
		} else if (event == PushDispatcher.EVENT_PUSH_NOTIFY) {
			current().sendCommand((byte) 0);
		} else {
			Message msg = Message.obtain(null, ServiceEventListener.NAMED_PAIR, event, 0);
			Bundle b = new Bundle();
			b.putString("key", message);
			// Data goes as its string form; null stays null.
			b.putString("value", data == null ? null : String.valueOf(data));
			msg.setData(b);
			notify(msg);
		}
	}

	/** Tells the host the options it keeps (its bind waits among them). */
	void notifyOptions() {
		// Recorded before sending, so onResponse does not send the same version again.
		optionsSent = ConfigManager.getInstance().getConfigText();
		Bundle data = new Bundle();
		for (Map.Entry<String, Object> e : ConfigManager.getInstance().getConfig().toMap().entrySet()) {
			// Every value is sent as a string, and the host must parse numbers back.
			data.putString(e.getKey(), String.valueOf(e.getValue()));
		}
		Message msg = Message.obtain(null, ServiceEventListener.OPTIONS);
		msg.setData(data);
		notify(msg);
	}

	/** Sends one event message to the host; a host that is gone is forgotten. */
	void notify(Message msg) {
		// Read once, so clearing it between the check and the send cannot give null.
		Messenger m = notifier;
		if (m == null) {
			return;
		}
		try {
			m.send(msg);
		} catch (RemoteException e) {
			// No events go out until a later start brings a new messenger.
			notifier = null;
		}
	}

	private SharedPreferences prefs() {
		Context context = Global.getContext();
		// Null before Global has a context; callers then skip reading or saving.
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
