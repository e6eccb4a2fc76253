/*
 * Holds one list at tag 0, whose read template contains a single WnsSpeedTestIpInfo. writeTo emits
 * the list only when it is non-null.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class WnsCmdGetTestSpeedIpListRsp extends JceStruct {

    public ArrayList ipList = null;

    @Override
    public void readFrom(c _is) {
        if (cache_ipList == null) {
            cache_ipList = new ArrayList();
            cache_ipList.add(new WnsSpeedTestIpInfo());
        }
        // The result is cast to a raw ArrayList, so element types are not checked at compile time.
        this.ipList = (ArrayList) _is.a((Object) cache_ipList, 0, false);
    }

    @Override
    public void writeTo(d _os) {
        if (this.ipList != null) {
            _os.a(this.ipList, 0);
        }
    }

    static ArrayList cache_ipList;
}
