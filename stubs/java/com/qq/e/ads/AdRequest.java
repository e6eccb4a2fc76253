package com.qq.e.ads;

/**
 * Stand-in for the Tencent ad SDK (com.qq.e.ads): the options of a banner request.
 */
public class AdRequest {

	private boolean showCloseBtn = true;

	/** refresh interval in seconds (the stand-in shows one placeholder and never refreshes) */
	public void setRefresh(int seconds) {
	}

	public void setShowCloseBtn(boolean show) {
		showCloseBtn = show;
	}

	boolean isShowCloseBtn() {
		return showCloseBtn;
	}
}
