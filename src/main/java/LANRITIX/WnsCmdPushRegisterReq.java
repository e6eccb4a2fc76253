/*
 * Bundles twelve fields across tags 0 to 11: two byte arrays, two booleans, three shorts, an int
 * and four strings. readFrom walks the tags in ascending order and writeTo mirrors it. Primitives
 * are written unconditionally, and reference fields only when they are non-null.
 */
package LANRITIX;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class WnsCmdPushRegisterReq extends JceStruct {

    public byte[] token = null;
    public byte[] ticket = null;
    /**
     * sound and vibrate default to true and serviceType defaults to 1, so an instance from the
     * no-argument constructor differs from an all-zero one.
     */
    public boolean sound = true;
    public boolean vibrate = true;
    public short platform = 0;
    public short appType = 0;
    public String appVersion = "";
    public int serviceType = 1;
    public String language = "";
    public short pushType = 0;
    public String region = "";
    public String packageName = "";

    public WnsCmdPushRegisterReq() {
    }

    /**
     * Assigns each argument to its field as given. The token and ticket arrays are stored by
     * reference, not copied.
     */
    public WnsCmdPushRegisterReq(byte[] token, byte[] ticket, boolean sound, boolean vibrate,
                                 short platform, short appType, String appVersion, int serviceType,
                                 String language, short pushType, String region, String packageName) {
        this.token = token;
        this.ticket = ticket;
        this.sound = sound;
        this.vibrate = vibrate;
        this.platform = platform;
        this.appType = appType;
        this.appVersion = appVersion;
        this.serviceType = serviceType;
        this.language = language;
        this.pushType = pushType;
        this.region = region;
        this.packageName = packageName;
    }

    @Override
    public void readFrom(c _is) {
        // The two byte-array templates are static, created on the first readFrom and then reused
        // by every instance.
        if (cache_token == null) {
            cache_token = new byte[1];
            cache_token[0] = 0;
        }
        this.token = _is.a(cache_token, 0, false);

        if (cache_ticket == null) {
            cache_ticket = new byte[1];
            cache_ticket[0] = 0;
        }
        this.ticket = _is.a(cache_ticket, 1, false);

        // Scalar reads pass the field's current value, so a freshly constructed instance passes
        // its defaults true, true and 1 for tags 2, 3 and 7.
        this.sound = _is.a(this.sound, 2, false);
        this.vibrate = _is.a(this.vibrate, 3, false);
        this.platform = _is.a(this.platform, 4, false);
        this.appType = _is.a(this.appType, 5, false);
        // String reads take only the tag and false; no current value is passed in.
        this.appVersion = _is.a(6, false);
        this.serviceType = _is.a(this.serviceType, 7, false);
        this.language = _is.a(8, false);
        this.pushType = _is.a(this.pushType, 9, false);
        this.region = _is.a(10, false);
        this.packageName = _is.a(11, false);
    }

    @Override
    public void writeTo(d _os) {
        if (this.token != null) {
            _os.a(this.token, 0);
        }
        if (this.ticket != null) {
            _os.a(this.ticket, 1);
        }
        _os.a(this.sound, 2);
        _os.a(this.vibrate, 3);
        _os.a(this.platform, 4);
        _os.a(this.appType, 5);
        if (this.appVersion != null) {
            _os.c(this.appVersion, 6);
        }
        _os.a(this.serviceType, 7);
        if (this.language != null) {
            _os.c(this.language, 8);
        }
        _os.a(this.pushType, 9);
        if (this.region != null) {
            _os.c(this.region, 10);
        }
        if (this.packageName != null) {
            _os.c(this.packageName, 11);
        }
    }

    static byte[] cache_token;
    static byte[] cache_ticket;
}
