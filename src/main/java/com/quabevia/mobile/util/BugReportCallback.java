/*
 * Callback for a bug report request that, on a successful reply, records the crash log time the
 * report covered so older logs are skipped later.
 */
package com.quabevia.mobile.util;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.BasePojo;

class BugReportCallback implements IProviderCallback {

    private final long sinceTime;

    BugReportCallback(long sinceTime) {
        this.sinceTime = sinceTime;
    }

    @Override
    public void onSuccess(Object obj) {
        handleResponse((BasePojo) obj);
    }

    @Override
    public void onFailed(int status, String msgText, Object obj) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Needs a non-null reply with code 0 and a positive time; reportBug passes 0, so its reports
     * never move the stored time.
     */
    public void handleResponse(BasePojo base) {
        if (base != null && base.code == 0 && sinceTime > 0) {
            OtherPrefs.setReportTime(AppConfigure.getAppContext(), sinceTime);
        }
    }
}
