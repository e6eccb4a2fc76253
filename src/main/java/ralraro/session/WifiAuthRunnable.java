/*
 * Calls SessionUtil.authWifi with 2, the dispatcher's uin, the SSID and the BSSID, and stores its
 * result in wifiAuthPending. On true, if the dispatcher is still in state 0 or 1, it sends event
 * 580 with the network id to the event handler.
 */
package ralraro.session;

import ralraro.log.Logger;
import ralraro.network.SignalInfo;

class WifiAuthRunnable implements Runnable {
    final WifiAuthAlarm detector;

    WifiAuthRunnable(WifiAuthAlarm alarm) {
        this.detector = alarm;
    }

    @Override
    public void run() {
        String bssid = SignalInfo.getBssid();
        String ssid = SignalInfo.getSsid();
        boolean isOK = SessionUtil.authWifi(2, String.valueOf(this.detector.session.uin), ssid, bssid);
        this.detector.session.wifiAuthPending = isOK;
        if (isOK) {
            // State is read again after authWifi returns; in any other state the flag is cleared
            // and no event is sent.
            if (detector.session.state != 0 && detector.session.state != 1) {
                this.detector.session.wifiAuthPending = false;
                return;
            }
            int netID = SignalInfo.getNetId();
            Logger.warn("SessionManager", "notify to auth wifi, ssid=" + ssid + ", bssid=" + bssid + ",netId=" + netID);
            if (this.detector.session.eventHandler != null) {
                // The id is sent as its decimal string, e.g. 101 becomes "101".
                this.detector.session.eventHandler.onEvent(580, "" + netID, null);
            }
        }
    }
}
