package com.adchina.android.ads.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the AdChina ad SDK's banner (com.adchina.android.ads.api.AdView), which no registry
 * serves. It fetches nothing: start shows a placeholder and reports it received; a tap on it is a
 * click; stop removes it.
 */
public class AdView extends FrameLayout {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String adSpaceId;
	private AdBannerListener listener;
	private boolean stopped;

	public AdView(Activity activity, String adSpaceId, boolean fullWidth, boolean showCloseBtn) {
		super(activity);
		this.adSpaceId = adSpaceId;
	}

	public void setAdBannerListener(AdBannerListener l) {
		listener = l;
	}

	public void start() {
		stopped = false;
		removeAllViews();
		TextView placeholder = new TextView(getContext());
		placeholder.setText("AdChina ad " + adSpaceId);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && !stopped)
					listener.onClickBanner(AdView.this);
			}
		});
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && !stopped)
					listener.onReceiveAd(AdView.this);
			}
		});
	}

	public void stop() {
		stopped = true;
		main.removeCallbacksAndMessages(null);
		removeAllViews();
	}
}
