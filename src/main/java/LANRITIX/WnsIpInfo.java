/*
 * Describes one entry as an int ipAddress, a short port, a byte carrier and a string domain at
 * tags 0 to 3. It is the element type placed in the read templates of WnsCmdHandShakeRsp and
 * WnsCmdSpeed4TestReq.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsIpInfo extends JceStruct {

    public int ipAddress = 0;
    public short port = 0;
    public byte carrier = 0;
    public String domain = "";

    @Override
    public void readFrom(c _is) {
        this.ipAddress = _is.a(this.ipAddress, 0, false);
        this.port = _is.a(this.port, 1, false);
        this.carrier = _is.a(this.carrier, 2, false);
        this.domain = _is.a(3, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.ipAddress, 0);
        _os.a(this.port, 1);
        _os.b(this.carrier, 2);
        if (this.domain != null) {
            _os.c(this.domain, 3);
        }
    }
}
