/*
 * Serializes the upstream packet body. writeTo walks tags 0 to 12 in order, always writing the
 * numeric fields and skipping null strings, arrays and nested structs, and readFrom reads the same
 * tags back. The token, IP info and user agent go under tags 6, 7 and 12 as whole nested structs,
 * so changing any of those classes changes this packet's layout too.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * The body of every upstream packet. Thirteen fields numbered 0 to 12, in declaration order; the
 * server echoes seq in its QmfDownstream. busiBuff holds the command's own struct (zipped when
 * the packet says so) and extra a WUP map.
 */
public final class QmfUpstream extends JceStruct {

    public int seq = 0;
    public int appId = 0;
    public long uin = 0L;
    public String qua = "";
    public String serviceCmd = "";
    public String deviceInfo = "";
    public QmfTokenInfo token = null;
    public QmfClientIpInfo ipInfo = null;
    public byte[] busiBuff = null;
    public byte[] extra = null;
    public long sessionHash = 0L;
    public String clientId = "";
    public UserAgent userAgent = null;

    public QmfUpstream() {
    }

    /**
     * Stores each argument as given, without copies or null checks; a null token, ipInfo or
     * userAgent simply drops its tag on write.
     */
    public QmfUpstream(int seq, int appId, long uin, String qua, String serviceCmd,
                       String deviceInfo, QmfTokenInfo token, QmfClientIpInfo ipInfo,
                       byte[] busiBuff, byte[] extra, long sessionHash, String clientId,
                       UserAgent userAgent) {
        this.seq = seq;
        this.appId = appId;
        this.uin = uin;
        this.qua = qua;
        this.serviceCmd = serviceCmd;
        this.deviceInfo = deviceInfo;
        this.token = token;
        this.ipInfo = ipInfo;
        this.busiBuff = busiBuff;
        this.extra = extra;
        this.sessionHash = sessionHash;
        this.clientId = clientId;
        this.userAgent = userAgent;
    }

    @Override
    public void readFrom(c _is) {
        // seq is the only field read with true as the last argument; every other field passes
        // false.
        this.seq = _is.a(this.seq, 0, true);
        this.appId = _is.a(this.appId, 1, false);
        this.uin = _is.a(this.uin, 2, false);
        this.qua = _is.a(3, false);
        this.serviceCmd = _is.a(4, false);
        this.deviceInfo = _is.a(5, false);
        // Each nested-struct cache is created on the first read and then kept in a static field,
        // so all instances share one token, one IP info and one user agent object as the value
        // passed with tags 6, 7 and 12.
        if (cache_token == null) {
            cache_token = new QmfTokenInfo();
        }
        this.token = (QmfTokenInfo) _is.b(cache_token, 6, false);
        if (cache_ipInfo == null) {
            cache_ipInfo = new QmfClientIpInfo();
        }
        this.ipInfo = (QmfClientIpInfo) _is.b(cache_ipInfo, 7, false);
        if (cache_busiBuff == null) {
            cache_busiBuff = new byte[1];
        }
        this.busiBuff = _is.a(cache_busiBuff, 8, false);
        // extra is read with cache_busiBuff as well, the same one-byte array tag 8 uses, so both
        // byte fields share a single static cache.
        this.extra = _is.a(cache_busiBuff, 9, false);
        this.sessionHash = _is.a(this.sessionHash, 10, false);
        this.clientId = _is.a(11, false);
        if (cache_userAgent == null) {
            cache_userAgent = new UserAgent();
        }
        this.userAgent = (UserAgent) _is.b(cache_userAgent, 12, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.seq, 0);
        _os.a(this.appId, 1);
        _os.a(this.uin, 2);
        if (this.qua != null) {
            _os.c(this.qua, 3);
        }
        if (this.serviceCmd != null) {
            _os.c(this.serviceCmd, 4);
        }
        if (this.deviceInfo != null) {
            _os.c(this.deviceInfo, 5);
        }
        if (this.token != null) {
            _os.a(this.token, 6);
        }
        if (this.ipInfo != null) {
            _os.a(this.ipInfo, 7);
        }
        if (this.busiBuff != null) {
            _os.a(this.busiBuff, 8);
        }
        if (this.extra != null) {
            _os.a(this.extra, 9);
        }
        // sessionHash is always written, so zero goes on the wire rather than being left out.
        _os.a(this.sessionHash, 10);
        if (this.clientId != null) {
            _os.c(this.clientId, 11);
        }
        if (this.userAgent != null) {
            _os.a(this.userAgent, 12);
        }
    }

    static QmfTokenInfo cache_token;
    static QmfClientIpInfo cache_ipInfo;
    static byte[] cache_busiBuff;
    static UserAgent cache_userAgent;
}
