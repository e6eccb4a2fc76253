package QMF_LOG;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * The server's request to upload the logs of a time span (arriving as "wns.logupload"): the
 * span, the lowest level wanted, where to send them and how to label the report. Ten fields
 * numbered 0 to 9, in the order TraceUploadTask.upload takes them.
 */
public final class WnsCmdLogUploadReq extends JceStruct {

    /**
     * The span runs from startTime to endTime. Both stay 0 until read or set.
     */
    public long startTime = 0L;
    public long endTime = 0L;
    public int logLevel = 0;
    public String server = "";
    public String appKey = "";
    public String reportType = "";
    public String sessionId = "";
    public String extra = "";
    public long batchId = 0L;
    public String tag = "";

    @Override
    public void readFrom(c _is) {
        // Read in number order 0 to 9, the same numbers writeTo uses. Any new field needs the same
        // number in both methods.
        this.startTime = _is.a(this.startTime, 0, false);
        this.endTime = _is.a(this.endTime, 1, false);
        this.logLevel = _is.a(this.logLevel, 2, false);
        this.server = _is.a(3, false);
        this.appKey = _is.a(4, false);
        this.reportType = _is.a(5, false);
        this.sessionId = _is.a(6, false);
        this.extra = _is.a(7, false);
        this.batchId = _is.a(this.batchId, 8, false);
        this.tag = _is.a(9, false);
    }

    @Override
    public void writeTo(d _os) {
        // startTime, endTime, logLevel and batchId are written even when zero. Each string is
        // written only when non-null, so an empty string and null differ on the wire.
        _os.a(this.startTime, 0);
        _os.a(this.endTime, 1);
        _os.a(this.logLevel, 2);
        if (this.server != null) {
            _os.c(this.server, 3);
        }
        if (this.appKey != null) {
            _os.c(this.appKey, 4);
        }
        if (this.reportType != null) {
            _os.c(this.reportType, 5);
        }
        if (this.sessionId != null) {
            _os.c(this.sessionId, 6);
        }
        if (this.extra != null) {
            _os.c(this.extra, 7);
        }
        _os.a(this.batchId, 8);
        if (this.tag != null) {
            _os.c(this.tag, 9);
        }
    }
}
