package QMF_PROTOCAL;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * The client's own address as it sees it: the IP type, port, IPv4 address as an int and IPv6
 * text. Four fields numbered 0 to 3; a null IPv6 text is left out.
 */
public final class QmfClientIpInfo extends JceStruct {

    public byte ipType = 0;
    /**
     * A short, so ports above 32767 show as negative values: port 50000 is held as -15536.
     */
    public short clientPort = 0;
    public int clientIpv4 = 0;
    public String clientIpv6 = "";

    public QmfClientIpInfo() {
    }

    public QmfClientIpInfo(byte ipType, short clientPort, int clientIpv4, String clientIpv6) {
        this.ipType = ipType;
        this.clientPort = clientPort;
        this.clientIpv4 = clientIpv4;
        this.clientIpv6 = clientIpv6;
    }

    @Override
    public void readFrom(c _is) {
        this.ipType = _is.a(this.ipType, 0, false);
        this.clientPort = _is.a(this.clientPort, 1, false);
        this.clientIpv4 = _is.a(this.clientIpv4, 2, false);
        this.clientIpv6 = _is.a(3, false);
    }

    @Override
    public void writeTo(d _os) {
        // ipType, clientPort and clientIpv4 are written even when 0.
        _os.b(this.ipType, 0);
        _os.a(this.clientPort, 1);
        _os.a(this.clientIpv4, 2);
        if (this.clientIpv6 != null) {
            _os.c(this.clientIpv6, 3);
        }
    }
}
