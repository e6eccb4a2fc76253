package ralraro.stat;

import com.tencent.wns.data.Client;

import ralraro.log.Logger;
import ralraro.session.PushDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 连接统计: the events of the connection (connect results, handshakes, heartbeats, binds) are
 * logged; the client info the server tells in its handshake is kept for
 * them. On the app's side, the service's event messages (what 12) are handed to the listeners.
 */
public class ConnectionManager {

	private static final String TAG = "ConnectionManager";
	private static final ConnectionManager instance = new ConnectionManager();

	/** Told of the service's connection events. */
	public interface EventListener {
		void onConnectionEvent(int event);
	}

	/**
	 * Listeners may be added or removed during a dispatch, which goes over the list as it was when
	 * it began.
	 */
	private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
	private volatile Client client;
	private volatile String clientInfo = "";

	public static ConnectionManager getInstance() {
		return instance;
	}

	public void init(Client c) {
		client = c;
	}

	public Client getClient() {
		return client;
	}

	public void setClientInfo(String info) {
		// Null becomes "", so field 3 of an event is never null.
		clientInfo = info == null ? "" : info;
	}

	public ReportEvent createEvent() {
		ReportEvent ev = new ReportEvent();
		// Read once, so the null check and both reads use the same client.
		Client c = client;
		if (c != null) {
			ev.setValue(1, Integer.valueOf(c.getAppId()));
			ev.setValue(2, c.getVersion());
		}
		ev.setValue(3, clientInfo);
		return ev;
	}

	public void report(ReportEvent ev) {
		if (ev == null) {
			return;
		}
		Logger.info(TAG, "report " + ev);
	}

	public void addListener(EventListener l) {
		if (l != null) {
			listeners.add(l);
		}
	}

	public void removeListener(EventListener l) {
		listeners.remove(l);
	}

	/**
	 * Runs on the caller's thread. A listener that throws stops the ones after it.
	 */
	public void dispatchEvent(int event) {
		for (EventListener l : listeners) {
			l.onConnectionEvent(event);
		}
	}

	/** Forgets the client info of the connection, before the session is closed after a bad reply. */
	public void resetConnection() {
		clientInfo = "";
	}

	/** Closes the session; the next request opens a new one. */
	public void closeConnection() {
		PushDispatcher.getInstance().closeSession();
	}
}
