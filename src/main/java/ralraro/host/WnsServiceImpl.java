package ralraro.host;

import android.content.Context;
import android.os.Bundle;

import com.tencent.base.Global;
import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.InternalWnsService;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.client.login.AuthManager;
import com.tencent.wns.client.login.WnsResult;
import com.tencent.wns.data.Client;

import ralraro.ipc.BundleArgs;
import ralraro.ipc.Callbacks;
import ralraro.ipc.IWnsService;

/**
 * The client as the app holds it (WnsClientFactory.getThirdPartyWnsService()): the host's
 * requests under the app's names, with the results handed to the app's callbacks on the thread
 * the service answers on. The sign-in helpers hold it too (InternalWnsService: reset signs the
 * account out, telling the server).
 */
public class WnsServiceImpl extends WnsServiceHost implements WnsService, InternalWnsService {

	private volatile boolean hostReady = false;

	/**
	 * The client's build is the app's version code. The push server to use in a test setting
	 * comes from the system property "wns.debug.ip" ("host:port"), which the host hands to the
	 * service through its "wns.debug.ip" hook.
	 */
	@Override
	public void initWnsWithAppInfo(int appId, String version, String channel, boolean debug) {
		// The build string is the app's version code, or "0" when the package lookup fails.
		Client client = new Client(appId, version, String.valueOf(versionCode()), channel);
		// Under the lock only the first call initializes the host; later calls just replace the
		// client.
		synchronized (this) {
			if (hostReady) {
				setClient(client);
			} else {
				initialize(client);
				hostReady = true;
			}
		}
		String debugServer = System.getProperty("wns.debug.ip");
		// A missing or empty property leaves the debug server as it is.
		if (debugServer != null && debugServer.length() > 0) {
			setDebugServer(debugServer);
		}
	}

	@Override
	public void startWnsService() {
		connect();
	}

	/** Told to the service now when it is bound, otherwise when it binds. */
	@Override
	public void setBackgroundMode(boolean isBackground) {
		// Stored even while unbound, so the mode can still be told once the service binds.
		background = isBackground;
		if (isConnected()) {
			setExtraParam("idle.timespan", String.valueOf(isBackground));
		}
	}

	@Override
	public int sendRequest(String cmd, int timeout, byte[] data, final IWnsCallback.WnsTransferCallback callback) {
		BundleArgs.TransferArgs args = new BundleArgs.TransferArgs();
		args.setCommand(cmd);
		args.setBusiData(data);
		args.setTimeout(timeout);
		// a user signed in through LoginClient: the request carries their token info
		String uid = AuthManager.getInstance().getSignedInUid();
		// With nobody signed in, the request goes without a uid or token.
		if (uid != null) {
			args.setUid(uid);
			args.setToken(AuthManager.getInstance().getQmfTokenInfo(uid));
		}
		return sendRequest(args, new Callbacks.BundleCallback() {
			@Override
			public boolean onSuccess(BundleArgs request, Bundle result) {
				// A null result bundle is read as an empty one, so the callback always gets a
				// result object.
				BundleArgs.TransferResultArgs r = new BundleArgs.TransferResultArgs(result == null ? new Bundle() : result);
				if (callback != null) {
					callback.onTransferFinished(r);
				}
				// A reply in parts keeps the request open until its last part.
				return !r.isHasNext();
			}

			@Override
			public void onError(BundleArgs request, int errorCode) {
				// An error result carries only the code and its standard message.
				BundleArgs.TransferResultArgs r = new BundleArgs.TransferResultArgs();
				r.setWnsCode(errorCode);
				r.setErrMsg(WnsError.getErrorMessage(errorCode));
				if (callback != null) {
					callback.onTransferFinished(r);
				}
			}
		});
	}

	@Override
	public void cancelRequest(int requestId) {
		finishRequest(requestId);
	}

	/** Turns the pushes of the account on or off; the server then knows the client's push token. */
	public void registerPush(boolean enable, final IWnsCallback.WnsRegPushCallback callback) {
		BundleArgs.PushEnableArgs args = new BundleArgs.PushEnableArgs();
		args.setPushEnable(enable);
		new ServiceRequest(IWnsService.REQ_PUSH_REGISTER, args, new ResultCallback<BundleArgs.RegPushResultArgs>() {
			@Override
			BundleArgs.RegPushResultArgs newResult() {
				return new BundleArgs.RegPushResultArgs();
			}

			@Override
			void deliver(BundleArgs.RegPushResultArgs result) {
				if (callback != null) {
					callback.onRegPushFinished(result);
				}
			}
		}).execute();
	}

	/** Binds the app's user id to the account, so the server can push to that user. */
	public void bind(String uid, final IWnsCallback.WnsBindCallback callback) {
		// Bind and unbind share the request type and the result type; only the bind flag differs.
		sendBind(uid, true, new ResultCallback<BundleArgs.BindResultArgs>() {
			@Override
			BundleArgs.BindResultArgs newResult() {
				return new BundleArgs.BindResultArgs();
			}

			@Override
			void deliver(BundleArgs.BindResultArgs result) {
				if (callback != null) {
					callback.onBindFinished(result);
				}
			}
		});
	}

	public void unbind(String uid, final IWnsCallback.WnsUnbindCallback callback) {
		sendBind(uid, false, new ResultCallback<BundleArgs.BindResultArgs>() {
			@Override
			BundleArgs.BindResultArgs newResult() {
				return new BundleArgs.BindResultArgs();
			}

			@Override
			void deliver(BundleArgs.BindResultArgs result) {
				if (callback != null) {
					callback.onUnbindFinished(result);
				}
			}
		});
	}

	private void sendBind(String uid, boolean bind, Callbacks.Callback cb) {
		BundleArgs.BindArgs args = new BundleArgs.BindArgs();
		args.setUid(uid);
		args.setBind(bind);
		new ServiceRequest(IWnsService.REQ_BIND, args, cb).execute();
	}

	/** Logs the account out (telling the server when asked); pending requests fail with 583. */
	public void logoff(boolean tellServer, final IWnsCallback.WnsLogoffCallback callback) {
		logout(new BundleArgs.AccountArgs(getWid(), null, tellServer, false), new Callbacks.PlainCallback() {
			@Override
			public void onResult(int wnsCode, String errMsg) {
				WnsResult.WnsBaseResult r = new WnsResult.WnsBaseResult();
				r.setWnsCode(wnsCode);
				r.setErrMsg(errMsg);
				if (callback != null) {
					callback.onLogoffFinished(r);
				}
			}
		});
	}

	@Override
	public void reset(IWnsCallback.WnsLogoffCallback callback) {
		// reset always tells the server, unlike logoff(false, ...).
		logoff(true, callback);
	}

	/**
	 * Any failure here, a missing context included, gives 0.
	 */
	private static int versionCode() {
		Context context = Global.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** A result of one type, or an error code in that type. */
	abstract static class ResultCallback<T extends BundleArgs.WnsResultBase> implements Callbacks.Callback {

		abstract T newResult();

		abstract void deliver(T result);

		@Override
		public boolean onSuccess(BundleArgs request, Bundle result) {
			T r = newResult();
			// Without a bundle, the result keeps the defaults from newResult.
			if (result != null) {
				r.mergeBundle(result);
			}
			deliver(r);
			// A typed result counts as complete, so the first success bundle finishes the request.
			return true;
		}

		@Override
		public void onError(BundleArgs request, int errorCode) {
			T r = newResult();
			r.setWnsCode(errorCode);
			r.setErrMsg(WnsError.getErrorMessage(errorCode));
			deliver(r);
		}
	}
}
