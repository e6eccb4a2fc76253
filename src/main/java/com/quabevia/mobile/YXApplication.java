/*
 * Application entry point that keeps itself as a static singleton, brings up the WNS client, and
 * then starts location, analytics, configuration, phone-state interception, image loading, HTTP
 * and database observers. It registers itself for activity lifecycle callbacks and counts started
 * activities. WNS switches to background mode when the last one stops and back to foreground when
 * the first one starts, except around configuration changes. exitApp tears those modules down in
 * order and kills the process.
 */
package com.quabevia.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.activity.BaseActivity;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.AppDirectoryContext;
import com.quabevia.mobile.app.CallLogManager;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.app.LocatHelper;
import com.quabevia.mobile.app.SipManager;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.protocol.HttpURLManager;
import com.quabevia.mobile.receiver.AutoAnswerReceiver;
import com.quabevia.mobile.service.BaseService;
import com.quabevia.mobile.util.ContactPhotoDownloader;
import com.quabevia.mobile.util.CrashReporter;
import com.quabevia.mobile.util.LocationUtil;
import com.quabevia.mobile.util.NativeHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tencent.base.Global;
import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class YXApplication extends Application implements Application.ActivityLifecycleCallbacks {
	/**
	 * 单例
	 */
	public static YXApplication instance = null;

	private AutoAnswerReceiver autoAnswerReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// initWns must run before lifecycle callbacks are registered, because the start and stop
		// callbacks call wnsService, which stays null until initWns assigns it.
		initWns();
		// 前后台切换: onActivityStarted / onActivityStopped
		registerActivityLifecycleCallbacks(this);
		initModules();
	}

	private void initModules() {
		Context context = getApplicationContext();
		// 初始化定位
		LocationUtil.refreshLocation(context);
		// 初始化统计分析
		AnalyticsEvents.initAnalytics();
		// 初始化配置
		initAppConfigure(context);
		// 接通拦截
		registerPhoneStateReceiver();
		// 初始化配置的key
		initAppSettings(context);
		initImageLoader(context);
		// 初始化http请求
		HttpURLManager.getInstance().init();

		// 开启观察数据库
		CallLogManager.getInstance().registerObserver();
		ContactManager.getInstance().startObserving();
		// 启动定位
		LocatHelper.getInstance().startLoad();

		SipManager.start3();
		CrashReporter.sendCrashReports();
	}

	private void initAppConfigure(Context context) {
		AppConfigure.init(context, new AppDirectoryContext(context),
				new CrashHandler(this, context, context));
	}

	private void registerPhoneStateReceiver() {
		try {
			IntentFilter filter = new IntentFilter(
					TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			// Registered at the largest int priority; any failure is printed and swallowed,
			// leaving the receiver unregistered.
			filter.setPriority(Integer.MAX_VALUE);
			autoAnswerReceiver = new AutoAnswerReceiver();
			registerReceiver(autoAnswerReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAppSettings(Context context) {
		// The three values come from NativeHelper and are stored in SysPrefs as the HTTP URL,
		// signing key and password key, rewritten on every onCreate.
		SysPrefs.setHttpUrl(context, NativeHelper.getStr0());
		SysPrefs.setSignKey(context, NativeHelper.getStr1());
		SysPrefs.setPwdKey(context, NativeHelper.getStr2());
	}

	private void initImageLoader(Context context) {
		try {
			File cacheDir = AppConfigure.getDir("image");
			// The same image directory serves as both primary and reserve cache directory, and
			// cached file names are the MD5 of each image URI.
			UnlimitedDiscCache diskCache = new UnlimitedDiscCache(cacheDir,
					cacheDir, new Md5FileNameGenerator());
			ImageDownloader imageDownloader = new ContactPhotoDownloader(
					context, 20 * 1000, 30 * 1000);

			// The sizes are 200*1024*1024 = 209,715,200 bytes of disk and 2*1024*1024 = 2,097,152
			// bytes of memory, and the explicit UnlimitedDiscCache and LruMemoryCache instances
			// are the caches installed. LIFO loads the most recently requested image first, and
			// loader threads run at NORM_PRIORITY - 2 = 3.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.imageDownloader(imageDownloader)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheSize(200 * 1024 * 1024).diskCache(diskCache)
					.memoryCacheSizePercentage(20)
					.memoryCacheSize(2 * 1024 * 1024)
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();

			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出程序.
	 */
	public void exitApp() {
		BaseActivity.finishAll();
		BaseService.stopAll();
		CallLogManager.getInstance().unregisterObserver();
		ContactManager.getInstance().stopObserving();

		// 关闭来电拦截
		unregisterReceiver(autoAnswerReceiver);

		// Analytics are flushed before the kill, since killProcess ends the process at once and no
		// later callback would get the chance.
		MobclickAgent.onKillProcess(this);

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private WnsService wnsService;

	private void initWns() {
		Global.init(this, new WnsGlobalListener(this));
		wnsService = WnsClientFactory.getThirdPartyWnsService();
		// The service object is fetched in every process, but it is initialised with the app id
		// and version and started only in the main process.
		if (ProcessUtils.isMainProcess(this)) {

			String appVersion = AndroidUtil.getVersionName(this);
			wnsService.initWnsWithAppInfo(202150, appVersion, "acme", false);
			wnsService.startWnsService();
		}
	}

	/**
	 * Counts activities between onActivityStarted and onActivityStopped; changingConfigurations
	 * carries the stopping activity's configuration-change flag into the next start.
	 */
	private int startedActivityCount = 0;
	private boolean changingConfigurations = false;

	/**
	 * Only the 0-to-1 and 1-to-0 transitions touch WNS. On rotation, the stop drops the count from
	 * 1 to 0 with the flag true, so there is no background switch. The recreated activity's start
	 * raises it from 0 to 1 with the same flag, so there is no foreground switch, and
	 * onActivityStarted then clears the flag.
	 */
	private void onActivityCountChanged(boolean activityStart, boolean changingConfig) {
		if (activityStart) {
			int oldCount = startedActivityCount++;
			if (oldCount == 0 && !changingConfig) {
				setWnsForeground();
			}
		} else {
			startedActivityCount--;
			if (startedActivityCount == 0 && !changingConfig) {
				setWnsBackground();
			}
		}
	}

	private void setWnsForeground() {
		wnsService.setBackgroundMode(false);
	}

	private void setWnsBackground() {
		wnsService.setBackgroundMode(true);
	}

	@SuppressLint("NewApi")
	private boolean isActivityChangingConfigurations(Activity activity) {
		// API 11 and later report the change directly; older releases fall back to a nonzero
		// changing-configurations mask.
		if (Build.VERSION.SDK_INT >= 11) {
			return activity.isChangingConfigurations();
		} else {
			return activity.getChangingConfigurations() != 0;
		}
	}

	public void onActivityStarted(Activity activity) {
		onActivityCountChanged(true, changingConfigurations);
		changingConfigurations = false;
	}

	public void onActivityStopped(Activity activity) {
		changingConfigurations = isActivityChangingConfigurations(activity);
		onActivityCountChanged(false, changingConfigurations);
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	public void onActivityResumed(Activity activity) {}
	public void onActivityPaused(Activity activity) {}
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	public void onActivityDestroyed(Activity activity) {}

}
