/*
 * Last resort that getOrBindService posts when binding still fails at the longest wait. On API 19
 * and later it clears the app's user data, which also stops the app; on older systems it shows a
 * dialog asking the user to restart the device.
 */
package ralraro.host;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tencent.base.Global;
import com.tencent.wns.client.log.WnsClientLog;

class ClearDataTask implements Runnable {

    private final WnsServiceHost outer;

    ClearDataTask(WnsServiceHost outer) {
        this.outer = outer;
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        // clearApplicationUserData exists only from API 19, hence this check and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= 19) {
            WnsClientLog.w("WnsClient", "clean app user data to force stop app");
            ActivityManager am = (ActivityManager) Global.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.clearApplicationUserData();
        } else {
            WnsClientLog.w("WnsClient", "warn user to restart device");
            Global.getGlobalListener().showDialog("提示", "异常情况导致应用无法正常启动，请尝试重启手机解决问题");
        }
    }
}
