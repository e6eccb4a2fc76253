package ralraro.heartbeat;

import android.os.Handler;

import com.tencent.base.os.clock.c;
import com.tencent.base.os.clock.d;

import ralraro.biz.BizServant;
import ralraro.config.ConfigManager;
import ralraro.log.Logger;
import ralraro.session.PushDispatcher;

/**
 * 心跳管理: sends the heartbeats an account's servant asks for (5 entering the foreground, 6
 * entering the background, 7 refreshing the login) on the servant's invoker thread, and keeps one
 * going for that account every "HeartbeatInterval" ms in the foreground and every
 * "BackgroundHeartbeatInterval" ms in the background, while the session is open. The results reach
 * the session manager's event handler with the command as flags (0 for the timed ones).
 */
public class HeartbeatManager {

	private static final String TAG = "HeartbeatManager";
	private static final HeartbeatManager instance = new HeartbeatManager();

	private volatile long uin;
	private volatile boolean background;
	private c alarm;

	public static HeartbeatManager getInstance() {
		return instance;
	}

	public boolean sendCommand(final byte cmdId, Handler handler, final BizServant servant) {
		if (handler == null || servant == null) {
			return false;
		}
		// Only 5 and 6 change the mode; 7 keeps it.
		if (cmdId == 5 || cmdId == 6) {
			background = cmdId == 6;
		}
		// The timed heartbeat follows the account of the last servant that asked.
		uin = servant.getAccountId();
		// Restarts the timer so its interval matches the mode just set.
		schedule();
		return handler.post(new Runnable() {
			@Override
			public void run() {
				Logger.info(TAG, "heartbeat " + cmdId + " for " + servant.getAccountId());
				PushDispatcher.getInstance().sendHeartbeat(servant.getAccountId(), cmdId, cmdId);
			}
		});
	}

	/** Stops the timed heartbeats. */
	public synchronized void stop() {
		if (alarm != null) {
			alarm.b();
			alarm = null;
		}
	}

	/**
	 * Each call replaces the previous alarm, so at most one is held at a time.
	 */
	private synchronized void schedule() {
		stop();
		long interval = ConfigManager.getInstance().getConfig()
				.getLong(background ? "BackgroundHeartbeatInterval" : "HeartbeatInterval", 180000L);
		alarm = new c(interval, new d() {
			@Override
			public boolean a(c clock) {
				boolean sent = false;
				if (PushDispatcher.getInstance().isSessionOpen()) {
					// A closed session skips the send, but the timer is still renewed below.
					sent = PushDispatcher.getInstance().sendHeartbeat(uin, (byte) 0, (byte) 0);
				}
				// Reschedules after every tick, sent or not, so a changed mode or interval is
				// picked up.
				schedule();
				return sent;
			}
		});
		alarm.a();
	}
}
