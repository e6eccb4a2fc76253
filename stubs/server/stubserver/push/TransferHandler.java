package stubserver.push;

import QMF_PROTOCAL.QmfTokenInfo;

/**
 * Stand-in for the push server (part of the local replacement server): what answers a transfer,
 * a command that is not the channel's own ("wnscloud.*", "wns.*"). It gets the business bytes
 * the client sent (WnsService.sendRequest) and returns the reply's business code, message and
 * bytes. The default is {@link HttpTransferHandler}; PushServer.setTransferHandler changes it.
 */
public interface TransferHandler {
	/** One transfer as it arrived. */
	final class Call {
		public final long uin;
		public final String cmd;
		public final byte[] data;
		/** The token info the request carried (a B2, or a signed-in user's token); null if none. */
		public final QmfTokenInfo token;

		Call(long uin, String cmd, byte[] data, QmfTokenInfo token) {
			this.uin = uin;
			this.cmd = cmd;
			this.data = data == null ? new byte[0] : data;
			this.token = token;
		}
	}

	/** The answer: bizCode and message go in the reply's QmfDownstream, data is its business bytes. */
	final class Reply {
		public final int bizCode;
		public final String message;
		public final byte[] data;

		public Reply(int bizCode, String message, byte[] data) {
			this.bizCode = bizCode;
			this.message = message;
			this.data = data;
		}
	}

	Reply handle(Call call);
}
