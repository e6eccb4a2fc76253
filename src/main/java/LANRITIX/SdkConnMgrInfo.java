/*
 * Carries three byte connection values, connType, connState and connFlag, under tags 0, 1 and 2,
 * and is nested inside WnsCmdHandShakeReq and WnsCmdHeartBeatReq.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * 客户端连接状态信息。
 */
public final class SdkConnMgrInfo extends JceStruct {

    public byte connType = 0;
    public byte connState = 0;
    public byte connFlag = 0;

    public SdkConnMgrInfo() {
    }

    public SdkConnMgrInfo(byte connType, byte connState, byte connFlag) {
        this.connType = connType;
        this.connState = connState;
        this.connFlag = connFlag;
    }

    @Override
    public void readFrom(c _is) {
        // Each read passes the field's current value and false. The tag numbers must match
        // writeTo, or a written struct will not read back into the same fields.
        this.connType = _is.a(this.connType, 0, false);
        this.connState = _is.a(this.connState, 1, false);
        this.connFlag = _is.a(this.connFlag, 2, false);
    }

    @Override
    public void writeTo(d _os) {
        _os.b(this.connType, 0);
        _os.b(this.connState, 1);
        _os.b(this.connFlag, 2);
    }
}
