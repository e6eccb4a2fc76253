/*
 * Carries two optional byte arrays, payload at tag 1 and extra at tag 2, with tag 0 unused.
 * readFrom restores both, and writeTo emits each one only when it is set.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsCloudCmdGetB2Rsp extends JceStruct {

    public byte[] payload = null;
    public byte[] extra = null;

    @Override
    public void readFrom(c _is) {
        // The one-byte template is built on the first readFrom and kept in a static field, so
        // every later instance reuses it.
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
