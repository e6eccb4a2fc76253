/*
 * Handler that encodeStruct attaches to each JCE output stream; each call logs the buffer and both
 * lengths and overwrites JceCodec.pendingError, under the lock takePendingError uses.
 */
package ralraro.packet;

import ralraro.log.Logger;

import java.nio.ByteBuffer;

final class WupErrorHandler implements com.qq.taf.jce.f {
    @Override
    public void a(final IllegalArgumentException e, final ByteBuffer bs, final int oldLen,
            final int newLen) {
        Logger.info("WUPTOOL", "IllegalArgumentException bs = " + bs + " oldLen = " + oldLen
                + " newLen = " + newLen, e);
        synchronized (JceCodec.class) {
            JceCodec.pendingError = " IllegalArgumentException bs = " + bs + " oldLen = " + oldLen
                    + " newLen = " + newLen;
        }
    }
}
