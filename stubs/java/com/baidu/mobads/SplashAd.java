package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Baidu ad SDK's splash (com.baidu.mobads.SplashAd), which no registry serves.
 * It puts a placeholder into the container (a tap on it is a click), reports it presented, and after SHOW_MILLIS removes
 * it and reports it dismissed. Without a container it reports a failure.
 */
public class SplashAd {

	public static enum SplashType {
		CACHE, REAL_TIME
	}

	/** how long the placeholder stays up */
	public static final long SHOW_MILLIS = 3000;

	public SplashAd(Context context, final ViewGroup container, final SplashAdListener listener,
			String adPlaceId, boolean canClick, SplashType type) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (container == null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onAdFailed("no container");
				}
			});
			return;
		}
		final TextView placeholder = new TextView(context);
		placeholder.setText("Baidu splash " + adPlaceId);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		if (canClick) {
			placeholder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAdClick();
				}
			});
		}
		container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdPresent();
			}
		});
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				container.removeView(placeholder);
				listener.onAdDismissed();
			}
		}, SHOW_MILLIS);
	}
}
