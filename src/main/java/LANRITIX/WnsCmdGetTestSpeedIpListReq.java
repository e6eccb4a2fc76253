/*
 * Carries one byte, mode, at tag 0, which can be set through the second constructor.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsCmdGetTestSpeedIpListReq extends JceStruct {

    public byte mode = 0;

    public WnsCmdGetTestSpeedIpListReq() {
    }

    public WnsCmdGetTestSpeedIpListReq(byte mode) {
        this.mode = mode;
    }

    @Override
    public void readFrom(c _is) {
        // Passes true as the third argument, where most fields in these structs pass false.
        this.mode = _is.a(this.mode, 0, true);
    }

    @Override
    public void writeTo(d _os) {
        _os.b(this.mode, 0);
    }

}
