package PUSHAPI;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * The client's acknowledgement of a push: the push's time and mark, whether it was delivered
 * (1) and the push token. Four fields numbered 0 to 3.
 */
public final class PushRsp extends JceStruct {

    public long ptime = 0L;
    public String mark = "";
    public byte flag = 0;
    public String token = "";

    public PushRsp() {
    }

    public PushRsp(long ptime, String mark, byte flag, String token) {
        this.ptime = ptime;
        this.mark = mark;
        this.flag = flag;
        this.token = token;
    }

    @Override
    public void readFrom(c _is) {
        // Fields are read in number order 0 to 3, the same numbers writeTo uses; keep the two
        // methods in step.
        this.ptime = _is.a(this.ptime, 0, false);
        this.mark = _is.a(1, false);
        this.flag = _is.a(this.flag, 2, false);
        this.token = _is.a(3, false);
    }

    @Override
    public void writeTo(d _os) {
        // ptime and flag are always written, even when 0. A null mark or token is left out, so
        // numbers 1 and 3 can be missing.
        _os.a(this.ptime, 0);
        if (this.mark != null) {
            _os.c(this.mark, 1);
        }
        _os.b(this.flag, 2);
        if (this.token != null) {
            _os.c(this.token, 3);
        }
    }
}
