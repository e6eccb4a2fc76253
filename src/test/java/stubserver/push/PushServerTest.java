package stubserver.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LANRITIX.SdkConnMgrInfo;
import LANRITIX.WnsCloudCmdGetB2Rsp;
import LANRITIX.WnsCloudCmdGetWidReq;
import LANRITIX.WnsCloudCmdGetWidRsp;
import LANRITIX.WnsCmdGetTestSpeedIpListReq;
import LANRITIX.WnsCmdGetTestSpeedIpListRsp;
import LANRITIX.WnsCmdHandShakeReq;
import LANRITIX.WnsCmdHeartBeatReq;
import LANRITIX.WnsCmdPushRegisterReq;
import LANRITIX.WnsCmdPushRegisterRsp;
import LANRITIX.WnsSpeedTestIpInfo;
import PUSHAPI.Push;
import PUSHAPI.PushRsp;
import QMF_LOG.LogInfo;
import QMF_LOG.WnsCmdLogUploadReq;
import QMF_LOG.WnsCmdReportLog;
import QMF_PROTOCAL.QmfDownstream;
import QMF_PROTOCAL.QmfUpstream;
import QMF_PROTOCAL.UserAgent;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quabevia.mobile.receiver.WNSPushReceiver;
import com.qq.taf.jce.JceStruct;
import com.tencent.base.Global;
import com.tencent.wns.client.data.PushData;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.service.ServiceContext;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralraro.crypt.BaseCryptor;
import ralraro.crypt.FixedKeyCryptor;
import ralraro.crypt.KeyedCryptor;
import ralraro.packet.DownstreamParser;
import ralraro.packet.JceCodec;
import ralraro.storage.TicketManager;

