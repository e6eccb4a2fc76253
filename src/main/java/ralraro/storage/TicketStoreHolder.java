package ralraro.storage;

import ralraro.ticketdb.SqliteTicketStore;
import ralraro.ticketdb.TicketStore;

import com.tencent.base.Global;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存持久化对象
 * 
 */
public class TicketStoreHolder {
	private static TicketStore b2ticketStore = null;
	private final static Map cacheMap = Collections
			.synchronizedMap(new HashMap());

	/**
	 * Lazily creates the single store on first use with double-checked locking, binding it to the
	 * global context.
	 */
	public static TicketStore getInstance() {
		if (b2ticketStore == null) {
			synchronized (TicketStoreHolder.class) {
				if (b2ticketStore == null) {
					b2ticketStore = new SqliteTicketStore(Global.getContext());
				}
			}
		}
		return b2ticketStore;
	}
}
