/*
 * Entry points for bug reporting: crash logs are sent from a background thread, and ad hoc stack
 * traces are sent directly, both through BugReportProtocol with the stored user credentials.
 */
package com.quabevia.mobile.util;

import android.os.Build;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.BugReportProtocol;

public class CrashReporter {

    /**
     * 发送崩溃日志
     */
    public static void sendCrashReports() {
        CrashLogSender sender = new CrashLogSender();
        new Thread(sender).start();
    }

    public static void reportBug(String stack) {
        // Version name, brand and stack are joined with no separator; time 0 keeps the stored
        // report time unchanged.
        String summary = new StringBuilder()
                .append(AndroidUtil.getVersionName(AppConfigure.getAppContext()))
                .append(Build.BRAND).append(stack).toString();
        sendBugReport(summary, 0);
    }

    static void sendBugReport(String report, long time) {
        new BugReportProtocol(
                UserPrefs.getUid(AppConfigure.getAppContext()),
                UserPrefs.getPassword(AppConfigure.getAppContext()),
                report,
                new BugReportCallback(time)).send();
    }
}
