/*
 * Subclasses supply only the socket address and each packet's wire form; the loop does the rest,
 * each pass running posted work, checking deadlines to size the select wait, then finishing
 * connects, reads and writes. Calls from other threads are posted and run in posting order, and
 * only the sent set is shared with them, under this object's lock. PostMessage refuses until start
 * has run.
 */
package com.tencent.wns.network;

import ralraro.log.Logger;
import ralraro.session.SessionEventHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 网络连接: one socket and the thread that drives it. The owner's work arrives as messages
 * (PostMessage), handled in order on this thread by SessionEventHandler.onMsgProc; between them the
 * thread connects, writes the queued packets, reads what arrives and watches the timeouts, and
 * tells the owner through its ConnectionCallback. connect, SendData and disconnect called from
 * another thread are queued to this one.
 */
public abstract class Connection {

	private static final String TAG = "Connection";
	/**
	 * When full, offer fails: PostMessage returns false and work posted from another thread is
	 * lost.
	 */
	private static final int MAX_MESSAGES = 256;
	/**
	 * Insertion order is kept, so the 257th written packet evicts the oldest seqNo and isSendDone
	 * turns false for it.
	 */
	private static final int MAX_SENT_KEPT = 256;

	protected final ConnectionCallback callback;

	private final LinkedBlockingQueue<Runnable> messages = new LinkedBlockingQueue<Runnable>(MAX_MESSAGES);
	private final ArrayDeque<Packet> sendQueue = new ArrayDeque<Packet>();
	/**
	 * seqNo to the absolute time its reply is due, set once the packet is fully written.
	 */
	private final Map<Integer, Long> readDeadlines = new HashMap<Integer, Long>();
	private final LinkedHashSet<Integer> sent = new LinkedHashSet<Integer>();
	/**
	 * Replies over 16 KB reach onRecv in several chunks for the owner to join.
	 */
	private final ByteBuffer readBuffer = ByteBuffer.allocate(16 * 1024);

	private volatile Thread thread;
	private volatile boolean running;
	private Selector selector;
	private SocketChannel channel;
	private long connectDeadline;
	/**
	 * While true, updateInterest leaves the key at OP_CONNECT.
	 */
	private boolean connecting;
	private volatile String serverIP = "";
	private volatile int serverPort;

	/** A packet to write, with its deadlines. */
	private static final class Packet {
		/**
		 * A position above zero means the packet is partly on the wire.
		 */
		final ByteBuffer data;
		final int seqNo;
		final long sendDeadline;
		final int readTimeout;

		Packet(byte[] data, int seqNo, long sendDeadline, int readTimeout) {
			this.data = ByteBuffer.wrap(data);
			this.seqNo = seqNo;
			this.sendDeadline = sendDeadline;
			this.readTimeout = readTimeout;
		}
	}

	public Connection(ConnectionCallback callback) {
		this.callback = callback;
	}

	/** 1 TCP, 2 HTTP. */
	public abstract int getConnectionType();

	/** What goes on the wire for a packet (HTTP wraps it in a request). */
	protected byte[] wrap(byte[] data) {
		return data;
	}

	/** Where to open the socket for a server and a proxy (TCP ignores the proxy). */
	protected InetSocketAddress socketAddress(String ip, int port, String proxyIp, int proxyPort) {
		return new InetSocketAddress(ip, port);
	}

	public synchronized boolean start() {
		// Synchronized so two callers cannot start two threads; a selector failure leaves running
		// false.
		if (running) {
			return true;
		}
		try {
			selector = Selector.open();
		} catch (IOException e) {
			Logger.error(TAG, "start: no selector", e);
			return false;
		}
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, "Wns.Connection");
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/** Ends the thread and closes the socket; nothing more is told to the owner. */
	public void stop() {
		running = false;
		Selector s = selector;
		if (s != null) {
			s.wakeup();
		}
		Thread t = thread;
		// Joining itself would hang, so a stop from the connection thread only clears running and
		// the loop exits after its current step.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean PostMessage(final int msg, final Object obj, final int param, final SessionEventHandler handler) {
		if (!running || handler == null) {
			return false;
		}
		// wakeUp cuts short the select so the handler runs on the next pass.
		boolean queued = messages.offer(new Runnable() {
			@Override
			public void run() {
				handler.onMsgProc(msg, obj, param);
			}
		});
		wakeUp();
		return queued;
	}

