/*
 * Uses the same wid and payload tags, 0 and 1, as WnsCloudCmdGetWidReq, and adds an extra byte
 * array at tag 2.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsCloudCmdGetWidRsp extends JceStruct {

    public long wid = 0L;
    public byte[] payload = null;
    public byte[] extra = null;

    @Override
    public void readFrom(c _is) {
        this.wid = _is.a(this.wid, 0, false);
        // Both byte-array templates are static and built lazily, so the first readFrom on any
        // instance creates them for every instance.
        if (cache_payload == null) {
            cache_payload = new byte[1];
            cache_payload[0] = 0;
        }
        this.payload = _is.a(cache_payload, 1, false);

        if (cache_extra == null) {
            cache_extra = new byte[1];
            cache_extra[0] = 0;
        }
        this.extra = _is.a(cache_extra, 2, false);
    }

    @Override
    public void writeTo(d _os) {
        // wid is a primitive and is always written. The arrays are skipped when null, which leaves
        // their tags absent.
        _os.a(this.wid, 0);
        if (this.payload != null) {
            _os.a(this.payload, 1);
        }
        if (this.extra != null) {
            _os.a(this.extra, 2);
        }
    }

    static byte[] cache_payload;
    static byte[] cache_extra;

}
