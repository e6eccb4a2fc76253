/*
 * Global WNS callback receiver whose log callback forwards each WNS log line to NLog at info level
 * under the "test" tag.
 */
package com.quabevia.mobile;

import com.quabevia.framework.log.NLog;
import com.tencent.wns.client.inte.WnsService;

class WnsGlobalListener implements WnsService.GlobalListener {
	final YXApplication application;

	WnsGlobalListener(YXApplication application) {
		this.application = application;
	}

	@Override
	public void showDialog(String appid, String url) {
	}

	@Override
	public void onPrintLog(int level, String tag, String message, Throwable throwable) {
		// The four values are joined with "##", so a message with no throwable ends in "##null".
		NLog.i("test", "%1$s##%2$s##%3$s##%4$s", level, tag, message, throwable);
	}
}
