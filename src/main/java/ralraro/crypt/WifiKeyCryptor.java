/*
 * DES encryption keyed by the Wi-Fi MAC address string and a device string, both read from the
 * system on every getKey call through computeKey. encrypt and decrypt pass that key to the static
 * DES helpers, which swallow every exception without logging and return null instead. Because the
 * key depends on current Wi-Fi state, data decrypts only while computeKey yields the same leading
 * bytes it had at encryption.
 */
package ralraro.crypt;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.base.util.RandomUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class WifiKeyCryptor extends BaseCryptor {
    Context context = null;

    /*
     * (non-Javadoc)
     * 
     * @see ralraro.crypt.BaseCryptor#encrypt(byte[])
     */
    @Override
    public byte[] encrypt(byte[] data) {
        byte[] ret = null;

        if (data != null) {
            ret = WifiKeyCryptor.encryptWithKey(data, this.getKey());
        }

        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ralraro.crypt.BaseCryptor#getKey()
     */
    @Override
    public byte[] getKey() {
        return this.computeKey();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ralraro.crypt.BaseCryptor#decrypt(byte[])
     */
    @Override
    public byte[] decrypt(byte[] src) {
        byte[] ret = null;

        if (src != null) {
            ret = WifiKeyCryptor.decryptWithKey(src, this.getKey());
        }

        return ret;
    }

    public WifiKeyCryptor(Context c) {
        // Mode 4, the same byte ConfigKeyCryptor uses; the base key stays null because getKey is
        // overridden.
        super((byte) 4, null);

        this.context = c;
    }

    // key is built from the wifi MAC address and the device name
    protected byte[] computeKey() {
        byte[] fixKey = { 0, 1, 2, 3, 4, 5 };
        String key = null;

        // Example: MAC "aa:bb:cc:dd:ee:ff" and device string "xy65" give "aa:bb:cc:dd:ee:ffxy65",
        // of which DES uses only the first 8 bytes, "aa:bb:cc".
        key = this.getWifiMac() + this.getDeviceModel();
        return (key != null) ? key.getBytes() : fixKey;
    }

    public static byte[] encryptWithKey(byte[] src, byte[] key) {
        byte[] ret = null;

        try {
            SecureRandom sr = RandomUtil.getSecureRandom();
            Cipher cipher = Cipher.getInstance("DES");

            SecretKey theKey = makeDesKey(key);
            cipher.init(Cipher.ENCRYPT_MODE, theKey, sr);

            ret = cipher.doFinal(src);
        } catch (Exception e) {
            // do nothing
        }

        return ret;
    }

    public static byte[] decryptWithKey(byte[] src, byte[] key) {
        byte[] ret = null;

        try {
            SecureRandom sr = RandomUtil.getSecureRandom();
            Cipher cipher = Cipher.getInstance("DES");

            SecretKey theKey = makeDesKey(key);
            cipher.init(Cipher.DECRYPT_MODE, theKey, sr);

            ret = cipher.doFinal(src);
        } catch (Exception e) {
            // do nothing...
        }

        return ret;
    }

    private static SecretKey makeDesKey(byte[] key) {
        SecretKey ret = null;

        try {
            // Fewer than 8 key bytes or a null key make DESKeySpec throw; the resulting null key
            // then makes cipher.init fail, so the caller returns null.
            DESKeySpec dks = new DESKeySpec(key);
            ret = SecretKeyFactory.getInstance("DES").generateSecret(dks);
        } catch (Exception e) {
            // do nothing
        }

        return ret;
    }

    private String getWifiMac() {
        String ret = "";

        do {
            // Returns "" when there is no context, Wi-Fi service or connection info; otherwise it
            // returns whatever getMacAddress reports.
            if (this.context == null) {
                break;
            }

            WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                break;
            }

            WifiInfo wi = wm.getConnectionInfo();
            if (wi == null) {
                break;
            }

            ret = wi.getMacAddress();
        } while (false);

        return ret;
    }

    private String getDeviceModel() {
        String ret = "";
        String head = Build.MANUFACTURER;
        String trail = Build.DEVICE.toLowerCase();

        // Lowercased Build.DEVICE followed by the decimal hashCode of Build.MANUFACTURER: device
        // "XY" and manufacturer "A" (hash 65) give "xy65", and the hash may be negative.
        ret = trail + head.hashCode();

        return ret;
    }
}
