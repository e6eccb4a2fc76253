/*
 * Parses a downstream packet set with setData: parseDownstream checks the header prefix, reads
 * version, crypto type, a flag word, session id and a length-prefixed B2 key, picks a cryptor from
 * the crypto type and stored tickets, then decrypts, optionally decompresses and decodes the body
 * into a QmfDownstream. The flag getters, getSessionId, getExtraInt and getCryptor report the last
 * parsed header. A null result covers failures and ping packets alike; isPing tells them apart.
 */
package ralraro.packet;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.buffer.ByteUtils;
import ralraro.compress.CompressorFactory;
import ralraro.compress.CompressorFactory.CompressionType;
import ralraro.crypt.BaseCryptor;
import ralraro.crypt.FixedKeyCryptor;
import ralraro.crypt.KeyedCryptor;
import ralraro.crypt.PlainCryptor;
import ralraro.log.Logger;
import ralraro.request.PacketHeader;
import ralraro.storage.TicketManager;

import com.tencent.base.util.BitUtils.Flags;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.ServerCapability;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class DownstreamParser {
	boolean flag16 = false;
    boolean flag32 = false;
    private boolean flag64;
    private boolean flag128;
    private boolean flag1024;
    
    private byte[] data;
    private boolean  ping;
    int extraInt = 0;
    long sessionId = 0;
    byte cryptoType = 1;
    byte[] b2Key = null;
    
    /**
     * Type 1 needs the B2 key read by parseDownstream: the current B2 ticket's key is used when
     * the packet key matches it, else the old ticket's when that matches, else the current
     * ticket's anyway. Type 2 gets a fixed-key cryptor, type 3 the A2 ticket's key, any other type
     * a plain cryptor. Null means a needed key or ticket is missing.
     */
    public BaseCryptor createCryptor(byte cryptoType,long sessionId) {
        if (cryptoType == 1) {
        	if(b2Key == null){
        		Logger.error("Parser", "create Cryptor fail B2 is NULL");
        		return null;
        	}
        	B2Ticket localB2Ticket1 = TicketManager.getB2Ticket(sessionId);
        	B2Ticket localB2Ticket2 = TicketManager.getOldB2Ticket(sessionId);
          
            if(localB2Ticket1 != null && Arrays.equals(b2Key, localB2Ticket1.getB2()))
            	return (localB2Ticket1.getKey() != null)?new KeyedCryptor(cryptoType, localB2Ticket1.getKey()):null;
           
            
            if(localB2Ticket2 != null && Arrays.equals(b2Key, localB2Ticket2.getB2())){
            	Logger.error("Parser", "B2 change, use old B2 ticket!");
            	return (localB2Ticket2.getKey() != null)?new KeyedCryptor(cryptoType, localB2Ticket2.getKey()):null;
            }
            
            Logger.error("Parser", "B2 not match use new B2 ticket!");
            return (localB2Ticket1!=null && localB2Ticket1.getKey() != null)?new KeyedCryptor(cryptoType, localB2Ticket1.getKey()):null;
        } 
        if (cryptoType == 2) {
            return new FixedKeyCryptor();
        }
        if (cryptoType == 3) {
            A2Ticket localA2Ticket = TicketManager.getA2Ticket(sessionId);

            if(localA2Ticket == null || localA2Ticket.getKey() == null)
            	return null;
            return new KeyedCryptor(cryptoType, localA2Ticket.getKey());
        }
        return new PlainCryptor();
    }
    
    public long getSessionId() {
        return this.sessionId;
    }
    
    
    /**
     * Decrypts everything after the first extraSize bytes, copying from this.data, the same array
     * parseDownstream passes in. Flag bit 2 marks compression: bit 8 picks ZIP, else bit 4 Snappy,
     * else the NONE compressor. A null cryptor, an out-of-range offset or a failed decryption or
     * decode yields null.
     */
    private QmfDownstream decodeBody(byte[] data, int extraSize,BaseCryptor cryptor,long sessionId,int flag) {
        byte[] bData = null;
        QmfDownstream response = null;
        if (cryptor != null && extraSize >= 0 && extraSize <= data.length) {
            // the body follows the header
            bData = new byte[data.length - extraSize];
            System.arraycopy(this.data, extraSize, bData, 0, data.length - extraSize);

            byte[] decoded = cryptor.decrypt(bData);

            if (decoded != null) {
                if (Flags.isSet(flag, 2)) {
                    if (Flags.isSet(flag, 8)) {
                        decoded = CompressorFactory.getCompressor(CompressionType.ZIP).decompress(decoded);
                    }else if (Flags.isSet(flag, 4)) {
                    	decoded = CompressorFactory.getCompressor(CompressionType.SNAPPY).decompress(decoded);
                    }  else {
                    	decoded = CompressorFactory.getCompressor(CompressionType.NONE).decompress(decoded);
                    }
                    response = (QmfDownstream) JceCodec.decodeStruct(QmfDownstream.class,
                            decoded);
                } else {
                    response = (QmfDownstream) JceCodec.decodeStruct(QmfDownstream.class,
                            decoded);
                }
            }
        }

        return response;
    }
    
    public void setData(byte[] data) {
        this.data = data;
    }
    
    public boolean isFlag16() {
        return flag16;
    }
    
    public int getExtraInt() {
        return extraInt;
    }
    
    
    
    public boolean isFlag32() {
        return flag32;
    }
    
    public boolean isFlag64() {
        return flag64;
    }
    
    public boolean isPing(){
    	return ping;
    }
    
    public QmfDownstream parseDownstream() {
    	ping = false;
        if (data == null) {
            return null;
        }

        ByteArrayInputStream bs = new ByteArrayInputStream(data);
        
        byte[] magic = ByteUtils.readBytes(bs, 4);

        if (!ByteUtils.bytesEqual(magic, PacketHeader.MAGIC)) {
            return null;
        }
       
        ByteUtils.readBytes(bs, 4);
        // The version byte decides in readHeaderExtra how many bytes follow the B2 key.
        int v = bs.read();
        cryptoType = (byte) bs.read();

        int ff = ByteUtils.bytesToInt(ByteUtils.readBytes(bs, 4));
        ping =Flags.isSet(ff, 256);
        // A ping returns before the flag fields are set, so they keep the previous packet's
        // values.
        if(ping) {
        	Logger.info("Parser", "this is ping request");
        	return null;
        }
        flag16 = Flags.isSet(ff, 16);
        flag32 = Flags.isSet(ff, 32);
        flag64 = Flags.isSet(ff, 64);
        // Bit 512 updates a process-wide server capability rather than a parser field.
        ServerCapability.getInstance().setShortCommandSupported(Flags.isSet(ff,512));
        flag128 = Flags.isSet(ff, 128);
        flag1024 = Flags.isSet(ff, 1024);
        ByteUtils.readBytes(bs, 4);
        byte[] sessionBytes = new byte[8];
        ByteUtils.readFully(bs, sessionBytes, 0, 8);
        long sessionId = ByteUtils.bytesToLong(sessionBytes);
        this.sessionId = sessionId;
        byte[] b2Len = new byte[2];
        ByteUtils.readFully(bs, b2Len, 0, 2);
        int b2LenInt = ByteUtils.bytesToShort(b2Len);
        // A negative length or one beyond the remaining bytes rejects the packet before the key
        // array is allocated.
        if (b2LenInt < 0 || b2LenInt > bs.available()) {
            Logger.error("Parser", "invalid b2 length " + b2LenInt);
            return null;
        }
        b2Key = new byte[b2LenInt];
        ByteUtils.readFully(bs, b2Key, 0, b2LenInt);
        
        // The fixed header is 28 bytes (4 prefix, 4 skipped, 1 version, 1 crypto type, 4 flags, 4
        // skipped, 8 session id, 2 length); a 16-byte key puts the body at 44.
        int extraSize = 28 + b2LenInt;
        
        BaseCryptor cryptor = this.createCryptor(cryptoType, sessionId);
        
        if (cryptor == null) {
        	Logger.error("Parser", "createCryptor fail");
            return null;
        }
        
        // With version 3 and a 16-byte key, 8 more bytes follow, so decryption starts at 28 + 16 +
        // 8 = 52.
        extraSize = this.readHeaderExtra(bs, extraSize, v);
        
        QmfDownstream response =  this.decodeBody(data, extraSize, cryptor, sessionId, ff);
        if (response == null) {
            return null;
        }

        // From version 3 on, a response extraInt below 1 is replaced by the header's, so header 7
        // and response 0 give 7.
        if ((v > 2) && (response.extraInt != this.extraInt) && (response.extraInt < 1)) {
            response.extraInt = this.extraInt;
        }

        return response;
    }
    
    /**
     * Before any parse the type defaults to 1 with no B2 key, so this returns null.
     */
    public BaseCryptor getCryptor() {
    	return this.createCryptor(cryptoType, this.sessionId);
    }
    
    public boolean isFlag128() {
        return flag128;
    }
    
    public boolean isFlag1024() {
        return flag1024;
    }
    /**
     * Version 2 skips 4 bytes; versions 3 and 4 skip 4 and read extraInt from the next 4; other
     * versions add nothing.
     */
    private int readHeaderExtra(final ByteArrayInputStream bs, int extraSize, final int cltip) {
        switch (cltip) {
            case 0x02: {
                ByteUtils.readBytes(bs, 4);
                extraSize += 4;
            }
            break;
            case 0x03:
            case 0x04: {
                ByteUtils.readBytes(bs, 4);
                extraInt = ByteUtils.bytesToInt(ByteUtils.readBytes(bs, 4));
                extraSize += 4 + 4;
            }
            break;
        }
        return extraSize;
    }
    
}
