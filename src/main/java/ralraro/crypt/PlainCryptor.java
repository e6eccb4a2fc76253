/*
 * Mode 0 pass-through: encrypt and decrypt return the very array they receive, without copying, so
 * null stays null.
 */
package ralraro.crypt;

public class PlainCryptor extends BaseCryptor {

    /*
     * (non-Javadoc)
     * 
     * @see ralraro.crypt.BaseCryptor#encrypt(byte[])
     */
    @Override
    public byte[] encrypt(byte[] src) {
        return src;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ralraro.crypt.BaseCryptor#decrypt(byte[])
     */
    @Override
    public byte[] decrypt(byte[] src) {
        return src;
    }

    public PlainCryptor() {
        super((byte) 0, null);

        return;
    }
}
