/*
 * Holds four long timing values, sendTime, recvTime, minDelay and avgDelay, at tags 0 to 3. It is
 * nested inside WnsReportTestIpInfo at tag 4.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsSpeedLatencyInfo extends JceStruct {

    public long sendTime = 0L;
    public long recvTime = 0L;
    public long minDelay = 0L;
    public long avgDelay = 0L;

    public WnsSpeedLatencyInfo() {
    }

    public WnsSpeedLatencyInfo(long sendTime, long recvTime, long minDelay, long avgDelay) {
        this.sendTime = sendTime;
        this.recvTime = recvTime;
        this.minDelay = minDelay;
        this.avgDelay = avgDelay;
    }

    @Override
    public void readFrom(c _is) {
        // Every read here passes true, unlike most of the other structs. All four longs default to
        // 0.
        this.sendTime = _is.a(this.sendTime, 0, true);
        this.recvTime = _is.a(this.recvTime, 1, true);
        this.minDelay = _is.a(this.minDelay, 2, true);
        this.avgDelay = _is.a(this.avgDelay, 3, true);

    }

    @Override
    public void writeTo(d _os) {
        // All four fields are primitives, so every call writes each tag with no null checks.
        _os.a(this.sendTime, 0);

        _os.a(this.recvTime, 1);

        _os.a(this.minDelay, 2);

        _os.a(this.avgDelay, 3);

    }

}
