/*
 * Bundles a sequence number, a nested SdkConnMgrInfo and a byte flag. It uses tags 1, 2 and 5 and
 * leaves tags 0, 3 and 4 unused.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsCmdHeartBeatReq extends JceStruct {

    public int seqNo = 0;
    public SdkConnMgrInfo connInfo = null;
    public byte flag = 0;

    public WnsCmdHeartBeatReq() {
    }

    public WnsCmdHeartBeatReq(int seqNo, SdkConnMgrInfo connInfo, byte flag) {
        this.seqNo = seqNo;
        this.connInfo = connInfo;
        this.flag = flag;
    }

    @Override
    public void readFrom(c _is) {
        // The tags here are not consecutive. Keep them identical to writeTo, because reading and
        // writing must agree on each tag.
        this.seqNo = _is.a(this.seqNo, 1, false);

        // Static template, built on the first read.
        if (cache_connInfo == null) {
            cache_connInfo = new SdkConnMgrInfo();
        }
        this.connInfo = (SdkConnMgrInfo) _is.b(cache_connInfo, 2, false);

        this.flag = _is.a(this.flag, 5, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.seqNo, 1);
        if (this.connInfo != null) {
            _os.a(this.connInfo, 2);
        }
        _os.b(this.flag, 5);
    }

    static SdkConnMgrInfo cache_connInfo;
}
