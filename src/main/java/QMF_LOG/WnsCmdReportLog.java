/*
 * Carries one log report as a JCE struct. writeTo emits each field under its own tag and skips
 * null references, and readFrom fills the fields back from the same tags, so the two methods must
 * keep tags and types in step for a report to round-trip. Primitive fields always go on the wire,
 * even when zero. A null list, byte array or string is left out and reads back as whatever
 * readFrom gets for a missing tag.
 */
package QMF_LOG;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

/**
 * A log report: one chunk of an uploaded file per LogInfo, with the client's details and the
 * batch the chunk belongs to. Eleven fields numbered 0 to 10, in declaration order.
 */
public final class WnsCmdReportLog extends JceStruct {

    public int cmdType = 0;
    public int logCount = 0;
    public ArrayList<LogInfo> logInfos = null;
    public byte[] clientInfo = null;
    public String clientInfoStr = "";
    public String reportType = "";
    public String sessionId = "";
    public String appKey = "";
    public int fileSize = 0;
    public String tag = "";
    public long batchId = 0L;

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(c _is) {
        this.cmdType = _is.a(this.cmdType, 0, false);
        this.logCount = _is.a(this.logCount, 1, false);
        // The list holding one empty LogInfo is built on the first read only and kept in a static
        // field shared by every instance; each later read hands that same list over with tag 2.
        if (cache_logInfos == null) {
            cache_logInfos = new ArrayList<LogInfo>();
            cache_logInfos.add(new LogInfo());
        }
        this.logInfos = (ArrayList<LogInfo>) _is.a((Object) cache_logInfos, 2, false);
        if (cache_clientInfo == null) {
            cache_clientInfo = new byte[1];
        }
        this.clientInfo = _is.a(cache_clientInfo, 3, false);
        this.clientInfoStr = _is.a(4, false);
        this.reportType = _is.a(5, false);
        this.sessionId = _is.a(6, false);
        this.appKey = _is.a(7, false);
        this.fileSize = _is.a(this.fileSize, 8, false);
        this.tag = _is.a(9, false);
        this.batchId = _is.a(this.batchId, 10, false);
    }

    @Override
    public void writeTo(d _os) {
        // cmdType and logCount are written even when zero, and logCount is never checked against
        // the size of logInfos.
        _os.a(this.cmdType, 0);
        _os.a(this.logCount, 1);
        if (this.logInfos != null) {
            _os.a(this.logInfos, 2);
        }
        if (this.clientInfo != null) {
            _os.a(this.clientInfo, 3);
        }
        if (this.clientInfoStr != null) {
            _os.c(this.clientInfoStr, 4);
        }
        if (this.reportType != null) {
            _os.c(this.reportType, 5);
        }
        if (this.sessionId != null) {
            _os.c(this.sessionId, 6);
        }
        if (this.appKey != null) {
            _os.c(this.appKey, 7);
        }
        _os.a(this.fileSize, 8);
        if (this.tag != null) {
            _os.c(this.tag, 9);
        }
        _os.a(this.batchId, 10);
    }

    static ArrayList<LogInfo> cache_logInfos;
    static byte[] cache_clientInfo;
}
