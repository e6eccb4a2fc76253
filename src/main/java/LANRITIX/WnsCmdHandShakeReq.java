/*
 * Pairs an int version at tag 0 with a nested SdkConnMgrInfo at tag 1. The constructor stores the
 * given connInfo reference without copying it.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsCmdHandShakeReq extends JceStruct {

    public int version = 0;
    public SdkConnMgrInfo connInfo = null;

    public WnsCmdHandShakeReq() {
    }

    public WnsCmdHandShakeReq(int version, SdkConnMgrInfo connInfo) {
        this.version = version;
        this.connInfo = connInfo;
    }

    @Override
    public void readFrom(c _is) {
        this.version = _is.a(this.version, 0, false);

        // Built once on the first readFrom and shared by all instances of this class.
        if (cache_connInfo == null) {
            cache_connInfo = new SdkConnMgrInfo();
        }
        this.connInfo = (SdkConnMgrInfo) _is.b(cache_connInfo, 1, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.version, 0);
        if (this.connInfo != null) {
            _os.a(this.connInfo, 1);
        }
    }

    static SdkConnMgrInfo cache_connInfo;
}
