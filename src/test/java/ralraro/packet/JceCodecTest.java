/*
 * Round-trips protocol structs through JceCodec.encodeStruct and decodeStruct and compares their
 * fields. This includes a struct carried as the raw busiBuff of another, which is decoded in a
 * second step. The values cover edge cases: a uin above the int range, a negative hash, a
 * 300-character text, a null optional field and a two-entry list. The last test shows that
 * decodeStruct yields null for truncated, empty or mismatched bytes.
 */
package ralraro.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import LANRITIX.SdkConnMgrInfo;
import LANRITIX.WnsCmdHandShakeReq;
import LANRITIX.WnsCmdHandShakeRsp;
import LANRITIX.WnsCmdHeartBeatReq;
import LANRITIX.WnsIpInfo;
import QMF_PROTOCAL.QmfClientIpInfo;
import QMF_PROTOCAL.QmfDownstream;
import QMF_PROTOCAL.QmfTokenInfo;
import QMF_PROTOCAL.QmfUpstream;
import QMF_PROTOCAL.UserAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Structs go through JceCodec and come back as they were. */
public class JceCodecTest {

	@Test
	public void upstreamCarryingAHandshakeRequestRoundTrips() {
		// The handshake request is encoded first and carried as plain bytes; it is decoded again
		// from back.busiBuff at the end.
		byte[] busi = JceCodec.encodeStruct(new WnsCmdHandShakeReq(3, new SdkConnMgrInfo((byte) 1, (byte) 0, (byte) 1)));
		Map<Integer, byte[]> ext = new HashMap<Integer, byte[]>();
		ext.put(7, "openid".getBytes());
		UserAgent ua = new UserAgent();
		ua.a = 2;
		ua.b = "V1_AND_WNS_202150_1.0_1_acme";
		// 300 characters is more than a one-byte length can count, so a long text goes through the
		// codec.
		char[] longText = new char[300];
		Arrays.fill(longText, 'x');
		QmfUpstream up = new QmfUpstream(41, 202150, 0x100000001L, "qua", "wnscloud.handshake", new String(longText),
				new QmfTokenInfo(2, new byte[] { 0, 0 }, ext), new QmfClientIpInfo((byte) 0, (short) 0, 0, null), busi,
				new byte[0], -5L, "client-1", ua);

		QmfUpstream back = JceCodec.decodeStruct(QmfUpstream.class, JceCodec.encodeStruct(up));

		assertEquals(41, back.seq);
		assertEquals(202150, back.appId);
		assertEquals(0x100000001L, back.uin);
		assertEquals("wnscloud.handshake", back.serviceCmd);
		assertEquals(300, back.deviceInfo.length());
		assertEquals(2, back.token.type);
		assertArrayEquals("openid".getBytes(), back.token.extKey.get(7));
		// The null optional field comes back as null.
		assertNull(back.ipInfo.clientIpv6);
		assertEquals(-5L, back.sessionHash);
		assertEquals("client-1", back.clientId);
		assertEquals("V1_AND_WNS_202150_1.0_1_acme", back.userAgent.b);
		WnsCmdHandShakeReq req = JceCodec.decodeStruct(WnsCmdHandShakeReq.class, back.busiBuff);
		assertEquals(3, req.version);
		assertEquals(1, req.connInfo.connType);
		assertEquals(1, req.connInfo.connFlag);
	}

	@Test
	public void handshakeReplyKeepsItsAddressList() {
		WnsCmdHandShakeRsp rsp = new WnsCmdHandShakeRsp();
		rsp.ipList = new ArrayList<WnsIpInfo>();
		for (int i = 1; i <= 2; i++) {
			WnsIpInfo ip = new WnsIpInfo();
			ip.ipAddress = 0x7F000000 + i;
			// 18091 and 18092 fit in a short, so the ports read back unchanged.
			ip.port = (short) (18090 + i);
			ip.domain = "host" + i;
			rsp.ipList.add(ip);
		}
		rsp.flag = 1;
		rsp.message = "client=127.0.0.1";
		rsp.status = 1;

		WnsCmdHandShakeRsp back = JceCodec.decodeStruct(WnsCmdHandShakeRsp.class, JceCodec.encodeStruct(rsp));

		assertEquals(2, back.ipList.size());
		WnsIpInfo second = back.ipList.get(1);
		assertEquals(0x7F000002, second.ipAddress);
		assertEquals(18092, second.port);
		assertEquals("host2", second.domain);
		assertEquals(1, back.flag);
		assertEquals("client=127.0.0.1", back.message);
		assertEquals(1, back.status);
	}

	@Test
	public void badBytesDecodeToNull() {
		byte[] good = JceCodec.encodeStruct(new QmfDownstream(9, 1L, 0, 0, "cmd", new byte[] { 1, 2, 3 }, null, "", 0));

		// Cutting the last four bytes leaves an incomplete encoding.
		assertNull(JceCodec.decodeStruct(QmfDownstream.class, Arrays.copyOf(good, good.length - 4)));
		assertNull(JceCodec.decodeStruct(QmfDownstream.class, new byte[0]));
		// seq (field 0) is required in a reply, and a heartbeat request starts at field 1
		assertNull(JceCodec.decodeStruct(QmfDownstream.class,
				JceCodec.encodeStruct(new WnsCmdHeartBeatReq(5, null, (byte) 1))));
	}
}
