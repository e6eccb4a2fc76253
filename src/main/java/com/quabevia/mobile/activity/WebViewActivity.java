/*
 * Activity showing one web page in a WebView with a title bar, an overflow menu (open in browser,
 * font size, copy link) and a font-size panel. The start URL and an optional title string resource
 * come from intent extras. recordHistory and popHistory keep a URL list beside the WebView's own
 * back stack, and onBackPressed uses both to choose between going back a page and leaving.
 */
package com.quabevia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.util.DeviceInfoUtil;

import java.util.LinkedList;

/**
 * 弹出WEBVIEW窗口
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	/**
	 * 加载布局
	 */
	View loadingView;

	/**
	 * 加载的URL
	 */
	String url;

	TextView titleView;
	private View moreMenu;
	private View fontSizePanel;

	/**
	 * 用户跳转过得历史地址
	 */
	private LinkedList<String> history = new LinkedList<String>();

	/**
	 * 页面可能存在非点击引起的跳转，这些地址不应该影响历史地址的维护
	 */
	private LinkedList<String> lastUrls = new LinkedList<String>();

	/**
	 * Time of the last new history entry, used to spot another new URL within 800 ms.
	 */
	private long lastLoadTime;

	WebViewClient webViewClient = new WebPageClient(this);

	WebChromeClient webChromeClient = new TitleWebChromeClient(this);

	DownloadListener downloadListener = new WebDownloadListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);

		initViews();

		initWebView();
	}

	/**
	 * The title extra is a string resource id; 0 or a missing extra gives an empty title.
	 */
	private void initViews() {
		titleView = (TextView) this.findViewById(R.id.tv_title);
		moreMenu = this.findViewById(R.id.ll_more);
		fontSizePanel = this.findViewById(R.id.ll_fontsize);
		loadingView = (LinearLayout) this.findViewById(R.id.ll_loading);
		webView = (WebView) this.findViewById(R.id.webView1);

		int title = getIntent().getIntExtra("title", 0);
		this.setupTitleBar(title == 0 ? "" : getString(title), R.drawable.ic_back,
				R.drawable.bt_key_more_n, this);

		int[] ids = { R.id.tv_openbr, R.id.tv_fontsize, R.id.tv_copyurl,
				R.id.tv_small, R.id.tv_normal, R.id.tv_large, R.id.tv_largest };

		for (int id : ids) {
			this.findViewById(id).setOnClickListener(this);
		}

		// Any value of "title_bar" other than "n", including a missing one, shows the title bar.
		if ("n".equals(getIntent().getStringExtra("title_bar"))) {
			this.findViewById(R.id.titl).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.titl).setVisibility(View.VISIBLE);
		}
	}

	private void initWebView() {
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.setDownloadListener(downloadListener);
		webView.setHorizontalScrollBarEnabled(true); // 水平滚动条

		// recordHistory reads the url field, so assigning it first makes the start page the first
		// history entry.
		url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
		recordHistory();

	}

	/**
	 * 记录历史地址
	 */
	final void recordHistory() {
		// Known URLs add nothing. A new URL is also put in lastUrls when getHitTestResult() is
		// null and it comes within 800 ms of the previous entry, e.g. 300 ms later.
		if (!history.contains(url)) {
			history.add(url);
			if (webView.getHitTestResult() == null
					&& System.currentTimeMillis() - lastLoadTime < 800
					&& !lastUrls.contains(url)) {
				lastUrls.add(url);
			}
			lastLoadTime = System.currentTimeMillis();
		}
	}

	/**
	 * 处理历史记录
	 */
	private String popHistory() {
		// Recurses past entries in lastUrls, so one call may remove several; an empty history
		// makes removeLast throw NoSuchElementException, which onBackPressed catches.
		String last = history.removeLast();
		if (lastUrls.contains(last))
			last = popHistory();

		return last;
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			try {
				// itemCount shows how many entries popHistory removed. With history [a, b, c] and
				// c in lastUrls, c and b are popped, leaving [a]; the else branch then removes a
				// and goes back once. A single removal leaves if history is empty, else goes back.
				int itemCount = history.size();
				popHistory();
				if (history.size() == itemCount - 1) {
					if (history.size() == 0) {
						super.onBackPressed();
					} else {
						webView.goBack();
					}
				} else {
					history.removeLast();
					webView.goBack();
				}
			} catch (Exception e) {
				// Any exception, an empty history included, falls back to the default back action.
				super.onBackPressed();
				e.printStackTrace();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_small:
			applyTextSize(WebSettings.TextSize.SMALLER);
			break;
		case R.id.tv_normal:
			applyTextSize(WebSettings.TextSize.NORMAL);
			break;
		case R.id.tv_large:
			applyTextSize(WebSettings.TextSize.LARGER);
			break;
		case R.id.tv_largest:
			applyTextSize(WebSettings.TextSize.LARGEST);
			break;
		// A failure such as no app handling ACTION_VIEW is printed, and the menu still closes.
		case R.id.tv_openbr:
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// This opens the page last loaded (WebPageClient keeps url current).
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideMoreMenu();
			break;
		case R.id.tv_fontsize:
			hideMoreMenu();
			fontSizePanel.setVisibility(View.VISIBLE);
			fontSizePanel.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.scale_show_rightup_leftdown));
			break;
		case R.id.tv_copyurl:
			try {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(url);
				this.showToastRes(R.string.copy_clipboard);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideMoreMenu();
			break;
		// hideMoreMenu returns false when the menu was already hidden, and only then is it shown,
		// so this icon toggles it.
		case R.id.iv_title_right:
			if (!hideMoreMenu())
				showMoreMenu();
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	private boolean isMoreMenuVisible() {
		return moreMenu.getVisibility() == View.VISIBLE;
	}

	private boolean hideMoreMenu() {
		if (isMoreMenuVisible()) {
			moreMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.scale_hidden_leftdown_rightup));
			moreMenu.setVisibility(View.GONE);
			return true;
		}

		return false;
	}

	private void showMoreMenu() {
		moreMenu.setVisibility(View.VISIBLE);
		moreMenu.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.scale_show_rightup_leftdown));
	}

	private void applyTextSize(WebSettings.TextSize size) {
		webView.getSettings().setTextSize(size);
		fontSizePanel.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.scale_hidden_leftdown_rightup));
		fontSizePanel.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each press closes the font panel, and the menu too unless the press is on the right
		// title icon, whose onClick toggles it; the event is dispatched either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (fontSizePanel.getVisibility() == View.VISIBLE) {
				fontSizePanel.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.scale_hidden_leftdown_rightup));
				fontSizePanel.setVisibility(View.GONE);
			}
			if (isMoreMenuVisible()) {
				if (!DeviceInfoUtil.isTouchInside(
						findViewById(R.id.iv_title_right), ev)) {
					hideMoreMenu();
				} else {
					return super.dispatchTouchEvent(ev);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
