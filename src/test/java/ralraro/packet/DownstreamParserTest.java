/*
 * Builds downstream frames byte by byte and seals a QmfDownstream into them by Jce-encoding,
 * deflating, then encrypting. It then checks what DownstreamParser returns and reports. frame()
 * writes the header fields in order, with a zero length that is patched once the size is known.
 * seal() picks the key, and parse() feeds one frame and parses it; one parser may be reused for
 * several frames. The tests cover the fixed-key crypto type, B2 ticket lookup, a missing A2
 * ticket, pings and corrupt headers.
 */
package ralraro.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import LANRITIX.WnsCmdHandShakeRsp;
import LANRITIX.WnsIpInfo;
import QMF_PROTOCAL.QmfDownstream;

import android.app.Application;

import com.tencent.base.Global;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.ServerCapability;
import com.tencent.wns.service.ServiceContext;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.Deflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralraro.codec.ByteCipher;
import ralraro.storage.TicketManager;

/** Frames laid out as the server sends them are parsed into their QmfDownstream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownstreamParserTest {

	/**
	 * The two flag bits the tests set whenever the body is deflated.
	 */
	private static final int ZIPPED = 2 | 8;

	@Before
	public void setUp() {
		Global.init(RuntimeEnvironment.getApplication(), null);
		// The client's app id matches the 202150 that frame() writes into every header.
		ServiceContext.setClient(new Client(202150, "1.0", "1", "test"));
	}

	/** magic, length, version, crypto, flags, app id, uin, B2, then the version's extra ints. */
	private static byte[] frame(int version, int crypto, int flags, long uin, byte[] b2, int seq, byte[] body)
			throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { 'w', 'n', 's', 0 });
		// Placeholder for the total length, overwritten at offset 4 once the frame is complete.
		out.writeInt(0);
		out.writeByte(version);
		out.writeByte(crypto);
		out.writeInt(flags);
		out.writeInt(202150);
		out.writeLong(uin);
		out.writeShort(b2.length);
		out.write(b2);
		// Only version 3 adds the two extra ints, and the parser returns the second as extraInt.
		if (version == 3) {
			out.writeInt(0);
			out.writeInt(seq);
		}
		out.write(body);
		byte[] frame = bytes.toByteArray();
		ByteBuffer.wrap(frame).putInt(4, frame.length);
		return frame;
	}

	private static byte[] zip(byte[] plain) {
		Deflater deflater = new Deflater();
		deflater.setInput(plain);
		deflater.finish();
		// Sized past the input so that one deflate call holds the whole output for these small
		// structs; copyOf keeps only the n bytes written.
		byte[] buf = new byte[plain.length + 64];
		int n = deflater.deflate(buf);
		deflater.end();
		return java.util.Arrays.copyOf(buf, n);
	}

	private static byte[] seal(QmfDownstream ds, byte[] key) {
		byte[] zipped = zip(JceCodec.encodeStruct(ds));
		// Encode, deflate, encrypt: the parser undoes these in reverse, so the frame's flags and
		// crypto type must match this sealing.
		return ByteCipher.encrypt(zipped, 0, zipped.length, key);
	}

	private static QmfDownstream parse(byte[] frame, DownstreamParser parser) {
		parser.setData(frame);
		return parser.parseDownstream();
	}

	@Test
	public void encryptedZippedHandshakeReplyIsParsed() throws IOException {
		WnsCmdHandShakeRsp rsp = new WnsCmdHandShakeRsp();
		rsp.ipList = new ArrayList<WnsIpInfo>();
		WnsIpInfo ip = new WnsIpInfo();
		ip.ipAddress = 0x7F000001;
		ip.port = (short) 18090;
		rsp.ipList.add(ip);
		QmfDownstream sent = new QmfDownstream(0, 999L, 0, 7, "wnscloud.handshake", JceCodec.encodeStruct(rsp), null, "", 0);
		// One parser is kept so its session id and flag state can be read after parsing.
		DownstreamParser parser = new DownstreamParser();

		// crypto type 2: the fixed key of sixteen zero bytes; version 3 carries the seq in the header
		QmfDownstream got = parse(frame(3, 2, ZIPPED | 32 | 512, 999L, new byte[0], 77,
				seal(sent, new byte[16])), parser);

		assertNotNull(got);
		// 77 comes from the version-3 header, not from the sealed struct.
		assertEquals(77, got.extraInt);
		assertEquals(999L, parser.getSessionId());
		assertEquals(7, got.bizCode);
		assertEquals("wnscloud.handshake", got.serviceCmd);
		assertTrue(parser.isFlag32());
		// The capability lives in a shared instance, so parsing this frame changes state outside
		// the parser.
		assertTrue(ServerCapability.getInstance().isShortCommandSupported());
		WnsCmdHandShakeRsp back = JceCodec.decodeStruct(WnsCmdHandShakeRsp.class, got.busiBuff);
		// 18090 fits in a short, so the port survives the cast and the round trip unchanged.
		assertEquals(18090, back.ipList.get(0).port);
	}

	@Test
	public void b2FramesUseTheTicketTheirB2Names() throws IOException {
		long uin = 31337L;
		byte[] firstKey = "first-key-16byte".getBytes();
		byte[] secondKey = "second-key-16byt".getBytes();
		// Both tickets belong to one uin; the second one saved is the current ticket that the
		// unknown-B2 case falls back to.
		TicketManager.saveTicket(uin, new B2Ticket(uin, "b2-first".getBytes(), firstKey), false);
		TicketManager.saveTicket(uin, new B2Ticket(uin, "b2-second".getBytes(), secondKey), false);
		QmfDownstream sent = new QmfDownstream(12, uin, 0, 0, "wnscloud.heartbeat", new byte[0], null, "", 0);

		// a reply sealed before the B2 changed still opens with the old ticket's key
		QmfDownstream old = parse(frame(1, 1, ZIPPED, uin, "b2-first".getBytes(), 0, seal(sent, firstKey)),
				new DownstreamParser());
		// a B2 the client never had falls back to the current ticket's key
		QmfDownstream other = parse(frame(1, 1, ZIPPED, uin, "b2-other".getBytes(), 0, seal(sent, secondKey)),
				new DownstreamParser());

		// Both frames open, each with a different key, and yield the sent seq 12.
		assertEquals(12, old.seq);
		assertEquals(12, other.seq);
		// type 3 needs an A2 ticket, which this uin does not have
		assertNull(parse(frame(1, 3, ZIPPED, uin, new byte[0], 0, seal(sent, secondKey)), new DownstreamParser()));
	}

	@Test
	public void pingsAndBrokenHeadersGiveNoReply() throws IOException {
		DownstreamParser parser = new DownstreamParser();
		// Crypto 0, flag 256 and no body give no reply, but the parser marks the frame as a ping.
		assertNull(parse(frame(1, 0, 256, 1L, new byte[0], 0, new byte[0]), parser));
		assertTrue(parser.isPing());

		byte[] badLength = frame(1, 0, 0, 1L, new byte[0], 0, new byte[0]);
		// Offset 26 is the B2 length, after magic 4, length 4, version 1, crypto 1, flags 4, app
		// id 4 and uin 8 bytes. The value 500 claims far more bytes than the frame holds.
		ByteBuffer.wrap(badLength).putShort(26, (short) 500);
		assertNull(parse(badLength, parser));
		// The same parser no longer reports a ping, so that state is reset for each frame.
		assertFalse(parser.isPing());

		// The body here is a validly encoded struct, so only the changed magic byte can make
		// parsing fail.
		byte[] badMagic = frame(1, 0, 0, 1L, new byte[0], 0, JceCodec.encodeStruct(new QmfDownstream()));
		badMagic[0] = 'x';
		assertNull(parse(badMagic, parser));
	}
}
