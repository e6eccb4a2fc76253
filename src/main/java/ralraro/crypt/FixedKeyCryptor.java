/*
 * Mode 2 cryptor whose 16-byte key is fixed in the constructor and stored in the base field.
 * encrypt and decrypt pass the whole input array with that key to ByteCipher, and return null for
 * null input.
 */
package ralraro.crypt;

import ralraro.codec.ByteCipher;

public class FixedKeyCryptor extends BaseCryptor {

    /*
     * (non-Javadoc)
     * 
     * @see ralraro.crypt.BaseCryptor#encrypt(byte[])
     */
    @Override
    public byte[] encrypt(byte[] data) {
        byte[] ret = null;

        if (data == null) {
            return null;
        }

        ret = ByteCipher.encrypt(data, 0, data.length, this.key);
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ralraro.crypt.BaseCryptor#decrypt(byte[])
     */
    @Override
    public byte[] decrypt(byte[] src) {
        byte[] ret = null;

        if (src == null) {
            return null;
        }

        ret = ByteCipher.decrypt(src, 0, src.length, this.key);
        return ret;
    }

    public FixedKeyCryptor() {
        super((byte) 2, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
    }

}
