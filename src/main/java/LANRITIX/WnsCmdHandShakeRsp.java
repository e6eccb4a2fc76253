/*
 * Holds five fields at tags 0 through 4: an int result, a list whose read template holds one
 * WnsIpInfo, a byte flag, a string message and a byte status.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class WnsCmdHandShakeRsp extends JceStruct {

    public int result = 0;
    public ArrayList<WnsIpInfo> ipList = null;
    public byte flag = 0;
    public String message = "";
    public byte status = 0;

    @Override
    public void readFrom(c _is) {
        this.result = _is.a(this.result, 0, false);

        // The list template is static, so it is created by the first readFrom and reused
        // afterwards.
        if (cache_ipList == null) {
            cache_ipList = new ArrayList();
            cache_ipList.add(new WnsIpInfo());
        }
        this.ipList = (ArrayList) _is.a((Object) cache_ipList, 1, false);

        this.flag = _is.a(this.flag, 2, false);
        this.message = _is.a(3, false);
        this.status = _is.a(this.status, 4, false);
    }

    @Override
    public void writeTo(d _os) {
        // Primitive tags 0, 2 and 4 are always written. The list and message are skipped when
        // null.
        _os.a(this.result, 0);
        if (this.ipList != null) {
            _os.a(this.ipList, 1);
        }
        _os.b(this.flag, 2);
        if (this.message != null) {
            _os.c(this.message, 3);
        }
        _os.b(this.status, 4);
    }

    static ArrayList cache_ipList;
}
