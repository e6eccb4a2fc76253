/*
 * Runs a loopback push peer, points the session manager at it through the settings, and checks two
 * things: a request the peer never answers fails with 515, and the session still serves the next
 * request. Peer reads each framed request, decodes its body, records the command and answers it
 * unless the command is "test.silent". Events releases a latch when the manager reports status 3,
 * and openAnonymousSession waits on that latch. setUp must give the settings the peer's port
 * before a session opens, and tearDown closes the session before the peer.
 */
package ralraro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import QMF_PROTOCAL.QmfDownstream;
import QMF_PROTOCAL.QmfUpstream;

import com.tencent.base.Global;
import com.tencent.wns.data.Client;
import com.tencent.wns.service.ServiceContext;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralraro.codec.ByteCipher;
import ralraro.config.ConfigManager;
import ralraro.packet.JceCodec;
import ralraro.request.HeartBeatRequest;
import ralraro.request.ResponseCallback;

/** The session manager against a small push peer run here: a request that times out, and the session goes on. */
@RunWith(RobolectricTestRunner.class)
public class PushDispatcherTest {

	/** Answers each frame with the same seq, command and uin, wnsCode 0, an empty body; stays silent for "test.silent". */
	static final class Peer implements Runnable {
		final ServerSocket server;
		/**
		 * Peer threads add to these lists while the test thread reads them, hence copy-on-write
		 * lists.
		 */
		final List<String> commands = new CopyOnWriteArrayList<String>();
		final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

