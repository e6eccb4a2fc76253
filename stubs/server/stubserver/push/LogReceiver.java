package stubserver.push;

import QMF_LOG.WnsCmdReportLog;
import QMF_PROTOCAL.QmfDownstream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the push server (part of the local replacement server): the log-report host. The
 * client's WnsUploader posts each 512 KiB chunk of its packed logs as one whole upstream frame
 * ("wnscloud.reportlog", body WnsCmdReportLog) to the URL that "wns.logupload" named. This
 * receiver opens the frame as the channel would, records the chunks, and answers 200 with a
 * downstream frame for the same seq; 400 when the body is not a frame it can open, 405 for a
 * method other than POST. Port: wns.log.port (default 18091).
 */
final class LogReceiver {
	private final PushServer server;
	private final HttpServer http;

	LogReceiver(PushServer server, int port) throws IOException {
		this.server = server;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> PushServer.daemon(r, "push-log-receiver")));
		http.createContext("/", this::exchange);
		http.start();
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
		((ExecutorService) http.getExecutor()).shutdownNow();
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			if (!ex.getRequestMethod().equals("POST")) {
				send(ex, 405, ("log frames are POSTed, not " + ex.getRequestMethod()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] posted = ex.getRequestBody().readAllBytes();
			PushServer.Request r;
			try {
				r = server.open(Frame.parse(posted));
			} catch (IOException e) {
				r = null;
			}
			if (r == null) {
				server.record(new PushEvent("log.report", 0, 0, 0, null, "unreadable: " + posted.length + " bytes posted to " + ex.getRequestURI()));
				send(ex, 400, ("not a frame this server can open (" + posted.length + " bytes)").getBytes(StandardCharsets.UTF_8));
				return;
			}
			WnsCmdReportLog report = Codec.decode(WnsCmdReportLog.class, r.busi);
			server.logReport(r, report, "HTTP " + ex.getRequestURI().getPath());
			QmfDownstream down = new QmfDownstream(r.up.seq, r.frame.uin, 0, report == null ? 1 : 0, r.up.serviceCmd, null, null,
					report == null ? "no WnsCmdReportLog in the frame" : "", r.up.seq);
			byte[] plain = Codec.encode(down);
			int crypt = r.frame.crypt == 1 && r.ticket != null ? 1 : 0;
			byte[] body = crypt == 1 ? Codec.encrypt(1, r.ticket.key, plain) : plain;
			send(ex, 200, Frame.build(crypt, 0, r.frame.appId, r.frame.uin, crypt == 1 ? r.ticket.b2 : null, r.up.seq, plain.length, body));
		} catch (RuntimeException e) {
			server.log("log receiver: " + e);
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
