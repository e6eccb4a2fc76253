package com.adchina.android.ads.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the AdChina ad SDK's full-screen ad (com.adchina.android.ads.api.AdFullScreen),
 * which no registry serves. start reports an ad received; showFs lays a placeholder over the
 * activity, reports it displayed and, after SHOW_MILLIS, removes it and reports it finished.
 * stop removes the placeholder and cancels what is pending.
 */
public class AdFullScreen {

	/** how long the placeholder stays up */
	public static final long SHOW_MILLIS = 3000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final String adSpaceId;
	private AdFsListener listener;
	private TextView placeholder;

	public AdFullScreen(Activity activity, String adSpaceId) {
		this.activity = activity;
		this.adSpaceId = adSpaceId;
	}

	public void setAdFsListener(AdFsListener l) {
		listener = l;
	}

	public void start() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onReceiveFullScreenAd();
			}
		});
	}

	public void showFs() {
		if (placeholder != null)
			return;
		placeholder = new TextView(activity);
		placeholder.setText("AdChina full screen " + adSpaceId);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClickFullScreenAd();
			}
		});
		activity.addContentView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onDisplayFullScreenAd();
			}
		});
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				removePlaceholder();
				if (listener != null)
					listener.onFinishFullScreenAd();
			}
		}, SHOW_MILLIS);
	}

	public void stop() {
		main.removeCallbacksAndMessages(null);
		removePlaceholder();
	}

	private void removePlaceholder() {
		if (placeholder != null && placeholder.getParent() instanceof ViewGroup)
			((ViewGroup) placeholder.getParent()).removeView(placeholder);
		placeholder = null;
	}
}
