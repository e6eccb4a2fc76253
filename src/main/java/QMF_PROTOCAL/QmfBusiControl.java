package QMF_PROTOCAL;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * Sent in a reply's extra map under "busiCompCtl": compFlag 1 means the business bytes are
 * zip-compressed, 2 gzip, 0 plain. One field numbered 0.
 */
public final class QmfBusiControl extends JceStruct {

    /**
     * A new instance means plain, 0, until read or set.
     */
    public int compFlag = 0;

    public QmfBusiControl() {
    }

    public QmfBusiControl(int compFlag) {
        this.compFlag = compFlag;
    }

    @Override
    public void readFrom(c _is) {
        this.compFlag = _is.a(this.compFlag, 0, false);
    }

    @Override
    public void writeTo(d _os) {
        // Always written, 0 included.
        _os.a(this.compFlag, 0);
    }
}
