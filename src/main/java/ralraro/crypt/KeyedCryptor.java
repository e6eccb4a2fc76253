/*
 * Cryptor whose mode and key are both supplied by the caller; encrypt and decrypt hand the whole
 * input and getKey() to ByteCipher, returning null for null input.
 */
package ralraro.crypt;

import ralraro.codec.ByteCipher;

public class KeyedCryptor extends BaseCryptor {
    @Override
    public byte[] encrypt(byte[] src) {
        byte[] ret = null;

        if (src == null) {
            return null;
        }

        ret = ByteCipher.encrypt(src, 0, src.length, this.getKey());
        return ret;
    }

    @Override
    public byte[] decrypt(byte[] src) {
        byte[] ret = null;

        if (src == null) {
            return null;
        }

        ret = ByteCipher.decrypt(src, 0, src.length, this.getKey());
        return ret;
    }

    public KeyedCryptor(byte cryptMode, byte[] keyResult) {
        super(cryptMode, keyResult);
    }
}