	public void wakeUp() {
		Selector s = selector;
		if (s != null) {
			s.wakeup();
		}
	}

	private boolean onThread() {
		return Thread.currentThread() == thread;
	}

	private void runOnThread(Runnable r) {
		// On the connection thread the work runs at once, so a callback's send or disconnect
		// applies before the callback returns.
		if (onThread()) {
			r.run();
		} else {
			messages.offer(r);
			wakeUp();
		}
	}

	/** Starts connecting; the result comes through onConnectResult. type is not used. */
	public boolean connect(final String ip, final int port, final String proxyIp, final int proxyPort, final int timeout, int type) {
		runOnThread(new Runnable() {
			@Override
			public void run() {
				doConnect(ip, port, proxyIp, proxyPort, timeout);
			}
		});
		return true;
	}

	public boolean SendData(final byte[] data, final int seqNo, final int sendTimeout, final int readTimeout) {
		if (data == null) {
			return false;
		}
		runOnThread(new Runnable() {
			@Override
			public void run() {
				// The send deadline counts from here, e.g. sendTimeout 5000 and readTimeout 10000
				// allow five seconds to finish writing, then ten more for the reply.
				sendQueue.add(new Packet(wrap(data), seqNo, System.currentTimeMillis() + sendTimeout, readTimeout));
				updateInterest();
			}
		});
		return true;
	}

	/** Closes the socket and tells onDisconnect. */
	public void disconnect() {
		runOnThread(new Runnable() {
			@Override
			public void run() {
				// Queued packets and read deadlines of the closed socket are dropped unreported.
				if (closeChannel()) {
					callback.onDisconnect();
				}
			}
		});
	}

