/*
 * Proxy settings taken from Android's system default proxy host and port, read afresh on every
 * call.
 */
package ralraro.shell;

import android.net.Proxy;

final class DefaultProxyInfo extends HttpClient2.ProxyConfig {

    @Override
    public String getHost() {
        return Proxy.getDefaultHost();
    }

    @Override
    public int getPort() {
        return Proxy.getDefaultPort();
    }

}
