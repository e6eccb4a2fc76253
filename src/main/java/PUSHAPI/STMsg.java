package PUSHAPI;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * One pushed message: a is the time it was added, b its data (for the app, a WUP map), c its
 * flags (bit 0 forces delivery), e the business type that picks a handler ("wns.logupload"),
 * empty for the app's own pushes. Fields numbered 0, 1, 2 and 4.
 */
public final class STMsg extends JceStruct {

    public long a = 0L;
    public byte[] b = null;
    public int c = 0;
    public String e = "";

    public STMsg() {
    }

    public STMsg(long a, byte[] b, int c, String e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.e = e;
    }

    @Override
    public void readFrom(c _is) {
        this.a = _is.a(this.a, 0, false);
        // The one-byte prototype array is made on the first read and shared through the static
        // field by every STMsg.
        if (cache_b == null) {
            cache_b = new byte[1];
        }
        this.b = _is.a(cache_b, 1, false);
        this.c = _is.a(this.c, 2, false);
        // e sits at 4 in both readFrom and writeTo, and number 3 is never used by this struct.
        this.e = _is.a(4, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.a, 0);
        if (this.b != null) {
            _os.a(this.b, 1);
        }
        // The flags are always written, even when 0.
        _os.a(this.c, 2);
        if (this.e != null) {
            _os.c(this.e, 4);
        }
    }

    static byte[] cache_b;
}
