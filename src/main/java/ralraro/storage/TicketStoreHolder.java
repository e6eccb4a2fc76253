package ralraro.storage;

import ralraro.ticketdb.SqliteTicketStore;
import ralraro.ticketdb.TicketStore;

import android.content.Context;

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
	private static Context storeContext = null;
	private final static Map cacheMap = Collections
			.synchronizedMap(new HashMap());

	/**
	 * Lazily creates the single store on first use with double-checked locking, binding it to the
	 * global context (made again when Global is given another context).
	 */
	public static TicketStore getInstance() {
		if (b2ticketStore == null || storeContext != Global.getContext()) {
			synchronized (TicketStoreHolder.class) {
				if (b2ticketStore == null || storeContext != Global.getContext()) {
					storeContext = Global.getContext();
					b2ticketStore = new SqliteTicketStore(storeContext);
				}
			}
		}
		return b2ticketStore;
	}
}
