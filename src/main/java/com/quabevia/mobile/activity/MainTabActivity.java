/*
 * Hosts the app's four bottom tabs (dial, contacts, find, account) in a FragmentTabHost and
 * switches between them when a tab view is clicked, a deeplink arrives or a PairData event is
 * published. onCreate builds the tabs, subscribes to FlagData and PairData, handles the launch
 * intent and, only when the network is up, sends config, ads, update and service-message requests.
 * The dial tab's icon follows FlagData events, and a second back press within 2.3 seconds moves
 * the task to the background. onResume sends the user to LoadingActivity once 30 minutes have
 * passed since OtherPrefs.lastUpdateTime.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.ADManager;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.data.FlagData;
import com.quabevia.mobile.data.PairData;
import com.quabevia.mobile.data.base.LegacyData;
import com.quabevia.mobile.protocol.AdsConfProtocol;
import com.quabevia.mobile.protocol.ConfProtocol;
import com.quabevia.mobile.protocol.ServiceMsgProtocol;
import com.quabevia.mobile.protocol.UpdateProtocol;
import com.quabevia.mobile.protocol.pojo.SkipPojo;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.google.gson.Gson;

public class MainTabActivity extends BaseActivity implements TabHost.OnTabChangeListener, Subscriber{
	
	FragmentTabHost tabHost; // 标签切换的容器
	
	View[] tabViews; // 四个TAB对应的View
	
	public static final int TAB_DIAL = 0;
	public static final int TAB_CONTACT = 1;
	public static final int TAB_FIND = 2;
	public static final int TAB_ACCOUNT = 3;
	
	static int dialTabId = R.id.tv_dial;
	
	View moreNewIcon;
	
	/**
	 * Mirrors the dial tab's show/hide state and picks which of its two icon drawables is used.
	 */
	boolean dialTabVisible = true;
	
	/**
	 * Only FlagData and PairData are subscribed, so every event is passed on to handleEvent.
	 */
	@Override
	public void onEvent(Object data) {
		handleEvent((LegacyData) data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		
		moreNewIcon = findViewById(R.id.iv_more_new);
		
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // tabFragments is a field initializer, so it is already set here although it is declared
        // further down; tab i gets tag "i" and an empty indicator view, because the visible
        // buttons are the separate tabViews.
        for (int i = 0; i < tabFragments.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i)).setIndicator(new View(this));
            tabHost.addTab(tabSpec, tabFragments[i], null);
        }
        tabHost.setOnTabChangedListener(this);
                
        // 每个TAB按钮单独设置点击监听
        tabViews = new View[tabFragments.length];
        tabViews[TAB_DIAL] = findViewById(R.id.tv_dial);
        tabViews[TAB_CONTACT] = findViewById(R.id.tv_contact);
        tabViews[TAB_FIND] = findViewById(R.id.tv_find);
        tabViews[TAB_ACCOUNT] = findViewById(R.id.tv_account);
        
        tabHost.setCurrentTab(TAB_DIAL);
        dialTabId = R.id.tv_dial; // 重新创建时也从拨号页开始
               
        // Only the dial view starts selected, matching setCurrentTab(TAB_DIAL).
        for (View tabView : tabViews) {
	        tabView.setOnClickListener(tabClickListener);
	        tabView.setSelected(tabView.getId() == R.id.tv_dial);
        }
        
        NotificationCenter.defaultCenter().subscriber(FlagData.class, this);
        NotificationCenter.defaultCenter().subscriber(PairData.class, this);
        
        // handle intent
        onNewIntent(this.getIntent());
        
        
        if (DeviceInfoUtil.isNetworkAvailable()) {
	        // Config is fetched only for a user with credentials, while the ads, update and
	        // service-message requests need only the network.
	        if (UserPrefs.hasCredentials(this)) {
	        	ConfProtocol conf = new ConfProtocol(UserPrefs.getUid(this), null);
	        	conf.send();
	        }
	        
	        // 获取广告配置
	        AdsConfProtocol adsConf = new AdsConfProtocol(null);
	        adsConf.send();
	        
	        checkForUpdate();	        
	        
	        fetchServiceMessages();
        }
        
        // Runs whether or not the network is available.
        ADManager.getInstance().startPush();
	}
		
	void setDialTabVisible(final boolean visible) {
		dialTabVisible = visible;
		// Index 0 is TAB_DIAL.
		TextView tv = (TextView) tabViews[0];
		if (dialTabVisible) {
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_show, 0, 0);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_gone, 0, 0);
		}
		
		// 发布事件，通知显示或隐藏状态
		FlagData flagData = new FlagData();
		flagData.flag = dialTabVisible;
		// Publishes the new state so FlagData subscribers can follow it.
		NotificationCenter.defaultCenter().publish(flagData);
	}
	
	
	/**
	 * 处理Deeplink跳转：切换TAB或打开内部Activity
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}
		String scheme = intent.getScheme();
		if (!"deyxmobile".equals(scheme)) {
			// 非内部scheme，不处理
			return;
		}
				
		String data = intent.getDataString();
		if (data != null) {
			String action = data.substring(data.indexOf("data/") + 5);
			if (action.startsWith("skip")) { // 处理跳转
				try {
				// 传递的跳转消息示例为：skip?classname=DialFragment
					String persist = action.substring(action.indexOf("skip?") + 5);
					String json = "{" + persist.replaceAll("&", ",") + "}";
					SkipPojo skip = new Gson().fromJson(json, SkipPojo.class);
					if (!TextUtils.isEmpty(skip.classname)) {
						// The four tab fragment names switch tabs by clicking the tab view; any
						// other name is loaded as an Activity class from this package's activity
						// subpackage.
						if (skip.classname.equals(DialFragment.class.getSimpleName())) {
							tabViews[TAB_DIAL].performClick();
						} else if (skip.classname.equals(ContactFragment.class.getSimpleName())) {
							tabViews[TAB_CONTACT].performClick();
						} else if (skip.classname.equals(FindFragment.class.getSimpleName())) {
							tabViews[TAB_FIND].performClick();
						} else if (skip.classname.equals(AccountFragment.class.getSimpleName())) {
							tabViews[TAB_ACCOUNT].performClick();
						} else {
							Class<?> clazz = Class.forName(getPackageName() + ".activity." + skip.classname);
							startActivityWithAnim(clazz);
							// 统计
							if ("FlowActivity".equals(skip.classname)) {
								AnalyticsEvents.onEvent("flow1");
							}
						}
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private Class<?>[] tabFragments = new Class<?>[] {
			DialFragment.class, ContactFragment.class, FindFragment.class, AccountFragment.class
	};
	
	private View.OnClickListener tabClickListener = new MainTabClickListener(this);
	
	
	/*
	 * 双击检测
	 */
	long lastBackPressTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press within 2300 ms of the previous one sends the task to the background instead
			// of finishing; otherwise the tip is shown and the time is recorded. For example,
			// presses at 10000 and 11500 ms are 1500 ms apart, so the second one backgrounds the
			// app.
			if (event.getEventTime() - lastBackPressTime < 2300) {
				moveTaskToBack(true);
			} else {			
				Toast.makeText(this, getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
				lastBackPressTime = event.getEventTime();
			}
			// Every back press is consumed, so the default back handling never finishes this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		NotificationCenter.defaultCenter().unsubscribe(FlagData.class, this);
		NotificationCenter.defaultCenter().unsubscribe(PairData.class, this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The "new" badge shows when there is a new notice or dial test parameters exist.
		moreNewIcon.setVisibility(OtherPrefs.isNoticeNew(this) || OtherPrefs.hasDialTestParams() ? View.VISIBLE : View.GONE);
		
		// 距上次更新超过半小时则重新进入加载页
		if (System.currentTimeMillis() - OtherPrefs.lastUpdateTime > 1000 * 60 * 30) {
			startActivity(new Intent(this, LoadingActivity.class));
		}
	}

	@Override
	public void onTabChanged(String tabId) {
	}
	
	/** 
	 * 拉取服务消息数据
	 */
	private void fetchServiceMessages() {
		ServiceMsgProtocol protocol = new ServiceMsgProtocol(UserPrefs.getUid(this), OtherPrefs.getServerMsgLastTime(this), new MainTabServiceMsgCallback(this));
		protocol.send();
	}
	
	/** 
	 * 检查APP升级
	 */
	private void checkForUpdate() {
		UpdateProtocol protocol = new UpdateProtocol(UserPrefs.getUid(this), new MainTabUpdateCallback(this));
		protocol.send();
	}

	
	/**
	 * handle notification
	 */
	public void handleEvent(LegacyData data) {		
		// FlagData repeats the icon logic of setDialTabVisible but does not publish again.
		if (data instanceof FlagData) {
			dialTabVisible = ((FlagData)data).flag;
			
			TextView tv = (TextView) tabViews[0];
			if (dialTabVisible) {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_show, 0, 0);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_gone, 0, 0);
			}
		} else if (data instanceof PairData) {
			int tabId = ((PairData)data).second;
			// The PairData second field is a tab index from 0 to 3; any other value is ignored.
			switch (tabId) {
			case TAB_DIAL:
				tabViews[TAB_DIAL].performClick();
				break;
			case TAB_CONTACT:
				tabViews[TAB_CONTACT].performClick();
				break;
			case TAB_FIND:
				tabViews[TAB_FIND].performClick();
				break;
			case TAB_ACCOUNT:
				tabViews[TAB_ACCOUNT].performClick();
				break;
			}
		}
	}
}