	public String getServerIP() {
		return serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	/** Whether the packet of seqNo was written out in full on this connection. */
	public synchronized boolean isSendDone(int seqNo) {
		return sent.contains(seqNo);
	}

	private void doConnect(String ip, int port, String proxyIp, int proxyPort, int timeout) {
		// This also drops packets queued before the connect.
		closeChannel();
		serverIP = ip;
		serverPort = port;
		try {
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			channel.socket().setTcpNoDelay(true);
			connecting = true;
			// Zero or less means 20 seconds.
			connectDeadline = System.currentTimeMillis() + (timeout > 0 ? timeout : 20000);
			// A non-blocking connect may finish at once; otherwise handleKey completes it.
			if (channel.connect(socketAddress(ip, port, proxyIp, proxyPort))) {
				connected();
			} else {
				channel.register(selector, SelectionKey.OP_CONNECT);
			}
		} catch (IOException | RuntimeException e) {
			Logger.warn(TAG, "connect " + ip + ":" + port + " failed: " + e);
			closeChannel();
			callback.onConnectResult(false, 562);
		}
	}

	private void connected() throws IOException {
		// Must clear first, or updateInterest would not add OP_WRITE for packets queued meanwhile.
		connecting = false;
		// Registering again replaces the key's interest with OP_READ.
		channel.register(selector, SelectionKey.OP_READ);
		updateInterest();
		callback.onConnectResult(true, 0);
	}

	/** Closes the socket and forgets its packets; true when one was open. */
	private boolean closeChannel() {
		// Closing the channel also cancels its key.
		connecting = false;
		sendQueue.clear();
		readDeadlines.clear();
		if (channel == null) {
			return false;
		}
		try {
			channel.close();
		} catch (IOException e) {
			// closing anyway
		}
		channel = null;
		return true;
	}

	private void updateInterest() {
		if (channel == null || connecting) {
			return;
		}
		SelectionKey key = channel.keyFor(selector);
		if (key != null && key.isValid()) {
			// OP_WRITE only while packets wait, since an idle socket is always writable and select
			// would spin.
			key.interestOps(SelectionKey.OP_READ | (sendQueue.isEmpty() ? 0 : SelectionKey.OP_WRITE));
		}
	}

	private void loop() {
		callback.onConnected();
		while (running) {
			try {
				Runnable r;
				while (running && (r = messages.poll()) != null) {
					r.run();
				}
				if (!running) {
					break;
				}
				long wait = checkTimeouts();
				selector.select(wait);
				Iterator<SelectionKey> it = selector.selectedKeys().iterator();
				while (it.hasNext()) {
					SelectionKey key = it.next();
					it.remove();
					// Skips keys of a socket closed or replaced earlier this pass.
					if (key.isValid() && key.channel() == channel) {
						handleKey(key);
					}
				}
			} catch (Throwable t) {
				Logger.error(TAG, "connection loop", t);
				if (closeChannel()) {
					callback.onError(562);
				}
			}
		}
		// After stop the owner hears no onDisconnect.
		closeChannel();
		try {
			selector.close();
		} catch (IOException e) {
			// ended
		}
	}

	private void handleKey(SelectionKey key) {
		if (key.isConnectable()) {
			try {
				// false means still pending; the key stays at OP_CONNECT.
				if (channel.finishConnect()) {
					connected();
				}
			} catch (IOException e) {
				Logger.warn(TAG, "connect " + serverIP + ":" + serverPort + " failed: " + e);
				closeChannel();
				callback.onConnectResult(false, 562);
			}
			return;
		}
		if (key.isReadable()) {
			read();
		}
		// read may have closed the socket, through a callback or end of stream.
		if (channel != null && key.isValid() && key.isWritable()) {
			write();
		}
	}

	private void read() {
		int n;
		do {
			readBuffer.clear();
			try {
				n = channel.read(readBuffer);
			} catch (IOException e) {
				n = -1;
			}
			// Copied because the buffer is reused; reading stops when nothing is left or a
			// callback has closed the socket.
			if (n > 0) {
				byte[] data = new byte[n];
				readBuffer.flip();
				readBuffer.get(data);
				callback.onRecv(data);
			}
		} while (n > 0 && channel != null);
		// End of stream and read errors both count as -1 and are reported as 562, then
		// onDisconnect.
		if (n < 0 && closeChannel()) {
			Logger.warn(TAG, "connection closed by " + serverIP + ":" + serverPort);
			callback.onError(562);
			callback.onDisconnect();
		}
	}

	private void write() {
		try {
			while (!sendQueue.isEmpty()) {
				Packet p = sendQueue.peek();
				channel.write(p.data);
				if (p.data.hasRemaining()) {
					// The rest goes out on the next writable event.
					break;
				}
				sendQueue.poll();
				synchronized (this) {
					sent.add(p.seqNo);
					if (sent.size() > MAX_SENT_KEPT) {
						sent.remove(sent.iterator().next());
					}
				}
				if (p.readTimeout > 0) {
					readDeadlines.put(p.seqNo, System.currentTimeMillis() + p.readTimeout);
				}
				callback.onSendComplete(p.seqNo);
				// onSendComplete may have closed the socket.
				if (channel == null) {
					return;
				}
			}
			updateInterest();
		} catch (IOException e) {
			Logger.warn(TAG, "write failed: " + e);
			if (closeChannel()) {
				callback.onError(562);
				callback.onDisconnect();
			}
		}
	}

	/** Reports what has timed out and returns how long select may wait. */
	private long checkTimeouts() {
		long now = System.currentTimeMillis();
		// Deadlines are rechecked at least once a second.
		long next = now + 1000;
		if (connecting) {
			if (now >= connectDeadline) {
				Logger.warn(TAG, "connect " + serverIP + ":" + serverPort + " timed out");
				closeChannel();
				callback.onConnectResult(false, 514);
			} else {
				next = Math.min(next, connectDeadline);
			}
		}
		Packet head = sendQueue.peek();
		// Only the head is checked, so expired packets leave one per pass.
		if (head != null && now >= head.sendDeadline) {
			if (head.data.position() > 0) {
				// half written: the stream can no longer be framed
				if (closeChannel()) {
					callback.onError(527);
					callback.onDisconnect();
				}
			} else {
				sendQueue.poll();
				callback.onTimeOut(head.seqNo, 527);
			}
		} else if (head != null) {
			next = Math.min(next, head.sendDeadline);
		}
		Iterator<Map.Entry<Integer, Long>> it = readDeadlines.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Long> e = it.next();
			if (now >= e.getValue()) {
				it.remove();
				// Deadlines of seqNos no longer awaited are dropped silently.
				if (callback.isRequestPending(e.getKey())) {
					callback.onTimeOut(e.getKey(), 515);
					// the callback may have closed the connection and cleared the deadlines
					return 1;
				}
			} else {
				next = Math.min(next, e.getValue());
			}
		}
		// At least 1, since select(0) blocks without limit; e.g. now 1000, send deadline 1300,
		// connect deadline 1500 gives 300.
		return Math.max(1, next - now);
	}
}
