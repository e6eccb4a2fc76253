/*
 * Loads the native SIP user-agent library and drives it through the sytsua bindings. start3 loads
 * the library if needed, then runs startStack on a new thread through SipStartTask; startStack
 * starts the stack from SipPrefs values, attaches one shared UAStateCallback, sets up native
 * logging and registers the account from UserPrefs. makeCall and hangUp publish a StatusCodeData
 * when the native call returns non-zero.
 */
package com.quabevia.mobile.app;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.mobile.data.StatusCodeData;
import com.quabevia.mobile.receiver.UAStateCallback;
import com.quabevia.mobile.util.DeviceInfoUtil;

import java.io.File;

import org.sytsip.sytsua.sytsua;

public class SipManager {
	private static final String logTag = "SipManager";
	public static boolean soLoaded = false; // so是否加载完成
	public static int status = 0;           // sip栈状态
	private static UAStateCallback callbackReceiver = null;

	// 加载so
	static boolean loadSo() {
		try {
			File libDir = AppConfigure.getAppContext().getDir(
					"libs", Context.MODE_PRIVATE);
			File libFile = new File(libDir, "libsytua.so");
			if (libFile.exists()) {
				// Files of 1024000 bytes or less are skipped and soLoaded stays false; for example
				// the zero-length file created below never loads.
				if (libFile.length() > 1024000L) {
					System.load(libFile.getAbsolutePath());
					soLoaded = true; // 加载成功
				}
			} else {
				// Creates an empty file, which fails the size check on later calls until it is
				// replaced by a larger one.
				libFile.createNewFile();
			}
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		NLog.d(logTag, "---------loadSo %s", soLoaded);
		return soLoaded;
	}

	// 启动sip
	public static void start3() {
		// Once soLoaded is true, loadSo is not called again; the stack then starts off the calling
		// thread.
		if (soLoaded || loadSo()) {
			new Thread(new SipStartTask()).start();
		}
	}

	// 启动sip协议栈
	static void startStack() {
		Context context = AppConfigure.getAppContext();
		String server = SipPrefs.getServer(context);
		// With no server nothing is started and addAccount is not reached.
		if (TextUtils.isEmpty(server)) {
			NLog.d(logTag, "sip stack fialed server is null");
			return; // 服务器没有
		}
		String devName = Build.MODEL;
		String imei = DeviceInfoUtil.getImei(context);
		String realm = SipPrefs.getRealm(context);
		int port = SipPrefs.getPort(context);
		int transtype = 0;
		NLog.d(logTag, "sytUaStart devName=%1$s; imei=%2$s; " +
						"server=%3$s; realm=%4$s; port=%5$s; transtype=%6$s",
				devName, imei, server, realm, port, transtype);
		int res = sytsua.sytUaStart(devName, imei, realm, server, port, transtype);
		if (res != 0) {
			NLog.d(logTag, "sip stack fialed status=%s", res);
		} else {
			NLog.d(logTag, "sytUaStart Created " + res);
			// Created once and reused, so starting the stack again attaches the same callback
			// object.
			if (callbackReceiver == null) {
				NLog.d(logTag, "create ua receiver");
				callbackReceiver = new UAStateCallback();
			}
			sytsua.setCallbackObject(callbackReceiver);
			NLog.d(logTag, "Attach is done to callback");
			//SetLog
			try {
				File saveDir = new File(Environment.getExternalStorageDirectory() + "/voipapp/log");
				if(!saveDir.exists()){ saveDir.mkdirs();}
				File logFile = new File(saveDir.getAbsolutePath() + "/logsip.txt");
				if(!logFile.exists()){ logFile.createNewFile(); }
				sytsua.sytUaSetLogInfo(SipPrefs.getLogLevel(context), logFile.getAbsolutePath());
				NLog.d(logTag, "Attach is done to setlog %s", SipPrefs.getLogLevel(context));
			} catch (Exception e) {
				e.printStackTrace();
				NLog.e(logTag, "Attach is fail to setlog");
			}
			SipManager.addAccount(context);
		}
	}
	
	public static void addAccount(Context context) {
		// Checks only that the library is loaded; the result of sytUaStart is not consulted here.
		if (soLoaded) {
			String account = UserPrefs.getUid(context);
			String pwd = UserPrefs.getPassword(context);
			int exiire = SipPrefs.getExpire(context);
			NLog.d(logTag, "sytUaAddAccount " +
					"account=%1$s; pwd=%2$s; exiire=%3$s",
					account, "******", exiire);
			int res = sytsua.sytUaAddAccount(account, pwd, exiire);
			NLog.d(logTag, "sytsua.sytUaAddAccount=%s", res);
		}
	}

	// 开始呼叫
	public static void makeCall(String tonum) {
		// Goes straight to the native method, so the library must already be loaded.
		int callRet = sytsua.sytUaMakeCall(tonum);
		NLog.d(logTag, "-----mackCall tonum=%1$s; result=%2$s",
				tonum, callRet); // 输出呼叫日志
		// Any non-zero return counts as failure: callRet -1 publishes value 205 with defaultCode
		// -1.
		if (callRet != 0) { // 呼叫未成功
			StatusCodeData data = new StatusCodeData();
			data.value = 205; // 设置拨号未成功通知码
			data.defaultCode = callRet; // 拨号返回码
			NotificationCenter.defaultCenter().publish(data);
		}
	}

	//挂断电话
	public static void hangUp() {
		int hangupRet = sytsua.sytUaHangUpCall(); // 挂断电话
		NLog.d(logTag, "-----hangUp result=%s", hangupRet);
		if (hangupRet != 0) {
			StatusCodeData data = new StatusCodeData();
			data.value = 203;
			data.defaultCode = hangupRet;
			NotificationCenter.defaultCenter().publish(data);
		}
	}

	public static void sendDtmf(char digit, int type) {
		// The result is only logged; unlike makeCall and hangUp, nothing is published on failure.
		int ret  = sytsua.sytUaDtmfCall(digit, type);
		NLog.d(logTag, "-----sipSendDtmf digit=%1$s; type=%2$s; result=%3$s",
				digit, type, ret);
	}

	//开启下载sip库
	public static void startDownload(String url) {
		NLog.d(logTag, "downloading url=%s", url);
		Context context = AppConfigure.getAppContext();
		// A URL equal to the stored library URL is ignored; a null url passes this check because
		// equals(null) is false, and is rejected next.
		if (SipPrefs.getSipLib(context).equals(url)) {
			return;
		}
		if (url == null || url.length() < 10) {
			return;
		}
		
		new Thread(new LibDownloader(url)).start();
	}
}
