/*
 * Static helpers for screen metrics, showing and hiding the soft keyboard, and reading the app's
 * version name.
 */
package com.quabevia.framework.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Android常用工具
 */
public class AndroidUtil {

	/** 应用的版本名, 取不到时为"" */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 1 dip at density 2.75 gives
		// 2.75 + 0.5 = 3.25, which becomes 3 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void closeKeyBoard(Activity activity) {
		View view = activity == null ? null : activity.getCurrentFocus();
		// With nothing focused, the decor view still supplies a window token, so the keyboard can
		// be hidden anyway; a null activity does nothing.
		if (view == null && activity != null) {
			view = activity.getWindow().getDecorView();
		}
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void openKeyBoard(Activity activity) {
		View view = activity == null ? null : activity.getCurrentFocus();
		// The keyboard is only requested for a focused view, so nothing happens when no view has
		// focus.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 窗口(屏幕)高度, 像素 */
	public static int getWindowHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
}