/**
 * The push server stand-in driven with the client's own structs, cryptors and DownstreamParser.
 * The request frames are laid out as UpStreamPacket.pack writes them (UpStreamPacket itself
 * waits for RequestEnv / TokenType of the request layer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServerTest {
	private static final int APP_ID = 202150;

	private PushServer server;
	private Socket socket;
	private DataInputStream in;
	private int seq;

	@Before
	public void setUp() throws IOException {
		Global.init(RuntimeEnvironment.getApplication(), null);
		ServiceContext.setClient(new Client(APP_ID, "1.0", "1", "test"));
		server = PushServer.start(0);
		socket = new Socket("127.0.0.1", server.port());
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
	}

	@After
	public void tearDown() throws IOException {
		socket.close();
		server.stop();
	}

	/** An upstream frame as UpStreamPacket lays it out (version 2: one length int after the B2). */
	private byte[] frame(BaseCryptor cryptor, long uin, byte[] b2, String cmd, byte[] busi) throws IOException {
		QmfUpstream up = new QmfUpstream(++seq, APP_ID, uin, "", cmd, "i=test-device", null, null, busi, null, 0L,
				"", new UserAgent());
		byte[] plain = JceCodec.encodeStruct(up);
		byte[] body = cryptor.encrypt(plain);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { 'w', 'n', 's', 0 });
		out.writeInt(0);
		out.writeByte(2);
		out.writeByte(cryptor.getMode());
		out.writeInt(0);
		out.writeInt(APP_ID);
		out.writeLong(uin);
		out.writeShort(b2.length);
		out.write(b2);
		out.writeInt(plain.length);
		out.write(body);
		byte[] f = bytes.toByteArray();
		ByteBuffer.wrap(f).putInt(4, f.length);
		return f;
	}

	private QmfDownstream send(BaseCryptor cryptor, long uin, byte[] b2, String cmd, JceStruct req) throws IOException {
		socket.getOutputStream().write(frame(cryptor, uin, b2, cmd, req == null ? new byte[0] : JceCodec.encodeStruct(req)));
		return read();
	}

	private QmfDownstream read() throws IOException {
		byte[] head = new byte[8];
		in.readFully(head);
		byte[] f = java.util.Arrays.copyOf(head, ByteBuffer.wrap(head).getInt(4));
		in.readFully(f, 8, f.length - 8);
		DownstreamParser parser = new DownstreamParser();
		parser.setData(f);
		return parser.parseDownstream();
	}

	@Test
	public void anonymousLoginPushRegisterAndAPushThatIsAcknowledged() throws Exception {
		FixedKeyCryptor fixed = new FixedKeyCryptor();
		QmfDownstream hs = send(fixed, 999L, new byte[0], "wnscloud.handshake",
				new WnsCmdHandShakeReq(0, new SdkConnMgrInfo((byte) 4, (byte) 0, (byte) 0)));
		assertEquals(seq, hs.seq);
		assertEquals("wnscloud.handshake", hs.serviceCmd);

		// getwid: a new wid and a plain B2 ticket, as GetWidRequest reads them
		WnsCloudCmdGetWidRsp wid = JceCodec.decodeStruct(WnsCloudCmdGetWidRsp.class,
				send(fixed, 999L, new byte[0], "wnscloud.getwid", new WnsCloudCmdGetWidReq()).busiBuff);
		WnsCloudCmdGetB2Rsp b2 = JceCodec.decodeStruct(WnsCloudCmdGetB2Rsp.class, wid.extra);
		B2Ticket ticket = new B2Ticket(wid.wid, b2.extra, b2.payload);
		TicketManager.saveTicket(wid.wid, ticket, false);
		assertArrayEquals(server.ticket(wid.wid).b2, ticket.getB2());

		// crypt 1 from here on: the B2 in the header, the body under its key; the replies too
		KeyedCryptor keyed = new KeyedCryptor((byte) 1, ticket.getKey());
		QmfDownstream hb = send(keyed, wid.wid, ticket.getB2(), "wnscloud.heartbeat",
				new WnsCmdHeartBeatReq(0, new SdkConnMgrInfo((byte) 4, (byte) 0, (byte) 1), (byte) 0));
		assertEquals(seq, hb.seq);
		assertTrue(server.received("wnscloud.heartbeat").get(0).note.contains("background"));
		WnsCmdPushRegisterReq reg = new WnsCmdPushRegisterReq();
		reg.sound = true;
		String token = JceCodec.decodeStruct(WnsCmdPushRegisterRsp.class,
				send(keyed, wid.wid, ticket.getB2(), "wnscloud.push.register", reg).busiBuff).message;
		assertEquals(server.registrations().get(0).token, token);

		PushServer.SentPush sent = server.sendPush(new PushMessage("Notice", "balance low", "deyx"));
		QmfDownstream down = read();
		assertEquals("wns.push", down.serviceCmd);
		Push push = JceCodec.decodeStruct(Push.class, down.busiBuff);
		assertEquals(token, push.d);
		PushData data = PushData.create();
		data.setTime(push.b.get(0).a);
		data.setData(push.b.get(0).b);
		new WNSPushReceiver().onPushReceived(new PushData[] { data });
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Notice", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("balance low from deyx", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the ack as PushResponseAck builds it; the server does not answer it
		socket.getOutputStream().write(frame(keyed, wid.wid, ticket.getB2(), "wnscloud.pushrsp",
				JceCodec.encodeStruct(new PushRsp(push.a, push.c, (byte) 0, push.d))));
		PushRsp ack = sent.awaitAck(5000);
		assertNotNull(ack);
		assertEquals(sent.mark, ack.mark);
		assertEquals(1, server.acks().size());
	}

	@Test
	public void transferAnswersTheHttpRequestItCarries() throws Exception {
		FixedKeyCryptor fixed = new FixedKeyCryptor();
		byte[] http = ("POST /call/start?x=1 HTTP/1.1\r\nHost: api.example\r\nContent-Length: 5\r\n\r\nhello")
				.getBytes(StandardCharsets.ISO_8859_1);
		socket.getOutputStream().write(frame(fixed, 10001L, new byte[0], "acme.http", http));
		QmfDownstream ok = read();
		String text = new String(ok.busiBuff, StandardCharsets.UTF_8);
		assertEquals(200, ok.bizCode);
		assertTrue(text.startsWith("HTTP/1.1 200 OK\r\n"));
		assertTrue(text.contains("path=/call/start?x=1\nhost=api.example\ncmd=acme.http\n"));
		assertTrue(text.endsWith("body=hello\n"));
		assertArrayEquals(http, server.received("acme.http").get(0).body(byte[].class));

		// a body shorter than its Content-Length is a bad request
		socket.getOutputStream().write(frame(fixed, 10001L, new byte[0], "acme.http",
				"GET / HTTP/1.1\r\nContent-Length: 9\r\n\r\nabc".getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(400, read().bizCode);

		// a frame under a B2 the server never issued is recorded and not answered
		socket.getOutputStream().write(frame(new KeyedCryptor((byte) 1, new byte[16]), 10001L, new byte[] { 1, 2 }, "acme.http", http));
		assertNotNull(server.await("undecryptable", 1, 5000));
	}

	@Test
	public void speedTestProbesAnswerTheRawPingAndLogFramesArePosted() throws Exception {
		FixedKeyCryptor fixed = new FixedKeyCryptor();
		WnsCmdGetTestSpeedIpListRsp list = JceCodec.decodeStruct(WnsCmdGetTestSpeedIpListRsp.class,
				send(fixed, 10001L, new byte[0], "wnscloud.gettestip", new WnsCmdGetTestSpeedIpListReq((byte) 0)).busiBuff);
		WnsSpeedTestIpInfo ip = (WnsSpeedTestIpInfo) list.ipList.get(0);
		assertEquals(0x7f000001, ip.ip);
		byte[] ping = { 119, 110, 115, 0, 0, 0, 0, 32, 2, 0, 0, 0, 1, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		try (Socket probe = new Socket("127.0.0.1", ip.port & 0xffff)) {
			probe.getOutputStream().write(ping);
			byte[] pong = new byte[28];
			new DataInputStream(probe.getInputStream()).readFully(pong);
			DownstreamParser parser = new DownstreamParser();
			parser.setData(pong);
			assertNull(parser.parseDownstream());
			assertTrue(parser.isPing());
			assertEquals(28, ByteBuffer.wrap(pong).getInt(4));
		}

		// the server asks for logs; one chunk comes back as WnsUploader posts it, a whole frame
		long batch = server.requestLogUpload(0L, 0L, "test");
		QmfDownstream ask = read();
		assertEquals("wns.logupload", ask.serviceCmd);
		assertEquals(server.logUrl(), JceCodec.decodeStruct(WnsCmdLogUploadReq.class, ask.busiBuff).server);
		WnsCmdReportLog report = new WnsCmdReportLog();
		report.logInfos = new ArrayList<LogInfo>();
		LogInfo info = new LogInfo();
		info.data = "log line\n".getBytes(StandardCharsets.UTF_8);
		report.logInfos.add(info);
		report.batchId = batch;
		HttpURLConnection post = (HttpURLConnection) new URL(server.logUrl()).openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(frame(fixed, 10001L, new byte[0], "wnscloud.reportlog", JceCodec.encodeStruct(report)));
		}
		assertEquals(200, post.getResponseCode());
		assertArrayEquals(info.data, server.logFile(batch));
	}
}
