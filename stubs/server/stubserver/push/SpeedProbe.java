package stubserver.push;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the push server (part of the local replacement server): one speed-test address of
 * the list that "wnscloud.gettestip" answers. The client's IpSpeedTester connects, writes the raw
 * 32-byte ping frame and reads a reply of at least 26 bytes that starts "wns\0" with the length at
 * offset 4 and an error code at offset 18; this probe answers each ping with the header-only
 * ping frame. The list carries the port as a short, so the probe takes a free port below 32768.
 * A probe set not answering (PushServer.setProbeAnswering) stays in the list but closes each
 * connection unanswered, as an address that does not work.
 */
final class SpeedProbe implements Runnable {
	private final PushServer server;
	private final ServerSocket socket;
	volatile boolean answering = true;

	SpeedProbe(PushServer server) throws IOException {
		this.server = server;
		ServerSocket bound = null;
		for (int i = 0; i < 64 && bound == null; i++) {
			int port = ThreadLocalRandom.current().nextInt(20000, 32768);
			try {
				bound = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
				// taken: try another
			}
		}
		if (bound == null) {
			throw new IOException("no free port below 32768 for a speed-test probe");
		}
		socket = bound;
		PushServer.daemon(this, "push-probe-" + port()).start();
	}

	int port() {
		return socket.getLocalPort();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				PushServer.daemon(() -> answer(s), "push-probe-conn").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void answer(Socket s) {
		try (Socket c = s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
			OutputStream out = c.getOutputStream();
			byte[] raw;
			while ((raw = Frame.read(in)) != null) {
				if (!answering) {
					server.record(new PushEvent("probe.unanswered", 0, 0, 0, null, "port " + port()));
					return;
				}
				Frame f = Frame.parse(raw);
				if (f.body.length > 0) {
					server.record(new PushEvent("probe.frame", f.uin, 0, f.crypt, null, "port " + port() + ": a frame with a body, closed"));
					return;
				}
				server.record(new PushEvent("probe.ping", f.uin, 0, f.crypt, null, "port " + port()));
				out.write(Frame.pong(f.appId));
				out.flush();
			}
		} catch (IOException e) {
			server.log("probe " + port() + ": " + e.getMessage());
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
