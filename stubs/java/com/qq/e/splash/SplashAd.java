package com.qq.e.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Tencent ad SDK's splash (com.qq.e.splash.SplashAd), which no registry serves.
 * It puts a placeholder into the container, reports it presented, and after SHOW_MILLIS removes
 * it and reports it dismissed. Without a container it reports a failure.
 */
public class SplashAd {

	/** how long the placeholder stays up */
	public static final long SHOW_MILLIS = 3000;

	public SplashAd(Activity activity, final ViewGroup container, String appId, String posId,
			final SplashAdListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (container == null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onAdFailed(-1);
				}
			});
			return;
		}
		final TextView placeholder = new TextView(activity);
		placeholder.setText("Tencent splash " + posId);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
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
