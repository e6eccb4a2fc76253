/*
 * Builds upstream requests in two steps: encodePacket wraps the business bytes, optionally
 * ZIP-compressed, into a QmfUpstream struct together with app id, token, system and client data,
 * and serializes it. pack then puts the payload behind a fixed header and writes the total length
 * back into it. encodePacket stores the size of its serialized struct in lastResponseLength, and
 * pack writes that value into the header for flags 2, 3 and 4, so a pack that follows an encode
 * carries the size of the last successful encode.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfClientIpInfo;
import QMF_PROTOCAL.QmfTokenInfo;
import QMF_PROTOCAL.QmfUpstream;
import QMF_PROTOCAL.UserAgent;

import ralraro.buffer.ByteUtils;
import ralraro.compress.Compressor;
import ralraro.compress.CompressorFactory;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;

import com.tencent.wns.data.Client;
import com.tencent.wns.data.i;
import com.tencent.wns.service.ServiceContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 上行包
 */
public class UpStreamPacket extends PacketHeader {
	private static String logTag = "UpStream";
	/**
	 * Byte length of the struct from the last successful encodePacket call. It is 0 before the
	 * first call, and it keeps its old value when the input is null, compression aborts or
	 * encoding throws.
	 */
	private int lastResponseLength = 0;

	/** The length of the (crypted) body the packet carries. */
	int getBodyLength() {
		// A missing payload counts as length 0, so the header still gets a length field.
		return payload == null ? 0 : payload.length;
	}

	/**
	 * Flag 3 or 4 writes two 4-byte ints (last encoded length, then body length), flag 2 writes
	 * only the first, and any other flag writes nothing, so header size depends on the flag.
	 * Example: flag 3 with lastResponseLength 120 and a 128-byte payload adds 8 bytes holding 120
	 * and 128.
	 */
	private void writeLengthFields(char c, ByteArrayOutputStream bos)
			throws IOException {
		switch (c) {
		case 3:// 加压包
		case 4:// 加压包
			bos.write(ByteUtils.intToBytes(lastResponseLength));
			bos.write(ByteUtils.intToBytes(getBodyLength()));
			break;
		// No break here: case 2 falls into default, which only breaks, so just one int is written.
		case 2:// 未加压包的cmd2
			bos.write(ByteUtils.intToBytes(lastResponseLength));
		default:
			break;
		}
	}

	/**
	 * 处理上行数据：根据配置决定是否压缩businessBuf，再序列化整个upstream
	 */
	public byte[] encodePacket(byte[] businessBuf, boolean isUseCompress,
			com.qq.jce.wup.d wup, String functionName, long a2Hash,
			boolean notChangeA2, QmfTokenInfo sso_token, String strClientId,
			String strUin) {
		byte[] result;

		// Returns before touching wup or lastResponseLength, so a rejected call leaves all state
		// unchanged.
		if (businessBuf == null) {
			Logger.error(logTag, "NO BUSI DATA BYE!");
			return null;
		}

		((com.qq.jce.wup.b) wup).a("UTF-8");

		String system = "";
		byte[] boudle_wupdata = businessBuf;
		QmfTokenInfo sSoToken = sso_token;
		UserAgent user = new UserAgent();
		// A nonzero a2Hash with notChangeA2 false sends a blank function name and a placeholder
		// token built from fixed fields and an empty map. The user agent and system string then
		// keep their empty defaults. With a2Hash 0 the else branch runs whatever notChangeA2 is.
		if (!notChangeA2 && a2Hash != 0) {// 不带名字和票据
			functionName = "";
			sSoToken = new QmfTokenInfo(EmptyValues.EMPTY.value(),
					new byte[] { (byte) 0, (byte) 0 }, new HashMap<Integer, byte[]>(0));
		} else {
			// 带上客户端信息和传入的票据
			Logger.warn(logTag, "sessionIdChanged=" + notChangeA2
					+ ", sessionId=" + a2Hash);
			
			Client client = ServiceContext.getClient();
			// With no client from ServiceContext, the user agent keeps its default fields but
			// system info is still filled in.
			if (client != null) {
				user.c = client.d();
				user.b = client.c();
				user.a = 2;
			}

			system = RequestEnv.getSystemInfo();
		}

		String name = this.name;
		if (i.a().b()) {
			name = i.a().a(this.name);
		}

		// Only the business bytes are compressed; the surrounding struct is serialized
		// uncompressed. A missing compressor or a null compressed result makes the whole call
		// return null.
		if (isUseCompress) {
			Compressor zip = CompressorFactory
					.getCompressor(CompressorFactory.CompressionType.ZIP);

			if (null == zip) {
				Logger.error(logTag, "NO COMPRESS METHOD!");
				return null;
			}

			boudle_wupdata = zip.compress(businessBuf);
			if (null == boudle_wupdata) {
				Logger.error(logTag, "I AM SO SORRY,MAY BE NO MEMORY!");
				return null;
			}
		}

		// The client IP info is always sent as all zero fields.
		QmfUpstream upstreamReq = new QmfUpstream(type,
				RequestEnv.getAppId(), timestamp, system, name,
				functionName, sSoToken, new QmfClientIpInfo((byte) 0,
						(short)0, 0, null),
				boudle_wupdata, wup.f(), a2Hash, strClientId, user);

		// On an encode exception the struct is dumped to the log and null is returned.
		try {
			result = JceCodec.encodeStruct(upstreamReq); // 序列化
			this.lastResponseLength = (result == null ? 0 : result.length);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			upstreamReq.display(sb, 1);
			Logger.info(logTag, "encode wup fail = " + sb.toString(), e);
			result = null;
		}

		return result;
	}

	/**
	 * Returns null when there is no payload or when a stream write fails. Otherwise it returns the
	 * fully framed packet.
	 */
	byte[] pack() {
		byte[] bytes = null;

		try {
			if (null == this.payload) {
				Logger.info(logTag, "null == upstream || null == crt");
			} else {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				content.write(MAGIC); // 默认魔术字
				// Four zero bytes reserve room for the total length that is written back below.
				// They sit at indexes 4 to 7 only while MAGIC is four bytes long.
				content.write(new byte[] { 0, 0, 0, 0 });
				content.write(this.flag);
				content.write(this.encoding);
				content.write(ByteUtils.intToBytes(length));
				content.write(ByteUtils.intToBytes( PacketHeader.defaultTimeout)); // 超时时间
				content.write(ByteUtils.longToBytes(timestamp));
				// Extra data is prefixed with its length as a short. Without extra data a zero
				// short is still written, so the header layout stays fixed.
				if (this.extra == null) {
					content.write(ByteUtils.shortToBytes((short) 0)); // extra长度为0
				} else {
					content.write(ByteUtils.shortToBytes((short) extra.length)); // extra的长度
					content.write(this.extra);
				}

				writeLengthFields(this.flag, content);

				// 上行包载部分
				if (this.payload != null) {
					content.write(this.payload);
				}

				// 回填整个包的长度
				byte[] packet = content.toByteArray();
				byte[] lengthByte = ByteUtils.intToBytes(packet.length);
				packet[4] = lengthByte[0];
				packet[5] = lengthByte[1];
				packet[6] = lengthByte[2];
				packet[7] = lengthByte[3];
				bytes = packet;
			}
		} catch (IOException e) {
			Logger.info(logTag, "pack : pack failed", e);
		}
		return bytes;
	}
}
