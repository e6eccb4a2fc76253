package stubserver.push;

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
import LANRITIX.WnsCmdSpeed4TestReq;
import LANRITIX.WnsSpeedTestIpInfo;
import PUSHAPI.PushRsp;
import QMF_LOG.WnsCmdReportLog;
import QMF_PROTOCAL.QmfBusiControl;
import QMF_PROTOCAL.QmfDownstream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Stand-in for the push server (part of the local replacement server): one client connection.
 * It splits what arrives into frames by their length field, opens each body (PushServer.open),
 * and answers by command with a reply computed from the request: the same seq and command, the
 * uin echoed, wnsCode 0, and the request's crypt type. The channel's own commands are answered
 * here; any other command is a transfer for the server's TransferHandler.
 */
final class PushConnection implements Runnable {
	private final PushServer server;
	private final Socket socket;
	private final OutputStream out;
	/** The uin of the last frame (the wid after getwid, 999 while anonymous). */
	volatile long uin;
	volatile int appId;
	/** connFlag of the last handshake or heartbeat: 1 while the client says it is in the background. */
	volatile int background = -1;

	PushConnection(PushServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	@Override
	public void run() {
		String who = "connection " + socket.getPort();
		server.log(who + " opened");
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			byte[] raw;
			while ((raw = Frame.read(in)) != null) {
				handle(Frame.parse(raw));
			}
		} catch (IOException e) {
			if (!socket.isClosed()) {
				server.log(who + ": " + e.getMessage());
			}
		} finally {
			close();
			server.closed(this);
			server.log(who + " closed");
		}
	}