		Peer() throws IOException {
			// Port 0 lets the system pick a free port, which setUp reads back through
			// getLocalPort.
			server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this, "test-peer");
			// As a daemon thread, the accept loop cannot keep the JVM alive.
			t.setDaemon(true);
			t.start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					// close() shuts the server socket, and the IOException that follows ends this
					// loop.
					final Socket s = server.accept();
					// Kept so that close() can also end each serve thread blocked in readFully.
					sockets.add(s);
					new Thread(new Runnable() {
						@Override
						public void run() {
							serve(s);
						}
					}).start();
				}
			} catch (IOException e) {
				// closed
			}
		}

		void serve(Socket s) {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				while (true) {
					byte[] head = new byte[8];
					in.readFully(head);
					// The int at offset 4 is the length of the whole frame, header included, so
					// the rest is read into the same array after the 8 bytes already in.
					byte[] frame = new byte[ByteBuffer.wrap(head).getInt(4)];
					System.arraycopy(head, 0, frame, 0, 8);
					in.readFully(frame, 8, frame.length - 8);
					ByteBuffer b = ByteBuffer.wrap(frame);
					int version = b.get(8);
					int crypt = b.get(9);
					long uin = b.getLong(18);
					// The body starts after the 28-byte fixed header and a field whose length is
					// the unsigned short at 26, plus 4 bytes for version 2 or 8 for higher
					// versions; version 3 with a zero-length field gives 28 + 0 + 8 = 36.
					int bodyAt = 28 + (b.getShort(26) & 0xFFFF) + (version == 2 ? 4 : version > 2 ? 8 : 0);
					byte[] body = ByteCipher.decrypt(frame, bodyAt, frame.length - bodyAt, new byte[16]);
					assertEquals(2, crypt);
					QmfUpstream up = JceCodec.decodeStruct(QmfUpstream.class, body);
					commands.add(up.serviceCmd);
					// The command is recorded but gets no reply, so the client's request has to
					// run to its own timeout.
					if (up.serviceCmd.equals("test.silent")) {
						continue;
					}
					QmfDownstream ds = new QmfDownstream();
					ds.seq = up.seq;
					ds.uin = uin;
					ds.serviceCmd = up.serviceCmd;
					ds.busiBuff = new byte[0];
					byte[] reply = JceCodec.encodeStruct(ds);
					ByteBuffer r = ByteBuffer.allocate(28 + reply.length);
					// The reply header holds the magic, the total length, version 1, crypt 0, an
					// int 0, the number given to Client in setUp, the uin and a zero short, so the
					// body starts at 28; a 20-byte body gives a length of 48.
					r.put(new byte[] { 'w', 'n', 's', 0 }).putInt(28 + reply.length).put((byte) 1).put((byte) 0)
							.putInt(0).putInt(202150).putLong(uin).putShort((short) 0).put(reply);
					out.write(r.array());
					out.flush();
				}
			} catch (IOException e) {
				// the client went away
			}
		}

		void close() throws IOException {
			server.close();
			for (Socket s : sockets) {
				s.close();
			}
		}
	}

	/** What the session manager tells its event handler. */
	static final class Events implements PushDispatcher.Listener {
		final CountDownLatch opened = new CountDownLatch(1);

		@Override
		public void onResponse(long seq, int code, byte[] data, byte flags, HeartBeatRequest request) {
		}

		@Override
		public void onError(int code) {
		}

		@Override
		public void onEvent(int event, String message, Object data) {
			// Only a status event carrying 3 counts as opened.
			if (event == PushDispatcher.EVENT_STATUS && Integer.valueOf(3).equals(data)) {
				opened.countDown();
			}
		}
	}

	private Peer peer;
	private final Events events = new Events();
	private final PushDispatcher dispatcher = PushDispatcher.getInstance();

	@Before
	public void setUp() throws IOException {
		Global.init(RuntimeEnvironment.getApplication(), null);
		ServiceContext.setClient(new Client(202150, "1.0", "1", "acme"));
		peer = new Peer();
		// This must follow new Peer(), because it needs the port the peer was given.
		ConfigManager.getInstance().getSettings().put("wns.debug.ip", "127.0.0.1:" + peer.server.getLocalPort());
		ConfigManager.getInstance().getConfig().put("SpeedTestEnabled", 0L);
		// The handler is set before any openSession, so the status event can reach the latch.
		dispatcher.setEventHandler(events);
	}

	@After
	public void tearDown() throws Exception {
		dispatcher.closeSession();
		// Waits at most 100 × 20 ms = 2 s for state 0, then closes the peer whether or not that
		// state was reached.
		for (int i = 0; i < 100 && dispatcher.getState() != 0; i++) {
			Thread.sleep(20);
		}
		peer.close();
	}

	private void openAnonymousSession() throws InterruptedException {
		dispatcher.openSession(999L);
		assertTrue("session opened", events.opened.await(10, TimeUnit.SECONDS));
		assertTrue(dispatcher.isSessionOpen());
		// The first frame the peer received must be the handshake.
		assertEquals("wnscloud.handshake", peer.commands.get(0));
	}

	@Test
	public void anUnansweredRequestTimesOutWith515() throws Exception {
		openAnonymousSession();

		final LinkedBlockingQueue<Integer> errors = new LinkedBlockingQueue<Integer>();
		final LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
		ResponseCallback cb = new ResponseCallback() {
			@Override
			public void onResponse(long key, int result, Object data, boolean isLastOne) {
				replies.add(data);
			}

			@Override
			public void onError(long key, int errCode, String errMsg) {
				errors.add(errCode);
			}

			@Override
			public void onBytes(long key, boolean isLastOne, byte[] data) {
			}
		};
		long start = System.currentTimeMillis();
		assertTrue(dispatcher.transfer(999L, "ping".getBytes(), "test.silent", false, false, 2, 1500, (byte) 0, cb, null));
		Integer code = errors.poll(10, TimeUnit.SECONDS);
		assertEquals(Integer.valueOf(515), code);
		// Allows 100 ms of slack under the 1500 passed to transfer.
		assertTrue("after its timeout", System.currentTimeMillis() - start >= 1400);
		// the session survives a single timeout and still answers
		assertTrue(dispatcher.transfer(999L, "ping".getBytes(), "test.echo", false, true, 2, 5000, (byte) 0, cb, null));
		// The peer answers test.echo, so the callback receives the decoded QmfDownstream.
		QmfDownstream ds = (QmfDownstream) replies.poll(10, TimeUnit.SECONDS);
		assertNotNull(ds);
		assertEquals("test.echo", ds.serviceCmd);
		// No second error arrived, so the timeout did not spill over onto the later request.
		assertTrue(errors.isEmpty());
	}
}
