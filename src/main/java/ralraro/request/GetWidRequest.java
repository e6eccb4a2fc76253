/*
 * Fetches a wid and a B2 ticket from the server, with an optional key agreement. buildBusiData
 * must run first: it creates the openSsl key object, generates the local key and sends it with the
 * session hash. onResponse reports the reply and drops the connection, then decodes the reply. It
 * gets B2 either by decrypting extra with the agreed key or by decoding extra as plain data. Most
 * failures go through onError with code 526, which reports them as well.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import LANRITIX.WnsCloudCmdGetB2Rsp;
import LANRITIX.WnsCloudCmdGetWidReq;
import LANRITIX.WnsCloudCmdGetWidRsp;

import ralraro.codec.ByteCipher;
import ralraro.stat.ConnectionManager;
import ralraro.crypt.BaseCryptor;
import ralraro.crypt.FixedKeyCryptor;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;

import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.openssl.OpenSSLNative;

/**
 * 获取WID包
 * 
 * 
 */
public class GetWidRequest extends RequestBase {
    OpenSSLNative openSsl;
    /**
     * Local key set by buildBusiData, and null when generating it threw. Together with the server
     * key it decides which decoding path onResponse takes.
     */
    private byte[] sharedKey;

	public GetWidRequest(long seqNo, String guid) {
	    super(seqNo);
	    setCommand("wnscloud.getwid");
    }
    
	@Override
	void onError(final int errCode, String errMsg) {
		Logger.error("GetWidRequest", String.format("[S:%d] ", getSeqNo()) + "GetWidRequest failed errCode = " + errCode
				+ ", errMsg=" + errMsg);
		if (callback != null)
			callback.onError(0, errCode, errMsg);
		this.report(getCommand(), errCode, "protocol = " + getProtocol());
	}

	@Override
	void onResponse(QmfDownstream downStream) {
		if (downStream == null) {
			onError(526, "服务器回应读取失败,downStream为空");
			return;
		}

		// Every completed reply, success or failure, drops the current connection after reporting,
		// before the login is told: the requests that waited for it go on the next connection.
		this.report(getCommand(), downStream, "protocol = " + getProtocol());
		ConnectionManager.getInstance().resetConnection();
		ConnectionManager.getInstance().closeConnection();

		byte[] buf = (downStream == null) ? null : downStream.busiBuff;
		if (buf != null && buf.length > 0) {
			Logger.info("GetWidRequest", String.format("[S:%d] ", getSeqNo()) + "GetWidRequest success");
			WnsCloudCmdGetWidRsp getWidRsp = (WnsCloudCmdGetWidRsp) JceCodec.decodeStruct(WnsCloudCmdGetWidRsp.class, buf);
			if (getWidRsp == null) {
				onError(526, "服务器回应读取失败,getWidRsp解析失败");
				return;
			}
			byte[] servPubKey = getWidRsp.payload;
			byte[] encodedB2 = getWidRsp.extra;
			long wid = getWidRsp.wid;
			
			WnsCloudCmdGetB2Rsp b2Rsp = null;
			// The encrypted path is taken when the server sent a public key or a local key was
			// generated. If only the local key exists, the reply is rejected, because agreement
			// needs the server key.
			if ((servPubKey != null && servPubKey.length != 0) || sharedKey != null) {
				if (servPubKey == null || servPubKey.length == 0) {
					onError(526, "服务器回应读取失败,服务器公钥非法");
					return;
				}
				// 如果有服务器公钥，则解密得到B2
				if (encodedB2 != null && encodedB2.length > 0) {
					try {
						// Agreement uses the openSsl object made in buildBusiData. Any exception
						// here or in decryption is logged and ends as code 526.
						byte[] agreedKey = openSsl.computeSharedKey(servPubKey, "");
						if (agreedKey != null && agreedKey.length > 0) {
							byte[] decodedB2 = ByteCipher.decrypt(encodedB2, 0, encodedB2.length, agreedKey);
							b2Rsp = JceCodec.decodeStruct(WnsCloudCmdGetB2Rsp.class, decodedB2);
						} else {
							onError(526, "服务器回应读取失败,计算机共享密钥失败");
							return;
						}
					} catch (Exception e) {
						Logger.info("GetWidRequest", "Key Agree Failed", e);
						onError(526, "服务器回应读取失败,异常");
						return;
					}
				} else {
					onError(526, "服务器回应读取失败,encodedB2非法");
					return;
				}
			} else {
				// encodedB2 是明文的
				b2Rsp = JceCodec.decodeStruct(WnsCloudCmdGetB2Rsp.class, encodedB2);	
			}
			
			if (b2Rsp == null) {
				onError(526, "服务器回应读取失败,b2Rsp为空");
				return;
			}
			
			// Success is keyed by wid rather than the request id, and the ticket holds the wid
			// together with B2's extra and payload.
			if (callback != null)
				callback.onResponse(wid, 0, 
					new B2Ticket(wid, b2Rsp.extra, b2Rsp.payload), notifyOnUiThread);
			
		} else {
			// An empty body bypasses onError, so this case is not reported.
			if (callback != null)
				callback.onError(0, 526, "服务器回应读取失败");
		}
	}

	@Override
	byte[] buildBusiData() {
		Logger.info("GetWidRequest", " getBusiData");
		WnsCloudCmdGetWidReq req = null;
		try {
			openSsl = new OpenSSLNative();
			sharedKey = openSsl.generateKey("");
		} catch (Throwable e) {
			Logger.verbose("GetWidRequest", "getBusiData Faild", e);
			sharedKey = null;
		}
		req = new WnsCloudCmdGetWidReq();
		req.payload = sharedKey;
		req.wid = getSessionHash();
		return JceCodec.encodeStruct(req);
	}

	@Override
	protected BaseCryptor createStrategy() {
		return new FixedKeyCryptor();
	}
}
