/*
 * Plays a one-shot entrance animation on a view: fade in, scale up from its centre, or slide in
 * from a full parent width to the left or right. Each call builds a fresh animation with the
 * shared duration, 500 ms unless set, and a decelerating interpolator.
 */
package com.quabevia.mobile.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 控件出现时的动画：从左边或右边滑入、从中心放大、淡入。
 */
public class SwitchAnimationUtil {

	public enum AnimationType {
		ALPHA, SCALE, HORIZION_LEFT, HORIZION_RIGHT
	}

	/**
	 * In milliseconds; it is read at each startAnimation, so a change affects only later
	 * animations.
	 */
	private int duration = 500;

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void startAnimation(View view, AnimationType type) {
		if (view == null) {
			return;
		}
		Animation animation;
		switch (type) {
		case SCALE:
			animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case HORIZION_LEFT:
			// Starts one parent width to the left (-1) and ends at the view's own place; the
			// vertical offset stays zero throughout.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			break;
		case HORIZION_RIGHT:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			break;
		case ALPHA:
		default:
			animation = new AlphaAnimation(0f, 1f);
			break;
		}
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(animation);
	}
}
