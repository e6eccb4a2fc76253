/*
 * Holds a request's ticket as a JCE struct. writeTo always puts type under tag 0 and leaves out a
 * null key or extKey, and readFrom takes all three back from tags 0 to 2.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.HashMap;
import java.util.Map;

/**
 * The ticket a request carries: its type (TokenType values), the ticket bytes, and extra values
 * keyed by TokenMapKey numbers. Three fields numbered 0 to 2.
 */
public final class QmfTokenInfo extends JceStruct {

    public int type = 0;
    public byte[] key = null;
    public Map<Integer, byte[]> extKey = null;

    public QmfTokenInfo() {
    }

    public QmfTokenInfo(int type, byte[] key, Map<Integer, byte[]> extKey) {
        this.type = type;
        this.key = key;
        this.extKey = extKey;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(c _is) {
        this.type = _is.a(this.type, 0, false);
        if (cache_key == null) {
            cache_key = new byte[1];
        }
        this.key = _is.a(cache_key, 1, false);
        // Built once, on the first read, as a map from 0 to a one-byte array, then kept statically
        // for every later read. Like cache_key, it is shared by all instances.
        if (cache_extKey == null) {
            cache_extKey = new HashMap<Integer, byte[]>();
            cache_extKey.put(0, new byte[1]);
        }
        this.extKey = (Map<Integer, byte[]>) _is.a((Object) cache_extKey, 2, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.type, 0);
        if (this.key != null) {
            _os.a(this.key, 1);
        }
        if (this.extKey != null) {
            _os.a(this.extKey, 2);
        }
    }

    static byte[] cache_key;
    static Map<Integer, byte[]> cache_extKey;
}
