/*
 * Abstract base of the byte-array cryptors: it holds the mode byte and key given to the
 * constructor, and each subclass supplies encrypt and decrypt.
 */
package ralraro.crypt;

public abstract class BaseCryptor {
    private static final String TAG = BaseCryptor.class.getName();

    byte mode = (byte) 0;

    byte[] key = null;

    public BaseCryptor(byte m, byte[] k) {
        this.mode = m;
        this.key = k;
    }

    public byte getMode() {
        return this.mode;
    }

    public abstract byte[] encrypt(byte[] src);

    public byte[] getKey() {
        return this.key;
    }

    public abstract byte[] decrypt(byte[] src);
}
