/*
 * Builds and handles heartbeats, which also carry a config request and may return pushes and a
 * config reply. buildBusiData encodes the push interval, the connection-manager info and the
 * scene. fillParams adds a config request whose text depends on the scene and the config flags.
 * onResponse forwards a non-empty body to the push handler and decodes any config reply from
 * extra, passing it on with code 548. It then reports and signals success with code 0.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;
import QMF_PROTOCAL.mobile_get_config_req;
import QMF_PROTOCAL.mobile_get_config_rsp;

import LANRITIX.SdkConnMgrInfo;
import LANRITIX.WnsCmdHeartBeatReq;

import ralraro.buffer.ByteUtils;
import ralraro.compress.Compressor;
import ralraro.compress.CompressorFactory;
import ralraro.config.AccessType;
import ralraro.config.ConfigManager;
import ralraro.stat.ConnectionManager;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;
import ralraro.push.PushHandler;

import com.tencent.base.util.BitUtils.Flags;

/**
 * 心跳包
 * 
 * 
 */
public class HeartBeatRequest extends RequestBase {
	byte[]	uidBytes	= null;
	private byte ipPrinciple        = 4;
	private byte apnType            = AccessType.Unknown.value();
	private byte isBackground       = 0;
	/**
	 * Read only by toString.
	 */
	private boolean isShamHeartBeat = false;
	private byte    scene;
    public HeartBeatRequest(long seqNo, byte _ipPrinciple, byte _apnType, byte _isBackground, boolean _isShamHeartBeat, byte _scene) {
		super(seqNo);
		// Sequence number 999 selects the anonymous heartbeat command.
		if (seqNo == 999) {
			this.setCommand("wnscloud.anony.heartbeat");
		} else {
			this.setCommand("wnscloud.heartbeat");
		}
		this.ipPrinciple = _ipPrinciple;
		this.apnType = _apnType;
		this.isBackground = _isBackground;
		this.isShamHeartBeat = _isShamHeartBeat;
		this.scene = _scene;
	}

	@Override
	void onError(int errCode, String errMsg) {
		Logger.error("HeartBeatReqeust", String.format("[Session No:%d] ", sessionNo)
				+ String.format("[S:%d] ", getSeqNo()) + "HeartBeatReqeust Failed errCode = " + errCode);
		// Unlike the handshake, reporting happens before the callback. Code 526 also reports the
		// pending codec error and resets and then closes the connection.
		if (errCode == 526) {
			this.report("wnscloud.internal.heartbeat", errCode, JceCodec.takePendingError());
			ConnectionManager.getInstance().resetConnection();
			ConnectionManager.getInstance().closeConnection();	
		} else {
			this.report("wnscloud.internal.heartbeat", errCode, "protocol = " + getProtocol());	
		}
		if (callback != null) {
		    callback.onError(getRequestId(), errCode, errMsg);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	void onResponse(QmfDownstream downStream) {
		if (downStream != null) {
			Logger.info("HeartBeatReqeust", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo()) + "HeartBeatReqeust success");
			
			if (downStream.busiBuff != null && downStream.busiBuff.length > 0) {
				if (callback != null) {
					// The push is handed on only when a callback is set.
					PushHandler.getInstance().onPush(downStream);
				}
			}
			
			if (downStream.extra != null && downStream.extra.length > 0)
			{
				com.qq.jce.wup.d wd = new com.qq.jce.wup.d();
				wd.a(downStream.extra);
				mobile_get_config_rsp rsp = null;
				// When wd.b returns true for the length key, a non-zero length means the bytes are
				// ZIP-decompressed before decoding, and a zero length means they are decoded as
				// they are. Otherwise the conf_info_rsp value is cast directly. A missing
				// compressor leaves rsp null.
				if (wd.b("conf_info_rsp_len")) {
					int len = (Integer)wd.d("conf_info_rsp_len");
					byte[] b = (byte[])wd.d("conf_info_rsp");
					if (len != 0) {
						Compressor compressor = 
								CompressorFactory.getCompressor(CompressorFactory.CompressionType.ZIP);
						rsp = ((null != compressor) ? JceCodec.decodeStruct(mobile_get_config_rsp.class, 
								compressor.decompress(b)) : null);
					} else {
						rsp = JceCodec.decodeStruct(mobile_get_config_rsp.class, b);
					}
				} else {
					rsp = (mobile_get_config_rsp) wd.d("conf_info_rsp");
				}
				
					
				if (rsp != null && callback != null) {
					// The config reply arrives as a separate callback with code 548, before the
					// final code 0 success.
					callback.onResponse(getRequestId(), 548, rsp, false);
				}
			}

			report("wnscloud.internal.heartbeat", downStream, "protocol = " + getProtocol());
			if (callback != null) {
			    callback.onResponse(getRequestId(), 0, null, false);
			}
		}
	}

	@Override
	protected void fillParams(com.qq.jce.wup.d wd) {
		String configText = null;
		int flag = ConfigManager.getInstance().getFlags();
		ConfigManager.getInstance().getConfigText();
		
		// Scenes 1 to 5 test the masks 1, 2, 4, 8 and 16 in turn. When Flags.isSet is true for the
		// scene's mask, configText stays null; otherwise the current config text is sent. Any
		// other scene always sends the text.
		switch (scene) {
		case 1:
			if (Flags.isSet(flag, 1)) {
				break;
			}
			configText = ConfigManager.getInstance().getConfigText();
			break;
		case 2:
			if (Flags.isSet(flag, 2)) {
				break;
			}
			configText = ConfigManager.getInstance().getConfigText();
			break;
		case 3:
			if (Flags.isSet(flag, 4)) {
				break;
			}
			configText = ConfigManager.getInstance().getConfigText();
			break;

		case 4:
			if (Flags.isSet(flag, 8)) {
				break;
			}
			configText = ConfigManager.getInstance().getConfigText();
		    break;
		case 5:
			if (Flags.isSet(flag, 16)) {
				break;
			}
			configText = ConfigManager.getInstance().getConfigText();
			break;
		default:
			configText = ConfigManager.getInstance().getConfigText();
	        break;
		}
		
		// Each call takes its own sequence number for the config request from
		// RequestBase.nextSeqNo.
		mobile_get_config_req conf_info_req = new mobile_get_config_req(
				RequestBase.nextSeqNo(), 
				scene, 
				configText);
		wd.a("conf_info_req", conf_info_req);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	byte[] buildBusiData() {
		// The push time is narrowed to int, so values beyond the int range wrap.
		long timeinterval =  PushHandler.getInstance().getPushTime();
		WnsCmdHeartBeatReq req = new WnsCmdHeartBeatReq((int)timeinterval, new SdkConnMgrInfo(this.ipPrinciple,this.apnType, this.isBackground), scene);
		byte[] result = JceCodec.encodeStruct(req);
		Logger.info(
				"HeartBeatReqeust",
				String.format("[Session No:%d] ", sessionNo)
						+ String.format("[S:%d] ", getSeqNo())
						+ "getBusiData UID = " + ByteUtils.bytesToString(uidBytes)
						+ ",mScene=" + scene
						+ ",busi data len=" + result.length);
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append(" seqNO = " + getSeqNo());
		info.append(" command = " + getCommand());
		info.append(" isShamHeartBeat = " + isShamHeartBeat);
		return info.toString();
	}
}
