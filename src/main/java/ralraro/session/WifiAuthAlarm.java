/*
 * When a is called, clears the dispatcher's wifiAuthPending flag. It starts a WifiAuthRunnable on
 * the task executor only if the WifiAuthDetectSwitch config is nonzero, the dispatcher state is 0,
 * 1 or 2, and the device is on Wi-Fi. It returns true only when the runnable was started.
 */
package ralraro.session;

import ralraro.config.ConfigManager;
import ralraro.log.Logger;
import ralraro.network.NetworkUtil;
import ralraro.shell.TaskExecutor;

class WifiAuthAlarm implements com.tencent.base.os.clock.d {
    final PushDispatcher session;

    WifiAuthAlarm(PushDispatcher session) {
        this.session = session;
    }

    @Override
    public boolean a(com.tencent.base.os.clock.c clock) {
        boolean accept = false;
        session.wifiAuthPending = false;

        // A missing config entry reads as 1, so the check is on by default; the long is narrowed
        // to int before the zero test.
        int switch_on = (int) ConfigManager.getInstance().getConfig().getLong("WifiAuthDetectSwitch", 1L);
        if (switch_on == 0) {
            Logger.info("SessionManager", "wifi auth detect switch is closed");
        }
        else if (session.state != 0 && session.state != 1 && session.state != 2) {
            Logger.info("SessionManager", "wifi auth detect network connected, cancel timer");
        }
        else if (!NetworkUtil.isWifi() && !NetworkUtil.isWifiConnected()) {
            Logger.info("SessionManager", "wifi auth detect not wifi ");
        }
        else {
            TaskExecutor.getInstance().execute(new WifiAuthRunnable(this));
            accept = true;
        }

        return accept;
    }
}
