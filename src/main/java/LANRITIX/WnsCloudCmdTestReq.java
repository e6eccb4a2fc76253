/*
 * Wraps one string, text, at tag 0, which defaults to empty. writeTo skips the tag entirely when
 * text has been set to null.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsCloudCmdTestReq extends JceStruct {

    public String text = "";

    @Override
    public void readFrom(c _is) {
        this.text = _is.a(0, false);
    }

    @Override
    public void writeTo(d _os) {
        if (this.text != null) {
            _os.c(this.text, 0);
        }
    }
}
