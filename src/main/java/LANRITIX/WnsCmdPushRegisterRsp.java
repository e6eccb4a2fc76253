/*
 * Holds an optional byte-array payload at tag 1 and a message string at tag 2, with tag 0 unused.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsCmdPushRegisterRsp extends JceStruct {

    public byte[] payload = null;
    public String message = "";

    @Override
    public void readFrom(c _is) {
        // Static one-byte template, created lazily and shared across instances.
        if (cache_payload == null) {
            cache_payload = new byte[1];
            cache_payload[0] = 0;
        }
        this.payload = _is.a(cache_payload, 1, false);

        this.message = _is.a(2, false);
    }

    @Override
    public void writeTo(d _os) {
        // Each field is skipped on write when it is null.
        if (this.payload != null) {
            _os.a(this.payload, 1);
        }
        if (this.message != null) {
            _os.c(this.message, 2);
        }
    }

    static byte[] cache_payload;
}
