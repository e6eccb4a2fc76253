/*
 * Pairs a long wid at tag 0 with an optional byte-array payload at tag 1. wid is always written,
 * and payload only when it is non-null.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsCloudCmdGetWidReq extends JceStruct {

    public long wid = 0L;
    public byte[] payload = null;

    @Override
    public void readFrom(c _is) {
        this.wid = _is.a(this.wid, 0, false);
        // Static one-byte template, created once and shared by all instances.
        if (cache_payload == null) {
            cache_payload = new byte[1];
            cache_payload[0] = 0;
        }
        this.payload = _is.a(cache_payload, 1, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.wid, 0);
        if (this.payload != null) {
            _os.a(this.payload, 1);
        }
    }

    static byte[] cache_payload;
}
