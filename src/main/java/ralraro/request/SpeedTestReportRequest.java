/*
 * Reports speed-test results for a list of IP entries under the command wnscloud.speed4test. The
 * constructor copies the non-null entries, and buildBusiData wraps that list in a
 * WnsCmdSpeed4TestReq and encodes it with JceCodec. Either outcome handler logs, clears and drops
 * the list, then notifies the callback.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import LANRITIX.WnsCmdSpeed4TestReq;
import LANRITIX.WnsReportTestIpInfo;

import ralraro.log.Logger;
import ralraro.packet.JceCodec;

import java.util.ArrayList;
import java.util.Iterator;

public class SpeedTestReportRequest extends RequestBase
{

    /**
     * Own copy of the caller's entries; it becomes null once onError or onResponse has run.
     */
    ArrayList testIpInfos;

    /**
     * Null entries are skipped, so the copy can be shorter than the argument, and the argument
     * list itself is not kept.
     */
    public SpeedTestReportRequest(long l, ArrayList arraylist)
    {
        super(l);
        testIpInfos = new ArrayList();
        setCommand("wnscloud.speed4test");
        for(Iterator iterator = arraylist.iterator(); iterator.hasNext();)
        {
            WnsReportTestIpInfo wnsreporttestipinfo = (WnsReportTestIpInfo)iterator.next();
            if(wnsreporttestipinfo != null)
                testIpInfos.add(wnsreporttestipinfo);
        }

    }

    @Override
    void onError(int i, String s)
    {
        Logger.info("SpeedTestReportRequest", (new StringBuilder()).append(String.format("[Session No:%d] ", new Object[] {
            Integer.valueOf(sessionNo)
        })).append(String.format("[S:%d] ", new Object[] {
            Integer.valueOf(getSeqNo())
        })).append("Speed Test Report Failed errCode = ").append(i).toString());
        if(testIpInfos != null)
        {
            testIpInfos.clear();
            testIpInfos = null;
        }
        if(callback != null)
            callback.onError(getRequestId(), i, s);
    }

    @Override
    void onResponse(QmfDownstream qmfdownstream)
    {
        Logger.info("SpeedTestReportRequest", (new StringBuilder()).append(String.format("[Session No:%d] ", new Object[] {
            Integer.valueOf(sessionNo)
        })).append(String.format("[S:%d] ", new Object[] {
            Integer.valueOf(getSeqNo())
        })).append("Speed Test Report success").toString());
        if(testIpInfos != null)
        {
            testIpInfos.clear();
            testIpInfos = null;
        }
        // Success reports code 0, no downstream, and false in the position where TransferRequest
        // passes needDecrypt.
        if(callback != null)
            callback.onResponse(getRequestId(), 0, null, false);
    }

    @Override
    byte[] buildBusiData()
    {
        WnsCmdSpeed4TestReq wnscmdspeed4testreq = new WnsCmdSpeed4TestReq();
        // The list is passed by reference, so buildBusiData has to run before either outcome
        // handler sets testIpInfos to null.
        wnscmdspeed4testreq.reportList = testIpInfos;
        return JceCodec.encodeStruct(wnscmdspeed4testreq);
    }
}
