package PUSHAPI;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

/**
 * A push: a is its time, b the messages, c the mark and d the token the client echoes in its
 * PushRsp. Four fields numbered 0 to 3.
 */
public final class Push extends JceStruct {

    /**
     * Each field keeps its default until set or read. In writeTo, a is always written and a null
     * b, c or d is left out.
     */
    public long a = 0L;
    public ArrayList<STMsg> b = null;
    public String c = "";
    public String d = "";

    public Push() {
    }

    /**
     * Stores the list itself, not a copy, so later changes to it show up in what writeTo sends.
     */
    public Push(long a, ArrayList<STMsg> b, String c, String d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(c _is) {
        this.a = _is.a(this.a, 0, false);
        // The prototype list is built on the first read, holds one empty STMsg, and is shared by
        // every Push through the static field.
        if (cache_b == null) {
            cache_b = new ArrayList<STMsg>();
            cache_b.add(new STMsg());
        }
        this.b = (ArrayList<STMsg>) _is.a((Object) cache_b, 1, false);
        this.c = _is.a(2, false);
        this.d = _is.a(3, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.a, 0);
        if (this.b != null) {
            _os.a(this.b, 1);
        }
        if (this.c != null) {
            _os.c(this.c, 2);
        }
        if (this.d != null) {
            _os.c(this.d, 3);
        }
    }

    static ArrayList<STMsg> cache_b;
}
