package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Tencent ad SDK's banner (com.qq.e.ads.AdView), which no registry serves. It
 * fetches nothing: fetchAd shows a placeholder and reports it received and exposed; a tap on it is
 * a click, and its close button (when the request asks for one) closes the banner.
 */
public class AdView extends FrameLayout {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String posId;
	private AdListener listener;
	private boolean destroyed;

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
		this.posId = posId;
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void fetchAd(AdRequest request) {
		removeAllViews();
		TextView placeholder = new TextView(getContext());
		placeholder.setText("Tencent ad " + posId);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && !destroyed)
					listener.onAdClicked();
			}
		});
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (request != null && request.isShowCloseBtn()) {
			TextView close = new TextView(getContext());
			close.setText("x");
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeAllViews();
					if (listener != null && !destroyed)
						listener.onBannerClosed();
				}
			});
			addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT | Gravity.TOP));
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null || destroyed)
					return;
				listener.onAdReceiv();
				listener.onAdExposure();
			}
		});
	}

	public void destroy() {
		destroyed = true;
		main.removeCallbacksAndMessages(null);
		removeAllViews();
	}
}
