/*
 * Sends a caller-supplied body under any command and reports the outcome to a ResponseCallback,
 * logging each step to NetworkDiagnostics under the sequence number. The crypt type chosen at
 * construction decides, in createStrategy, whether the packet goes out plain, with a fixed key, or
 * with the key of a B2 or A2 ticket. onError rewrites one error code for short commands the server
 * cannot handle.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.data.ServerCapability;

import ralraro.crypt.BaseCryptor;
import ralraro.crypt.FixedKeyCryptor;
import ralraro.crypt.KeyedCryptor;
import ralraro.crypt.PlainCryptor;
import ralraro.log.Logger;
import ralraro.log.NetworkDiagnostics;
import ralraro.storage.TicketManager;

public class TransferRequest extends RequestBase
{

    /**
     * Body returned unchanged by buildBusiData, kept by reference and not copied.
     */
    byte data[];
    /**
     * Crypt type: 1 uses the B2 ticket key, 2 a fixed key and 3 the A2 ticket key, while 0 or any
     * other value means plain.
     */
    int cryptType;

    /**
     * Here l goes to RequestBase, abyte0 is the body, s the command, flag adds flag bits, flag1
     * sets the ack, i the crypt type, j the timeout and abyte1 the extra data.
     */
    public TransferRequest(long l, byte abyte0[], String s, boolean flag, boolean flag1, int i, int j, ResponseCallback responsecallback, 
            byte abyte1[])
    {
        super(l);
        data = null;
        cryptType = 0;
        setNeedAck(flag1);
        setCommand(s);
        setCallback(responsecallback);
        cryptType = i;
        timeout = j;
        extraData = abyte1;
        data = abyte0;
        // ORs bits 0x10 and 0x80000 into the existing flags, so 0 becomes 0x80010.
        if(flag)
            flags = flags | 0x10 | 0x80000;
        NetworkDiagnostics.getInstance().appendLog(getSeqNo(), (new StringBuilder()).append("seq=").append(getSeqNo()).append(",cmd=").append(s).append(",timeout=").append(j).append(",").toString(), true);
    }

    @Override
    void onError(int i, String s)
    {
        Logger.error("TransferRequest", (new StringBuilder()).append(String.format("[S:%d] ", new Object[] {
            Integer.valueOf(getSeqNo())
        })).append(String.format("[C:%s] ", new Object[] {
            getCommand()
        })).append("requestFailed errCode = ").append(i).append(WnsError.getErrorMessage(i)).toString());
        NetworkDiagnostics.getInstance().appendLog(getSeqNo(), (new StringBuilder()).append(", Result[requestFailed errCode =").append(i).append(", errMsg=").append(s).append("]").toString());
        if(callback != null)
        {
            // For 2103 on a command starting with $, the callback receives 563 when the server
            // lacks short-command support. The code is rewritten only when a callback exists.
            if(i == 2103 && getCommand().startsWith("$") && !ServerCapability.getInstance().isShortCommandSupported())
            {
                i = 563;
                Logger.error("TransferRequest", "The server not support short command, pls uses long command!");
            }
            callback.onError(getRequestId(), i, s);
        }
    }

    @Override
    void onResponse(QmfDownstream qmfdownstream)
    {
        try
        {
            NetworkDiagnostics.getInstance().appendLog(getSeqNo(), (new StringBuilder()).append(", Result[WnsCode=").append(qmfdownstream.wnsCode).append(", bizCode=").append(qmfdownstream.bizCode).append(",errMs=").append(qmfdownstream.errMsg).append("]").toString());
            Logger.info("TransferRequest", (new StringBuilder()).append(String.format("[S:%d] ", new Object[] {
                Integer.valueOf(getSeqNo())
            })).append(String.format("[C:%s] ", new Object[] {
                getCommand()
            })).append("requestSuccess").toString());
            // Passes code 0, the downstream and the inherited needDecrypt flag. Any exception from
            // the callback is caught and logged, not rethrown.
            if(callback != null)
                callback.onResponse(getRequestId(), 0, qmfdownstream, needDecrypt);
        }
        catch(Exception exception)
        {
            Logger.info("TransferRequest", "Transfer request exception", exception);
        }
    }

    @Override
    byte[] buildBusiData()
    {
        return data;
    }

    /**
     * Also appends the description to this sequence number's diagnostics log each time it is
     * called.
     */
    @Override
    public String getDescription()
    {
        String s = super.getDescription();
        NetworkDiagnostics.getInstance().appendLog(getSeqNo(), s);
        return s;
    }

    /**
     * Ticket-based types fall back to FixedKeyCryptor when the ticket or its key is missing. Each
     * lookup also stores its result in the inherited field. Type 1 finds the ticket by request id
     * and builds a KeyedCryptor with first argument 1; type 3 finds ticketInfo by account key and
     * uses 3.
     */
    @Override
    protected BaseCryptor createStrategy()
    {
        switch(cryptType)
        {
        case 1: // '\001'
            ticket = TicketManager.getB2Ticket(getRequestId());
            if(ticket != null)
            {
                if(ticket.getKey() != null)
                    return new KeyedCryptor((byte)1, ticket.getKey());
                else
                    return new FixedKeyCryptor();
            } else
            {
                return new FixedKeyCryptor();
            }

        case 2: // '\002'
            return new FixedKeyCryptor();

        case 3: // '\003'
            ticketInfo = TicketManager.getA2Ticket(getAccountKey());
            if(ticketInfo != null)
            {
                if(ticketInfo.getKey() != null)
                    return new KeyedCryptor((byte)3, ticketInfo.getKey());
                else
                    return new FixedKeyCryptor();
            } else
            {
                return new FixedKeyCryptor();
            }

        case 0: // '\0'
        default:
            return new PlainCryptor();
        }
    }
}
