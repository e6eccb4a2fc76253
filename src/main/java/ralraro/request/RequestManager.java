/*
 * Tracks requests awaiting replies in a map keyed by sequence number, and routes each incoming
 * packet either to its matching request or to a push receiver. encodeRequest builds a packet,
 * optionally derives a session hash, and registers requests that need a response. onRecv loads raw
 * bytes into the shared parser and passes parsed downstreams to handleResponse. onTlvRecv decrypts
 * and decompresses chunk payloads using the parser state left by the last onRecv. Timeout and
 * cleanup methods remove entries before completing them, so a late reply no longer finds its
 * request.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import android.text.TextUtils;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.data.Client;
import com.tencent.wns.service.ServiceContext;

import ralraro.buffer.ByteUtils;
import ralraro.compress.Compressor;
import ralraro.compress.CompressorFactory;
import ralraro.config.ConfigManager;
import ralraro.crypt.BaseCryptor;
import ralraro.log.Logger;
import ralraro.packet.DeviceInfo;
import ralraro.packet.DownstreamParser;
import ralraro.push.LogUploadHandler;
import ralraro.push.PushHandler;
import ralraro.push.PushReceiver2;
import ralraro.session.PushDispatcher;
import ralraro.session.ResponseTask;
import ralraro.storage.TicketManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RequestManager
{

    /**
     * Sequence number to RequestBase for requests sent and still expecting a reply. It is filled
     * only by encodeRequest and emptied by reply handling, timeouts and cleanup.
     */
    private ConcurrentHashMap requestMap;

    /**
     * Sequence number to RequestBase for requests added through addPendingRequest. forceAllTimeout
     * and handleRemainRequests drain it.
     */
    private ConcurrentHashMap pendingRequests;

    /**
     * Command name to push receiver, consulted only when a reply matches no tracked request.
     */
    private ConcurrentHashMap pushHandlers;

    /**
     * One parser reused for every packet. onTlvRecv reads the sequence number and cryptor the
     * parser kept from the last setData call made in onRecv.
     */
    private DownstreamParser packetCodec;

    private boolean sessionIdEnabled;

    /**
     * Last request hash sent, where 0 means none. It returns to 0 on codes 1053 and 1065, and
     * whenever session ids are switched off.
     */
    private long sessionHash;

    private final String appDlUrlKey = "app_dl_url";

    private final String pushAttachKey = "PUSH_ATTACH";

    private SessionListener sessionListener;

    public RequestManager(SessionListener sessionlistener)
    {
        requestMap = new ConcurrentHashMap();
        pendingRequests = new ConcurrentHashMap();
        pushHandlers = new ConcurrentHashMap();
        sessionListener = null;
        packetCodec = new DownstreamParser();
        sessionIdEnabled = false;
        sessionHash = 0L;
        // Only these two commands have receivers; any other command reaches one only through the
        // flag2 fallback in handleResponse.
        pushHandlers.put("wns.logupload", LogUploadHandler.getInstance());
        pushHandlers.put("wns.push", PushHandler.getInstance());
        sessionListener = sessionlistener;
    }

    /**
     * Forwards an accepted push with uin, command, sequence number and the current time in whole
     * seconds (1700000000123 ms becomes 1700000000). The attachment stays null unless both reader
     * checks for the PUSH_ATTACH key pass.
     */
    private void notifyPush(QmfDownstream qmfdownstream)
    {
        com.qq.jce.wup.d reader = new com.qq.jce.wup.d();
        reader.a(qmfdownstream.extra);
        String s = null;
        if(!reader.d() && reader.b("PUSH_ATTACH"))
            s = (String)reader.d("PUSH_ATTACH");
        PushDispatcher.getInstance().dispatchPush(qmfdownstream.uin, qmfdownstream.serviceCmd, qmfdownstream.seq, System.currentTimeMillis() / 1000L, s);
    }

    /**
     * Joins the payload string, device info, salt and client identity (app id, version, build and
     * release, or empty when there is no client). It returns the String.hashCode of that text
     * widened to long, so equal inputs always give equal values within the int range.
     */
    private long computeRequestHash(RequestBase requestbase)
    {
        byte abyte0[] = requestbase.getPayload();
        String s = DeviceInfo.getInstance().getDeviceInfo(false);
        String s1 = RequestBase.getSalt();
        Client client = ServiceContext.getClient();
        String s2 = client == null ? "" : (new StringBuilder()).append(client.getAppId()).append(client.getVersion()).append(client.getBuild()).append(client.getRelease()).toString();
        return (new StringBuilder()).append(ByteUtils.bytesToString(abyte0)).append(s).append(s1).append(s2).toString().hashCode();
    }

    public int getRequestCount()
    {
        return requestMap.size();
    }

    /**
     * Removing before completing means a reply arriving later falls to the push branch of
     * handleResponse. An unknown sequence number is ignored.
     */
    public void timeoutRequest(int i)
    {
        RequestBase requestbase = (RequestBase)requestMap.remove(Integer.valueOf(i));
        if(requestbase != null)
            requestbase.completeWithError(515, "read time out");
    }

    /**
     * Works in three passes. It drains requestMap, also dropping each request from
     * pendingRequests, then drains what is left in pendingRequests, and only then completes every
     * collected request with the given code and message. Because the first pass already removes
     * pending entries, a request held in both maps is collected once. Removing from a
     * ConcurrentHashMap while iterating it is allowed.
     */
    public void forceAllTimeout(int i, String s)
    {
        RequestBase requestbase = null;
        ConcurrentLinkedQueue concurrentlinkedqueue = new ConcurrentLinkedQueue();
        for(Iterator iterator = requestMap.keySet().iterator(); iterator.hasNext();)
        {
            Integer integer = (Integer)iterator.next();
            if(integer != null)
            {
                requestbase = (RequestBase)requestMap.get(integer);
                requestMap.remove(integer);
                if(requestbase != null)
                {
                    concurrentlinkedqueue.add(requestbase);
                    removePendingRequest(requestbase);
                }
            }
        }

        for(Iterator iterator1 = pendingRequests.entrySet().iterator(); iterator1.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator1.next();
            requestbase = (RequestBase)entry.getValue();
            if(requestbase != null)
            {
                removePendingRequest(requestbase);
                concurrentlinkedqueue.add(requestbase);
            }
        }

        for(Iterator iterator2 = concurrentlinkedqueue.iterator(); iterator2.hasNext();)
        {
            requestbase = (RequestBase)iterator2.next();
            if(requestbase != null)
            {
                Logger.error("RequestManager", (new StringBuilder()).append("forceAllTimeout requestMap request = ").append(requestbase.getCommand()).append(" error code = ").append(i).toString());
                requestbase.completeWithError(i, s);
            }
        }

        concurrentlinkedqueue.clear();
    }

    public void setSessionHash(long l)
    {
        sessionHash = l;
    }

    /**
     * onRecv passes these in order: the parser's session id, flag, flag1, the downstream, the
     * receive start time and flag2. A reply matches when a tracked request has the same sequence
     * number and either the same command ignoring case or an empty command, and flag2 is false.
     * With flag true the request stays in requestMap and no read time is set.
     */
    public void handleResponse(long l, boolean flag, boolean flag1, QmfDownstream qmfdownstream, long l1, boolean flag2)
    {
        if(qmfdownstream == null)
        {
            Logger.warn("RequestManager", "handleResponse : null QmfDownstream.");
            return;
        }
        Logger.info("RequestManager", (new StringBuilder()).append(String.format("[Session No:%d] ", new Object[] {
            Integer.valueOf(sessionListener != null ? sessionListener.getSessionCount() : 0)
        })).append(String.format("[S:%d] ", new Object[] {
            Integer.valueOf(qmfdownstream.seq)
        })).append(String.format("[C:%s] ", new Object[] {
            qmfdownstream.serviceCmd
        })).append("handleResponse [WnsCode = ").append(qmfdownstream.wnsCode).append("]").toString());
        RequestBase requestbase = (RequestBase)requestMap.get(qmfdownstream.seq);
        if(requestbase != null && (requestbase.getCommand().equalsIgnoreCase(qmfdownstream.serviceCmd) || TextUtils.isEmpty(qmfdownstream.serviceCmd)) && !flag2)
        {
            if(!flag)
                requestMap.remove(Integer.valueOf(qmfdownstream.seq));
            requestbase.setSuccess(flag);
            requestbase.setServerTime(l1);
            requestbase.setRecvTime(System.currentTimeMillis());
            if(!flag)
                requestbase.setReadTime(System.currentTimeMillis());
            // Code 1915 dispatches a WNS error carrying an optional download URL from extra, plus
            // errMsg or, when errMsg is null, a built-in message. Processing then continues, so
            // the request is still dispatched below.
            if(qmfdownstream.wnsCode == 1915)
            {
                String s1 = null;
                com.qq.jce.wup.d reader = new com.qq.jce.wup.d();
                reader.a(qmfdownstream.extra);
                if(!reader.d() && reader.b("app_dl_url"))
                    s1 = (String)reader.d("app_dl_url");
                String s2 = "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684QQ\u53f7\u7801\u6ca1\u6709\u83b7\u5f97\u5185\u6d4b\u8d44\u683c\uff0c\u8bf7\u4e0b\u8f7d\u5916\u7f51\u6b63\u5f0f\u7248\u4f7f\u7528\u3002";
                if(qmfdownstream.errMsg != null)
                    s2 = qmfdownstream.errMsg;
                PushDispatcher.getInstance().dispatchWnsError(qmfdownstream.wnsCode, s2, s1);
            }
            // Code 1053 clears the hash and hands the request to the listener; only in this branch
            // is the request not dispatched.
            if(qmfdownstream.wnsCode == 1053)
            {
                Logger.error("RequestManager", "handleResponse WnsCode == Error.WNS_CODE_ACC_INVALID_SESSIONHASH");
                setSessionHash(0L);
                if(sessionListener != null)
                    sessionListener.onSessionRequest(requestbase);
            } else
            {
                // Code 1062 reports a session error and code 1065 clears the hash and the ticket
                // for session id l. In both cases, as for any other code, the request is then
                // dispatched if it needs a response.
                if(qmfdownstream.wnsCode == 1062)
                {
                    Logger.warn("RequestManager", (new StringBuilder()).append("handleResponse WnsCode == ").append(qmfdownstream.wnsCode).append(", reconnect").toString());
                    if(sessionListener != null)
                        sessionListener.onSessionError(qmfdownstream.wnsCode);
                } else
                if(qmfdownstream.wnsCode == 1065)
                {
                    setSessionHash(0L);
                    TicketManager.clearTicket(l);
                }
                // Dispatch type 0 carries the whole downstream, while onTlvRecv uses type 1 with a
                // decoded buffer.
                if(requestbase.needsResponse())
                {
                    requestbase.setStamp(l);
                    requestbase.setDownstream(qmfdownstream);
                    PushDispatcher.getInstance().dispatch(requestbase, 0);
                }
            }
        } else
        {
            // No matching request: treat the packet as a server push
            String s = qmfdownstream.serviceCmd;
            if(s != null && s.length() > 0)
            {
                // notifyPush runs only when the receiver returns true and flag1 is set.
                PushReceiver2 pushreceiver2 = (PushReceiver2)pushHandlers.get(s);
                if(pushreceiver2 == null && flag2)
                    pushreceiver2 = PushHandler.getInstance();
                if(pushreceiver2 != null)
                {
                    Logger.warn("RequestManager", "is push message coming");
                    if(pushreceiver2.onPush(qmfdownstream) && flag1)
                        notifyPush(qmfdownstream);
                } else
                {
                    Logger.error("RequestManager", (new StringBuilder()).append(" got a unknown message1: cmd=").append(qmfdownstream.serviceCmd).append(", seqNo=").append(qmfdownstream.seq).toString());
                }
            } else
            {
                Logger.error("RequestManager", (new StringBuilder()).append(" got a unknown message2: cmd=").append(qmfdownstream.serviceCmd).append(", seqNo=").append(qmfdownstream.seq).toString());
            }
        }
    }

    /**
     * Session ids stay on only when config EnableSessionId is 1 and the server flag is true, so a
     * missing key (default 0) keeps them off. Turning them off resets the hash, so encodeRequest
     * then sends 0.
     */
    public void setSessionIdEnabled(boolean flag)
    {
        if(ConfigManager.getInstance().getConfig().getLong("EnableSessionId", 0L) == 1L)
            sessionIdEnabled = flag;
        else
            sessionIdEnabled = false;
        if(!sessionIdEnabled)
            setSessionHash(0L);
    }

    /**
     * Handles one chunk for the sequence number the parser holds. Here flag marks the chunk as
     * compressed, flag1 marks it as final, and i is the expected decompressed length. A final
     * chunk removes the request before decoding. Decrypt, decompress and length failures remove
     * the request and complete it with 554, 555 or 556. A missing cryptor or compressor just
     * returns false.
     */
    public boolean onTlvRecv(boolean flag, boolean flag1, int i, byte abyte0[])
    {
        RequestBase requestbase = (RequestBase)requestMap.get(packetCodec.getExtraInt());
        if(requestbase == null)
        {
            Logger.error("RequestManager", "onTlvRecv request == null");
            return false;
        }
        if(flag1)
        {
            requestMap.remove(Integer.valueOf(packetCodec.getExtraInt()));
            requestbase.setReadTime(System.currentTimeMillis());
        }
        if(!requestbase.needsResponse())
            return true;
        // Records the raw chunk length plus 9.
        requestbase.setRecvLength(abyte0.length + 9);
        byte abyte1[] = null;
        if(packetCodec != null)
        {
            BaseCryptor basecryptor = packetCodec.getCryptor();
            if(basecryptor == null)
            {
                Logger.error("RequestManager", "onTlvRecv createCryptor fail");
                return false;
            }
            byte abyte2[] = basecryptor.decrypt(abyte0);
            if(abyte2 == null)
            {
                requestMap.remove(Integer.valueOf(packetCodec.getExtraInt()));
                requestbase.setErrorCode(Integer.valueOf(554));
                requestbase.completeWithError(554, "onTlvRecv decrypt fail!");
                return false;
            }
            abyte1 = abyte2;
        }
        ResponseTask obj;
        if(abyte1 != null && flag)
        {
            Compressor compressor = CompressorFactory.getCompressor(CompressorFactory.CompressionType.ZIP);
            if(compressor == null)
            {
                Logger.error("RequestManager", "onTlvRecv createCompression fail");
                return false;
            }
            byte abyte4[] = compressor.decompress(abyte1);
            if(abyte4 == null)
            {
                requestMap.remove(Integer.valueOf(packetCodec.getExtraInt()));
                requestbase.setErrorCode(Integer.valueOf(555));
                requestbase.completeWithError(555, "onTlvRecv decompress fail uncompressBuf = null!");
                return false;
            }
            // The decompressed size must match exactly: i = 1000 with 998 bytes produced fails
            // with 556.
            if(i != abyte4.length)
            {
                requestMap.remove(Integer.valueOf(packetCodec.getExtraInt()));
                requestbase.setErrorCode(Integer.valueOf(556));
                requestbase.completeWithError(556, (new StringBuilder()).append("onTlvRecv decompress fail uncompressLen[").append(i).append("]  != uncompressBuf.length[").append(abyte4.length).append("]").toString());
                return false;
            }
            obj = new ResponseTask(requestbase, flag1, abyte4);
        } else
        {
            obj = new ResponseTask(requestbase, flag1, abyte1);
        }
        // Dispatch type 1 gives ResponseTask the decoded buffer and the final flag.
        requestbase.markDispatched();
        PushDispatcher.getInstance().dispatch(obj, 1);
        return true;
    }

    /**
     * A parsed downstream sets the session-id mode, flushes the dispatcher first when flag64 is
     * set, and goes to handleResponse, returning true. Otherwise a ping drops one tracked ping
     * request, and any other packet becomes a 601 reply for the parser's sequence number routed
     * like a real one. Both of these paths return false, as does any RuntimeException.
     */
    public boolean onRecv(byte abyte0[])
    {
        if(abyte0 == null)
            return false;
        packetCodec.setData(abyte0);
        try
        {
            long l = System.currentTimeMillis();
            QmfDownstream qmfdownstream = packetCodec.parseDownstream();
            if(qmfdownstream != null)
            {
                setSessionIdEnabled(packetCodec.isFlag32());
                if(packetCodec.isFlag64())
                    PushDispatcher.getInstance().flush();
                handleResponse(packetCodec.getSessionId(), packetCodec.isFlag16(), packetCodec.isFlag128(), qmfdownstream, l, packetCodec.isFlag1024());
                return true;
            }
            if(packetCodec.isPing())
            {
                // Drop the first outstanding ping request
                for(Iterator iterator = requestMap.keySet().iterator(); iterator.hasNext();)
                {
                    Integer integer = (Integer)iterator.next();
                    RequestBase requestbase = (RequestBase)requestMap.get(integer);
                    if(requestbase != null && requestbase.getCommand() == "wnscloud.ping")
                    {
                        requestMap.remove(integer);
                        break;
                    }
                }
            } else
            {
                QmfDownstream qmfdownstream1 = new QmfDownstream();
                qmfdownstream1.seq = packetCodec.getExtraInt();
                qmfdownstream1.wnsCode = 601;
                qmfdownstream1.errMsg = WnsError.getErrorMessage(601);
                handleResponse(packetCodec.getSessionId(), packetCodec.isFlag16(), packetCodec.isFlag128(), qmfdownstream1, l, packetCodec.isFlag1024());
            }
            return false;
        }
        catch(RuntimeException ioexception)
        {
            Logger.debug("RequestManager", "OnRecv IOException");
            return false;
        }
    }

    /**
     * With session ids on, a hash equal to the last one passes false to buildPacket, while a new
     * hash is stored and passes true. With them off, true is passed together with the stored hash.
     * Only built packets for requests that need a response are registered, so fire-and-forget
     * requests never reach the timeout checks.
     */
    public byte[] encodeRequest(RequestBase requestbase)
    {
        byte abyte0[] = null;
        if(requestbase != null)
        {
            boolean flag = true;
            if(sessionIdEnabled)
            {
                // An unchanged request identity reuses the current session hash
                long l = computeRequestHash(requestbase);
                if(l == sessionHash)
                    flag = false;
                else
                    sessionHash = l;
            }
            abyte0 = requestbase.buildPacket(sessionHash, flag);
            if(abyte0 != null)
            {
                if(requestbase.needsResponse())
                    requestMap.put(requestbase.getSeqNo(), requestbase);
            } else
            {
                Logger.error("RequestManager", "sendBuf is NULL handle Request fail");
            }
        }
        return abyte0;
    }

    /**
     * Removes expired requests during the scan, then completes each with 515 after it and returns
     * how many were completed. pendingRequests is not checked.
     */
    public int checkReadTimeouts()
    {
        ConcurrentLinkedQueue concurrentlinkedqueue = new ConcurrentLinkedQueue();
        for(Iterator iterator = requestMap.keySet().iterator(); iterator.hasNext();)
        {
            Integer integer = (Integer)iterator.next();
            RequestBase requestbase = (RequestBase)requestMap.get(integer);
            if(requestbase != null && requestbase.isTimedOut())
            {
                requestMap.remove(integer);
                concurrentlinkedqueue.add(requestbase);
            }
        }

        int i = 0;
        for(Iterator iterator1 = concurrentlinkedqueue.iterator(); iterator1.hasNext();)
        {
            RequestBase requestbase1 = (RequestBase)iterator1.next();
            Logger.error("RequestManager", (new StringBuilder()).append("Request read time out command = ").append(requestbase1.getCommand()).append(" seqNo = ").append(requestbase1.getSeqNo()).toString());
            if(requestbase1 != null)
            {
                requestbase1.setErrorCode(Integer.valueOf(515));
                requestbase1.completeWithError(515, "read time out");
                i++;
            }
        }

        concurrentlinkedqueue.clear();
        return i;
    }

    /**
     * Computes remaining = timeout minus elapsed and threshold = half of RequestTimeout. When
     * remaining falls below threshold, the difference becomes a delay and the request is marked
     * for retry. Example: timeout 60000, elapsed 45000 and RequestTimeout 40000 give remaining
     * 15000, threshold 20000 and delay 5000. A request that is already delayed is left alone.
     */
    public void adjustTimeout(int i)
    {
        RequestBase requestbase = (RequestBase)requestMap.get(i);
        if(requestbase != null && !requestbase.isDelayed())
        {
            long l = requestbase.getTimeout() - (int)(System.currentTimeMillis() - requestbase.getStartTime());
            long l1 = ConfigManager.getInstance().getConfig().getLong("RequestTimeout") / 2L;
            if(l < l1)
            {
                requestbase.setDelay(l1 - l);
                requestbase.setRetry(true);
            }
        }
    }

    public void addPendingRequest(RequestBase requestbase)
    {
        if(requestbase != null)
            pendingRequests.put(requestbase.getSeqNo(), requestbase);
    }

    /**
     * Returns the removed request, or null when the argument is null or its sequence number was
     * not pending.
     */
    public RequestBase removePendingRequest(RequestBase requestbase)
    {
        RequestBase requestbase1 = null;
        if(requestbase != null)
            requestbase1 = (RequestBase)pendingRequests.remove(Integer.valueOf(requestbase.getSeqNo()));
        return requestbase1;
    }

    public boolean isRequestMapEmpty()
    {
        return requestMap.isEmpty();
    }

    /**
     * Returns whether the sequence number is tracked and, if it is, stamps the request with the
     * current time.
     */
    public boolean touchRequest(int i)
    {
        if(requestMap.containsKey(i))
        {
            RequestBase requestbase = (RequestBase)requestMap.get(i);
            if(requestbase != null)
                requestbase.touch(System.currentTimeMillis());
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Empties both maps. A tracked request whose session the listener reports as not alive,
     * checked by its sequence-number key, is retained by PushDispatcher. Otherwise, including when
     * there is no listener, it completes with 532. Every pending request is then removed and
     * retained.
     */
    public void handleRemainRequests()
    {
        Iterator iterator = requestMap.keySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            Integer integer = (Integer)iterator.next();
            RequestBase requestbase = (RequestBase)requestMap.get(integer);
            if(requestbase != null)
                if(sessionListener != null && !sessionListener.isSessionAlive(integer.intValue()))
                {
                    Logger.error("RequestManager", (new StringBuilder()).append("remainRequest remain  request = ").append(requestbase.getCommand()).append(",seqNo = ").append(requestbase.getSeqNo()).toString());
                    PushDispatcher.getInstance().retainRequest(requestbase);
                } else
                {
                    Logger.error("RequestManager", (new StringBuilder()).append("remainRequest timeout  request = ").append(requestbase.getCommand()).append(",seqNo = ").append(requestbase.getSeqNo()).toString());
                    requestbase.completeWithError(532, "send done but network broken");
                }
            requestMap.remove(integer);
            removePendingRequest(requestbase);
        } while(true);
        Map.Entry entry;
        for(Iterator iterator1 = pendingRequests.entrySet().iterator(); iterator1.hasNext(); PushDispatcher.getInstance().retainRequest((RequestBase)entry.getValue()))
        {
            entry = (Map.Entry)iterator1.next();
            removePendingRequest((RequestBase)entry.getValue());
        }

    }

    /**
     * Same lookup as touchRequest, but it calls refresh and sets the refreshed flag.
     */
    public boolean refreshRequest(int i)
    {
        if(requestMap.containsKey(i))
        {
            RequestBase requestbase = (RequestBase)requestMap.get(i);
            if(requestbase != null)
            {
                requestbase.refresh(System.currentTimeMillis());
                requestbase.setRefreshed(true);
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns false at the first tracked request that is not completed; an empty map gives true.
     */
    public boolean allRequestsCompleted()
    {
        Iterator iterator = requestMap.keySet().iterator();
        RequestBase requestbase;
        do
        {
            if(!iterator.hasNext())
                return true;
            Integer integer = (Integer)iterator.next();
            requestbase = (RequestBase)requestMap.get(integer);
        } while(requestbase == null || requestbase.isCompleted());
        return false;
    }

    /**
     * Removes at most one handshake request and does not complete it.
     */
    public void removeHandshake()
    {
        for(Iterator iterator = requestMap.keySet().iterator(); iterator.hasNext();)
        {
            Integer integer = (Integer)iterator.next();
            RequestBase requestbase = (RequestBase)requestMap.get(integer);
            if(requestbase != null && requestbase.getCommand() == "wnscloud.handshake")
            {
                requestMap.remove(integer);
                break;
            }
        }
    }
}
