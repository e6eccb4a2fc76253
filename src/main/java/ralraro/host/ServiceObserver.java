/*
 * Observer that initialize registers on the host; among its event hooks only onOptionsUpdated
 * acts. That hook loads the new config into the host's options and copies the two bind wait limits
 * into Option, committing them so the next getOrBindService call reads them.
 */
package ralraro.host;

import android.os.Message;

import com.tencent.wns.client.data.Option;

import java.util.Map;

class ServiceObserver extends ServiceEventListener {
    final WnsServiceHost outer;

    ServiceObserver(WnsServiceHost outer) {
        this.outer = outer;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onCode(int code) {
    }

    @Override
    public void onCodePair(int code, int value) {
    }

    @Override
    public void onTimedCode(int code, long value) {
    }

    @Override
    public void onNamedCode(int code, String name) {
    }

    @Override
    public void onNamedPair(int code, String key, String value) {
    }

    @Override
    public void onTime(long time) {

    }

    @Override
    public void onTimeCode(long time, int code) {

    }

    @Override
    public void onTimeNamed(long time, int code, String name) {
    }

    @Override
    public void onMessage(Message message) {
    }

    @Override
    public void onNamedInt(String name, int value) {
    }

    @Override
    public void onOptionsUpdated(Map config) {
        outer.options.load(config);
        // Defaults of 20000 and 120000 ms apply when the config lacks these keys, matching the
        // host's initial limits.
        Option.putLong("BindWaitTimeMin", outer.options.getLong("BindWaitTimeMin", 20000L));
        Option.putLong("BindWaitTimeMax", outer.options.getLong("BindWaitTimeMax", 120000L));
        Option.commit();
    }
}
