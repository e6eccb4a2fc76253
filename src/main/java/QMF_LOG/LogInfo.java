package QMF_LOG;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * One piece of a log file in a report: its time, level, flags, type, the file name, the bytes and
 * their offset in the file. Seven fields numbered 0 to 6.
 */
public final class LogInfo extends JceStruct {

    public long time = 0L;
    public int level = 0;
    public int flags = 0;
    public int logType = 0;
    public String fileName = "";
    public byte[] data = null;
    public int offset = 0;

    @Override
    public void readFrom(c _is) {
        this.time = _is.a(this.time, 0, false);
        this.level = _is.a(this.level, 1, false);
        this.flags = _is.a(this.flags, 2, false);
        this.logType = _is.a(this.logType, 3, false);
        this.fileName = _is.a(4, false);
        // The one-byte prototype array is created on the first read and shared through the static
        // field by every LogInfo.
        if (cache_data == null) {
            cache_data = new byte[1];
        }
        this.data = _is.a(cache_data, 5, false);
        this.offset = _is.a(this.offset, 6, false);
    }

    @Override
    public void writeTo(d _os) {
        // Every int and the long are written even when zero. Only a null fileName or data is left
        // out.
        _os.a(this.time, 0);
        _os.a(this.level, 1);
        _os.a(this.flags, 2);
        _os.a(this.logType, 3);
        if (this.fileName != null) {
            _os.c(this.fileName, 4);
        }
        if (this.data != null) {
            _os.a(this.data, 5);
        }
        // offset places this chunk's bytes within the named file, so chunks of one file can be put
        // back in order.
        _os.a(this.offset, 6);
    }

    static byte[] cache_data;
}
