/*
 * Holds nine fields at tags 0 to 8: port, ip, domain and protocol, a nested WnsSpeedLatencyInfo,
 * then remark, status, ext and errorCode. readFrom and writeTo visit the tags in the same
 * ascending order, and writeTo skips only the null strings.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsReportTestIpInfo extends JceStruct {

    public short port = 0;
    public int ip = 0;
    public String domain = "";
    public short protocol = 0;
    public WnsSpeedLatencyInfo latency = null;
    public String remark = "";
    public byte status = 0;
    public String ext = "";
    public int errorCode = 0;

    @Override
    public void readFrom(c _is) {
        // Tags 0, 4 and 6 pass true as the third read argument; the other six pass false.
        this.port = _is.a(this.port, 0, true);
        this.ip = _is.a(this.ip, 1, false);
        this.domain = _is.a(2, false);
        this.protocol = _is.a(this.protocol, 3, false);

        // The latency template is static and built on the first read. The latency field itself
        // starts null until readFrom or a caller sets it.
        if (cache_latency == null) {
            cache_latency = new WnsSpeedLatencyInfo();
        }
        this.latency = (WnsSpeedLatencyInfo) _is.b(cache_latency, 4, true);
        this.remark = _is.a(5, false);
        this.status = _is.a(this.status, 6, true);
        this.ext = _is.a(7, false);
        this.errorCode = _is.a(this.errorCode, 8, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.port, 0);
        _os.a(this.ip, 1);
        if (this.domain != null) {
            _os.c(this.domain, 2);
        }
        _os.a(this.protocol, 3);
        _os.a(this.latency, 4);
        if (this.remark != null) {
            _os.c(this.remark, 5);
        }
        _os.b(this.status, 6);
        if (this.ext != null) {
            _os.c(this.ext, 7);
        }
        _os.a(this.errorCode, 8);
    }

    static WnsSpeedLatencyInfo cache_latency;
}
