package QMF_PROTOCAL;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

/**
 * Sent with a heartbeat in the extra map under "conf_info_req": a sequence number, the scene of
 * the heartbeat, and the text of the config the client holds (null when the scene's flag asks to
 * leave it out). Three fields numbered 0 to 2.
 */
public final class mobile_get_config_req extends JceStruct {

    public int seqNo = 0;
    public int scene = 0;
    public String configText = "";

    public mobile_get_config_req() {
    }

    public mobile_get_config_req(int seqNo, int scene, String configText) {
        this.seqNo = seqNo;
        this.scene = scene;
        this.configText = configText;
    }

    @Override
    public void readFrom(c _is) {
        this.seqNo = _is.a(this.seqNo, 0, false);
        this.scene = _is.a(this.scene, 1, false);
        this.configText = _is.a(2, false);
    }

    @Override
    public void writeTo(d _os) {
        // seqNo and scene are always written, even when 0.
        _os.a(this.seqNo, 0);
        _os.a(this.scene, 1);
        // A null configText is left out entirely, which is how the held config is omitted. An
        // empty string is still sent.
        if (this.configText != null) {
            _os.c(this.configText, 2);
        }
    }
}
