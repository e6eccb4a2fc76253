/*
 * Holds an int ip, a string domain and a short port at tags 0, 1 and 2. It is the element placed
 * in WnsCmdGetTestSpeedIpListRsp's read template, and writeTo skips domain when it is null.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsSpeedTestIpInfo extends JceStruct {

    public int ip = 0;
    public String domain = "";
    public short port = 0;

    @Override
    public void readFrom(c _is) {
        this.ip = _is.a(this.ip, 0, false);
        this.domain = _is.a(1, false);
        this.port = _is.a(this.port, 2, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.ip, 0);
        if (this.domain != null) {
            _os.c(this.domain, 1);
        }
        _os.a(this.port, 2);
    }
}
