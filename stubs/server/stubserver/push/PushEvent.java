package stubserver.push;

/**
 * Stand-in for the push server (part of the local replacement server): one thing it received,
 * as the server recorded it for tests and the log. cmd is the command the frame named
 * ("wnscloud.handshake", "wnscloud.pushrsp", a transfer's own command ...), or "ping" for a
 * header-only frame on the channel, "probe.ping" for one on a speed-test probe, "log.report" for a
 * log frame posted to the log receiver, "undecryptable" for a frame whose body it could not read.
 */
public final class PushEvent {
	public final long time = System.currentTimeMillis();
	public final String cmd;
	public final long uin;
	public final int seq;
	/** The frame's crypt type (0 plain, 1 B2 key, 2 fixed key, 3 A2). */
	public final int crypt;
	/**
	 * What it carried, decoded: the command's struct (WnsCmdHandShakeReq, WnsCmdHeartBeatReq,
	 * WnsCloudCmdGetWidReq, WnsCmdPushRegisterReq, PushRsp, WnsCmdSpeed4TestReq, WnsCmdReportLog),
	 * a transfer's business bytes, or null.
	 */
	public final Object body;
	public final String note;

	PushEvent(String cmd, long uin, int seq, int crypt, Object body, String note) {
		this.cmd = cmd;
		this.uin = uin;
		this.seq = seq;
		this.crypt = crypt;
		this.body = body;
		this.note = note;
	}

	/** The body as this type (null when it is something else). */
	public <T> T body(Class<T> type) {
		return type.isInstance(body) ? type.cast(body) : null;
	}

	@Override
	public String toString() {
		return cmd + " uin=" + uin + " seq=" + seq + " crypt=" + crypt + (note == null || note.isEmpty() ? "" : " " + note);
	}
}
