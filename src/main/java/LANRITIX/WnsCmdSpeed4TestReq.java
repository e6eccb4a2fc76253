/*
 * Carries two lists. Tag 0 is read against a template holding one WnsIpInfo, and tag 1 against one
 * holding a WnsReportTestIpInfo. writeTo emits each list only when it is non-null.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class WnsCmdSpeed4TestReq extends JceStruct {

    public ArrayList ipList = null;
    public ArrayList reportList = null;

    @Override
    public void readFrom(c _is) {
        // Both templates are static, built on the first readFrom and then shared by all instances.
        // The results are cast to raw ArrayList, so element types go unchecked at compile time.
        if (cache_ipList == null) {
            cache_ipList = new ArrayList();
            cache_ipList.add(new WnsIpInfo());
        }
        this.ipList = (ArrayList) _is.a((Object) cache_ipList, 0, false);

        if (cache_reportList == null) {
            cache_reportList = new ArrayList();
            WnsReportTestIpInfo reportInfo = new WnsReportTestIpInfo();
            cache_reportList.add(reportInfo);
        }
        this.reportList = (ArrayList) _is.a((Object) cache_reportList, 1, false);
    }

    @Override
    public void writeTo(d _os) {
        if (this.ipList != null) {
            _os.a(this.ipList, 0);
        }
        if (this.reportList != null) {
            _os.a(this.reportList, 1);
        }

    }

    static ArrayList cache_ipList;
    static ArrayList cache_reportList;

}
