/*
 * Holds a config reply as a JCE struct: the settings map under tag 0, the version text under 1 and
 * the flag under 2. writeTo leaves out a null map or version but always writes configFlag.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.HashMap;
import java.util.Map;

/**
 * The config a heartbeat reply brings under "conf_info_rsp": the settings by name, their version
 * text and flags. Three fields numbered 0 to 2.
 */
public final class mobile_get_config_rsp extends JceStruct {

    public Map<String, String> configData = null;
    public String configVersion = "";
    public int configFlag = 0;

    public mobile_get_config_rsp() {
    }

    public mobile_get_config_rsp(Map<String, String> configData, String configVersion, int configFlag) {
        this.configData = configData;
        this.configVersion = configVersion;
        this.configFlag = configFlag;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(c _is) {
        // The first read builds a map with one entry, an empty-string key and value, and keeps it
        // statically; later reads by any instance reuse it as the value passed with tag 0.
        if (cache_configData == null) {
            cache_configData = new HashMap<String, String>();
            cache_configData.put("", "");
        }
        this.configData = (Map<String, String>) _is.a((Object) cache_configData, 0, false);
        this.configVersion = _is.a(1, false);
        this.configFlag = _is.a(this.configFlag, 2, false);
    }

    @Override
    public void writeTo(d _os) {
        if (this.configData != null) {
            _os.a(this.configData, 0);
        }
        if (this.configVersion != null) {
            _os.c(this.configVersion, 1);
        }
        _os.a(this.configFlag, 2);
    }

    static Map<String, String> cache_configData;
}
