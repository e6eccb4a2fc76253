package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu ad SDK's banner (com.baidu.mobads.AdView), which no registry serves. It
 * fetches nothing: it shows a placeholder, reports it ready and shown once a listener is set, and
 * reports a click when the placeholder is tapped.
 */
public class AdView extends FrameLayout {

	private final Handler main = new Handler(Looper.getMainLooper());
	private AdViewListener listener;
	private boolean destroyed;

	public AdView(Context context, AdSize size, String adPlaceId) {
		super(context);
		TextView placeholder = new TextView(context);
		placeholder.setText("Baidu ad " + adPlaceId);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && !destroyed)
					listener.onAdClick(new JSONObject());
			}
		});
	}

	/** The stand-in needs no app credentials. */
	public static void setAppSid(Context context, String sid) {
	}

	public static void setAppSec(Context context, String sec) {
	}

	public void setListener(AdViewListener l) {
		listener = l;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null || destroyed)
					return;
				listener.onAdReady(AdView.this);
				listener.onAdShow(new JSONObject());
			}
		});
	}

	public void destroy() {
		destroyed = true;
		main.removeCallbacksAndMessages(null);
		removeAllViews();
	}
}
