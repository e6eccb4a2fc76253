/*
 * DES encryption keyed by a random number kept in the app's shared preferences plus a caller-given
 * suffix. encrypt and decrypt call getKey, which rebuilds the key through computeKey on every call
 * instead of using the base key field. They then pass that key to the static DES helpers. The
 * random part is created once and reused, so data stays decryptable across restarts while that
 * preference survives. Any cipher or key failure is logged and yields null.
 */
package ralraro.crypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ralraro.log.Logger;

import com.tencent.base.util.RandomUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ConfigKeyCryptor extends BaseCryptor {
    Context context = null;

    String suffix = "10000";

    /*
     * (non-Javadoc)
     * 
     * @see ralraro.crypt.BaseCryptor#encrypt(byte[])
     */
    @Override
    public byte[] encrypt(byte[] data) {
        byte[] ret = null;

        if (data != null) {
            ret = ConfigKeyCryptor.encryptWithKey(data, this.getKey());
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
            ret = ConfigKeyCryptor.decryptWithKey(src, this.getKey());
        }

        return ret;
    }

    public ConfigKeyCryptor(Context c, String s) {
        // Mode 4 with no stored key; the base key field stays null because getKey is overridden.
        super((byte) 4, null);

        this.context = c;
        this.suffix = s;
    }

    // key is a stored random value plus the suffix
    protected byte[] computeKey() {
        String hash = null;
        SharedPreferences prefs = null;

        do {
            // Without a context, or if no preferences are returned, the loop is left and the
            // suffix-based fallback key below is used.
            if (this.context == null) {
                break;
            }

            prefs = context.getSharedPreferences("wns.config.start",
                    Context.MODE_PRIVATE);
            if (prefs == null) {
                break;
            }

            hash = prefs.getString("config.hashtime", "");
            // A missing or empty value means first use; the new long is written back with a
            // synchronous commit so later calls and later runs build the same key.
            if (TextUtils.isEmpty(hash)) {
                hash = String.valueOf(new SecureRandom().nextLong());

                // save here, and use the same one next time...
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("config.hashtime", hash);
                editor.commit();
            }

            // Example: a stored "123456789" and suffix "10000" give the bytes of "12345678910000"
            // in the platform default charset.
            return (hash + this.suffix).getBytes();
        } while (false);

        return (this.suffix != null) ? this.suffix.getBytes() : "HASHASHASHASH".getBytes();
    }

    public static byte[] encryptWithKey(byte[] src, byte[] key) {
        byte[] ret = null;

        do {
            try {
                SecureRandom sr = RandomUtil.getSecureRandom();
                // Only the algorithm is named, so block mode and padding are the provider's
                // defaults; decryptWithKey names the same transformation so both sides match.
                Cipher cipher = Cipher.getInstance("DES");

                SecretKey theKey = makeDesKey(key);
                cipher.init(Cipher.ENCRYPT_MODE, theKey, sr);

                ret = cipher.doFinal(src);
            } catch (Exception e) {
                // Any exception, including a null key from makeDesKey or bad padding on decrypt,
                // is logged and the method returns null.
                Logger.error("DES", "CRYPT FAILED :(", e);
            }
        } while (false);

        return ret;
    }

    public static byte[] decryptWithKey(byte[] src, byte[] key) {
        byte[] ret = null;

        do {
            try {
                SecureRandom sr = RandomUtil.getSecureRandom();
                Cipher cipher = Cipher.getInstance("DES");
                SecretKey theKey = makeDesKey(key);
                cipher.init(Cipher.DECRYPT_MODE, theKey, sr);

                ret = cipher.doFinal(src);
            } catch (Exception e) {
                Logger.error("DES", "DECRYPT FAILED :(", e);
            }
        } while (false);

        return ret;
    }

    private static synchronized SecretKey makeDesKey(byte[] key) {
        SecretKey ret = null;

        do {
            try {
                // DESKeySpec reads only the first 8 bytes of the key and throws for fewer than 8
                // bytes or a null array; the failure is logged and null is returned.
                DESKeySpec dks = new DESKeySpec(key);
                ret = SecretKeyFactory.getInstance("DES")
                        .generateSecret(dks);
            } catch (Exception e) {
                Logger.error("DES", "GET KEY FAILED :(", e);
            }
        } while (false);

        return ret;
    }
}