	boolean isOpen() {
		return !socket.isClosed();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed anyway
		}
	}

	private void handle(Frame f) throws IOException {
		appId = f.appId;
		if (f.body.length == 0) {
			server.record(new PushEvent("ping", f.uin, f.headerSeq, f.crypt, null, ""));
			write(Frame.pong(f.appId));
			return;
		}
		PushServer.Request r = server.open(f);
		if (r == null) {
			server.record(new PushEvent("undecryptable", f.uin, f.headerSeq, f.crypt, null,
					"crypt " + f.crypt + (f.crypt == 1 ? " with a B2 this server did not issue" : "")));
			return;
		}
		uin = f.uin;
		String cmd = r.up.serviceCmd == null ? "" : r.up.serviceCmd;
		switch (cmd) {
		case "wnscloud.handshake": {
			WnsCmdHandShakeReq req = Codec.decode(WnsCmdHandShakeReq.class, r.busi);
			noteConnection(req == null ? null : req.connInfo);
			server.record(r.event(req, "redirect asked " + (req != null && req.version == 1) + background()));
			reply(r, f.uin, 0, "", null);
			break;
		}
		case "wnscloud.heartbeat":
		case "wnscloud.anony.heartbeat": {
			WnsCmdHeartBeatReq req = Codec.decode(WnsCmdHeartBeatReq.class, r.busi);
			noteConnection(req == null ? null : req.connInfo);
			server.record(r.event(req, "push time " + (req == null ? 0 : req.seqNo) + background()));
			reply(r, f.uin, 0, "", null);
			break;
		}
		case "wnscloud.getwid":
			getWid(r);
			break;
		case "wnscloud.push.register":
		case "wnscloud.anony.register": {
			WnsCmdPushRegisterReq req = Codec.decode(WnsCmdPushRegisterReq.class, r.busi);
			String token = server.register(this, r, req);
			server.record(r.event(req, "push " + (req == null || req.sound ? "on" : "off") + ", token " + token));
			WnsCmdPushRegisterRsp rsp = new WnsCmdPushRegisterRsp();
			rsp.message = token;
			reply(r, f.uin, 0, "", Codec.encode(rsp));
			break;
		}
		case "wnscloud.bind":
		case "wnscloud.unbind":
			server.bind(f.uin, cmd.equals("wnscloud.bind"));
			server.record(r.event(null, "bound now " + server.boundUins()));
			reply(r, f.uin, 0, "", null);
			break;
		case "wnscloud.pushrsp": {
			// an acknowledgement gets no reply
			PushRsp ack = Codec.decode(PushRsp.class, r.busi);
			server.acknowledged(r.event(ack, ack == null ? "no PushRsp" : "ptime " + ack.ptime + ", mark " + ack.mark), ack);
			break;
		}
		case "wnscloud.gettestip": {
			WnsCmdGetTestSpeedIpListReq req = Codec.decode(WnsCmdGetTestSpeedIpListReq.class, r.busi);
			WnsCmdGetTestSpeedIpListRsp rsp = new WnsCmdGetTestSpeedIpListRsp();
			rsp.ipList = new ArrayList<WnsSpeedTestIpInfo>();
			for (int port : server.probePorts()) {
				WnsSpeedTestIpInfo ip = new WnsSpeedTestIpInfo();
				ip.ip = 0x7f000001;
				ip.domain = "";
				ip.port = (short) port;
				rsp.ipList.add(ip);
			}
			server.record(r.event(req, "answered " + server.probePorts()));
			reply(r, f.uin, 0, "", Codec.encode(rsp));
			break;
		}
		case "wnscloud.speed4test": {
			WnsCmdSpeed4TestReq req = Codec.decode(WnsCmdSpeed4TestReq.class, r.busi);
			int n = req == null || req.reportList == null ? 0 : req.reportList.size();
			server.record(r.event(req, n + " addresses reported"));
			reply(r, f.uin, 0, "", null);
			break;
		}
		case "wnscloud.reportlog": {
			WnsCmdReportLog req = Codec.decode(WnsCmdReportLog.class, r.busi);
			server.logReport(r, req, "channel");
			reply(r, f.uin, 0, "", null);
			break;
		}
		default:
			if (cmd.startsWith("wnscloud.") || cmd.startsWith("wns.") || cmd.isEmpty()) {
				server.record(r.event(null, "channel command, answered with an empty reply"));
				reply(r, f.uin, 0, "", null);
			} else {
				transfer(r, cmd);
			}
		}
	}

	private void noteConnection(SdkConnMgrInfo info) {
		if (info != null) {
			background = info.connFlag;
		}
	}

	private String background() {
		return background < 0 ? "" : background == 1 ? ", background" : ", foreground";
	}

	/**
	 * Anonymous login: the uin the frame names (a new wid for 999 or 0, the same one again for a
	 * client id seen before), and a B2 ticket with its key that later crypt-1 frames use.
	 */
	private void getWid(PushServer.Request r) throws IOException {
		WnsCloudCmdGetWidReq req = Codec.decode(WnsCloudCmdGetWidReq.class, r.busi);
		long wid = server.widFor(r);
		PushServer.Ticket t = server.issue(wid);
		WnsCloudCmdGetB2Rsp b2 = new WnsCloudCmdGetB2Rsp();
		b2.payload = t.key;
		b2.extra = t.b2;
		WnsCloudCmdGetWidRsp rsp = new WnsCloudCmdGetWidRsp();
		rsp.wid = wid;
		rsp.extra = Codec.encode(b2);
		boolean keyAsked = req != null && req.payload != null && req.payload.length > 0;
		server.record(r.event(req, "wid " + wid + ", B2 " + Codec.hex(t.b2).substring(0, 8) + "…"
				+ (keyAsked ? " (the client sent a key; no key agreement here, the B2 goes plain)" : "")));
		uin = wid;
		reply(r, wid, 0, "", Codec.encode(rsp));
	}

	private void transfer(PushServer.Request r, String cmd) throws IOException {
		server.record(r.event(r.busi, r.busi.length + " bytes"));
		TransferHandler.Reply rep;
		try {
			rep = server.transferHandler().handle(new TransferHandler.Call(r.frame.uin, cmd, r.busi, r.up.token));
		} catch (RuntimeException e) {
			rep = new TransferHandler.Reply(500, "transfer handler failed: " + e, null);
		}
		reply(r, r.frame.uin, rep.bizCode, rep.message, rep.data);
	}

	/** Answers a request: its seq and command, wnsCode 0, zipped as the request was. */
	private void reply(PushServer.Request r, long toUin, int bizCode, String msg, byte[] busi) throws IOException {
		byte[] extra = null;
		if (r.zipped && busi != null && busi.length > 0) {
			busi = Codec.deflate(busi);
			extra = PushServer.wup("busiCompCtl", new QmfBusiControl(1));
		}
		QmfDownstream down = new QmfDownstream();
		down.seq = r.up.seq;
		down.uin = toUin;
		down.wnsCode = 0;
		down.bizCode = bizCode;
		down.serviceCmd = r.up.serviceCmd;
		down.busiBuff = busi;
		down.extra = extra;
		down.errMsg = msg == null ? "" : msg;
		down.extraInt = r.up.seq;
		send(r.frame.crypt, 0, r.frame.appId, r.ticket, toUin, down);
	}

	/** Sends a downstream body crypted as crypt says (1 with the ticket's key and B2 in the header). */
	void send(int crypt, int flags, int appId, PushServer.Ticket ticket, long toUin, QmfDownstream down) throws IOException {
		if (crypt == 1 && ticket == null || crypt == 3) {
			crypt = 2;
		}
		byte[] key = crypt == 1 ? ticket.key : Codec.ZERO_KEY;
		byte[] plain = Codec.encode(down);
		byte[] body = Codec.encrypt(crypt, key, plain);
		long headUin = crypt == 1 ? ticket.wid : toUin;
		write(Frame.build(crypt, flags, appId, headUin, crypt == 1 ? ticket.b2 : null, down.seq, plain.length, body));
	}

	private void write(byte[] frame) throws IOException {
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}
}
