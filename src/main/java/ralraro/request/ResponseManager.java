/*
 * Completes requests from their stored downstream. On success it first undoes any business-buffer
 * compression named in the reply's control data, and otherwise it reports the WNS error code. Both
 * methods are synchronized on the instance, so completions run one at a time.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfBusiControl;
import QMF_PROTOCAL.QmfDownstream;

import ralraro.compress.Compressor;
import ralraro.compress.CompressorFactory;
import ralraro.log.Logger;

public class ResponseManager
{

    public ResponseManager()
    {
    }

    /**
     * Does nothing when the request or its downstream is null. For wnsCode 0, the QmfBusiControl
     * under busiCompCtl selects ZIP for compFlag 1 and GZIP for 2, and busiBuff is replaced in
     * place by its decompressed form. Any other non-zero compFlag yields no compressor, so the
     * method logs and returns without completing the request. An exception is logged at info level
     * and also leaves the request uncompleted.
     */
    public synchronized void completeRequest(RequestBase requestbase)
    {
        if(requestbase != null)
        {
            QmfDownstream qmfdownstream = requestbase.getDownstream();
            if(qmfdownstream != null)
            {
                try
                {
                    if(!requestbase.isDownstreamSet())
                        requestbase.recordResponse(qmfdownstream);
                    if(qmfdownstream.wnsCode == 0)
                    {
                        com.qq.jce.wup.d reader = new com.qq.jce.wup.d();
                        reader.a(qmfdownstream.extra);
                        QmfBusiControl qmfbusicontrol = (QmfBusiControl)reader.d("busiCompCtl");
                        if(qmfbusicontrol != null && qmfbusicontrol.compFlag != 0)
                        {
                            Compressor compressor = null;
                            if(1 == qmfbusicontrol.compFlag)
                                compressor = CompressorFactory.getCompressor(CompressorFactory.CompressionType.ZIP);
                            else
                            if(2 == qmfbusicontrol.compFlag)
                                compressor = CompressorFactory.getCompressor(CompressorFactory.CompressionType.GZIP);
                            if(compressor == null)
                            {
                                Logger.error("ResponseManager", (new StringBuilder()).append("decompress fail , busiCtrl.compFlag = ").append(qmfbusicontrol.compFlag).toString());
                                return;
                            }
                            qmfdownstream.busiBuff = compressor.decompress(qmfdownstream.busiBuff);
                        }
                        requestbase.completeWithResponse(qmfdownstream);
                    } else
                    {
                        requestbase.completeWithError(qmfdownstream.wnsCode, qmfdownstream.errMsg);
                    }
                }
                catch(Exception exception)
                {
                    Logger.info("ResponseManager", (new StringBuilder()).append(String.format("[S:%d] ", new Object[] {
                        Integer.valueOf(requestbase.getSeqNo())
                    })).append("requestComplete fail").toString(), exception);
                }
            }
        }
    }

    /**
     * When flag is true the stored downstream is recorded before complete receives the flag and
     * buffer.
     */
    public synchronized void completeRequestBuffer(RequestBase requestbase, boolean flag, byte abyte0[])
    {
        if(true == flag)
            requestbase.recordResponse(requestbase.getDownstream());
        if(requestbase != null)
            requestbase.complete(flag, abyte0);
    }
}
