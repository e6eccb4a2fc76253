package QMF_PROTOCAL;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * Who sends a request: a is the platform (2 for Android), b the client's QUA text and c its
 * version text (Client.c() and Client.d()). Three fields numbered 0 to 2.
 */
public final class UserAgent extends JceStruct {

    /**
     * There is no constructor taking values; callers set a, b and c after construction.
     */
    public int a = 0;
    public String b = "";
    public String c = "";

    @Override
    public void readFrom(c _is) {
        this.a = _is.a(this.a, 0, false);
        this.b = _is.a(1, false);
        this.c = _is.a(2, false);
    }

    @Override
    public void writeTo(d _os) {
        // a is always written, 0 included. A null b or c is left out.
        _os.a(this.a, 0);
        if (this.b != null) {
            _os.c(this.b, 1);
        }
        if (this.c != null) {
            _os.c(this.c, 2);
        }
    }
}
