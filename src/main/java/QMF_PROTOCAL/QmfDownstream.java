package QMF_PROTOCAL;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * The body of every downstream packet. Nine fields numbered 0 to 8, in declaration order. seq
 * echoes the request's (a push carries one no request has); wnsCode is the channel's result and
 * bizCode the business's; busiBuff holds the command's reply struct and extra a WUP map
 * (busiCompCtl, PUSH_ATTACH, app_dl_url, conf_info_rsp). extraInt is the sequence number the
 * packet header of versions 3 and 4 carries.
 */
public final class QmfDownstream extends JceStruct {

    public int seq = 0;
    public long uin = 0L;
    public int wnsCode = 0;
    public int bizCode = 0;
    public String serviceCmd = "";
    public byte[] busiBuff = null;
    public byte[] extra = null;
    public String errMsg = "";
    public int extraInt = 0;

    public QmfDownstream() {
    }

    /**
     * The arrays are stored as given, not copied.
     */
    public QmfDownstream(int seq, long uin, int wnsCode, int bizCode, String serviceCmd,
                         byte[] busiBuff, byte[] extra, String errMsg, int extraInt) {
        this.seq = seq;
        this.uin = uin;
        this.wnsCode = wnsCode;
        this.bizCode = bizCode;
        this.serviceCmd = serviceCmd;
        this.busiBuff = busiBuff;
        this.extra = extra;
        this.errMsg = errMsg;
        this.extraInt = extraInt;
    }

    @Override
    public void readFrom(c _is) {
        // seq is the one field read with true; every other field passes false, as in QmfUpstream.
        this.seq = _is.a(this.seq, 0, true);
        this.uin = _is.a(this.uin, 1, false);
        this.wnsCode = _is.a(this.wnsCode, 2, false);
        this.bizCode = _is.a(this.bizCode, 3, false);
        this.serviceCmd = _is.a(4, false);
        // One shared one-byte prototype, built on the first read, serves both busiBuff and extra,
        // since both are byte arrays.
        if (cache_busiBuff == null) {
            cache_busiBuff = new byte[1];
        }
        this.busiBuff = _is.a(cache_busiBuff, 5, false);
        this.extra = _is.a(cache_busiBuff, 6, false);
        this.errMsg = _is.a(7, false);
        this.extraInt = _is.a(this.extraInt, 8, false);
    }

    @Override
    public void writeTo(d _os) {
        // seq, uin, both codes and extraInt are always written, zeros included. busiBuff, extra
        // and the two strings are written only when non-null.
        _os.a(this.seq, 0);
        _os.a(this.uin, 1);
        _os.a(this.wnsCode, 2);
        _os.a(this.bizCode, 3);
        if (this.serviceCmd != null) {
            _os.c(this.serviceCmd, 4);
        }
        if (this.busiBuff != null) {
            _os.a(this.busiBuff, 5);
        }
        if (this.extra != null) {
            _os.a(this.extra, 6);
        }
        if (this.errMsg != null) {
            _os.c(this.errMsg, 7);
        }
        _os.a(this.extraInt, 8);
    }

    static byte[] cache_busiBuff;
}
