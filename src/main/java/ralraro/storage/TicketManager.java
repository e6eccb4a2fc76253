package ralraro.storage;

import ralraro.log.Logger;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 票据管理: the B2 tickets of the anonymous login, kept in memory and in the ticket store
 * (TicketStoreHolder, table LoginInfo) under login type 0, and the A2 tickets of signed-in
 * accounts, kept in memory. When a uin gets a B2 that differs from the one it had, the one it
 * had stays readable as the old ticket, for replies the server encrypted before the change.
 */
public class TicketManager {

	private static final String TAG = "TicketManager";

	/** The login type the anonymous B2 tickets are stored under. */
	public static final int B2_LOGIN_TYPE = 0;

	/**
	 * Keyed by uin. a2Tickets is keyed by account, and a uin is looked up there by its decimal
	 * form.
	 */
	private static final Map<Long, B2Ticket> b2Tickets = Collections.synchronizedMap(new HashMap<Long, B2Ticket>());
	private static final Map<Long, B2Ticket> oldB2Tickets = Collections.synchronizedMap(new HashMap<Long, B2Ticket>());
	private static final Map<String, A2Ticket> a2Tickets = Collections.synchronizedMap(new HashMap<String, A2Ticket>());

	/** The uin's B2 ticket, loaded from the store the first time; null when it has none. */
	public static B2Ticket getB2Ticket(long uin) {
		B2Ticket ticket = b2Tickets.get(uin);
		// Only a found ticket is cached, so a uin without one asks the store on every call.
		if (ticket == null) {
			ticket = TicketStoreHolder.getInstance().getB2Ticket(String.valueOf(uin), B2_LOGIN_TYPE);
			if (ticket != null) {
				b2Tickets.put(uin, ticket);
			}
		}
		return ticket;
	}

	/** The B2 ticket the uin had before its current one, or null. */
	public static B2Ticket getOldB2Ticket(long uin) {
		return oldB2Tickets.get(uin);
	}

	public static A2Ticket getA2Ticket(long uin) {
		return getA2Ticket(String.valueOf(uin));
	}

	public static A2Ticket getA2Ticket(String account) {
		return account == null ? null : a2Tickets.get(account);
	}

	/** True when the account has an A2 ticket or the uin a B2 ticket holding a B2. */
	public static boolean hasTicket(String account, long uin) {
		if (getA2Ticket(account) != null) {
			return true;
		}
		B2Ticket ticket = getB2Ticket(uin);
		// A ticket whose B2 is null or empty counts as none.
		return ticket != null && ticket.getB2() != null && ticket.getB2().length > 0;
	}

	/**
	 * Makes the ticket the uin's current one and, with persist, writes it to the store. Returns
	 * false for a null ticket or a failed write.
	 */
	public static boolean saveTicket(long uin, B2Ticket ticket, boolean persist) {
		if (ticket == null) {
			return false;
		}
		B2Ticket previous = b2Tickets.put(uin, ticket);
		// Arrays.equals counts two null B2s as equal. Saving the same B2 again keeps the earlier
		// old ticket.
		if (previous != null && !Arrays.equals(previous.getB2(), ticket.getB2())) {
			oldB2Tickets.put(uin, previous);
		}
		// Memory is already updated, so a failed write still leaves the ticket current for this
		// process.
		if (!persist) {
			return true;
		}
		boolean saved = TicketStoreHolder.getInstance().saveB2Ticket(String.valueOf(uin), ticket, B2_LOGIN_TYPE);
		if (!saved) {
			Logger.error(TAG, "saveTicket failed, uin=" + uin);
		}
		return saved;
	}

	/**
	 * Forgets every ticket of the uin, in the store and then in memory (the other way round, a
	 * getB2Ticket in between would load it back from the store).
	 */
	public static void clearTicket(long uin) {
		TicketStoreHolder.getInstance().removeB2Ticket(String.valueOf(uin), B2_LOGIN_TYPE);
		b2Tickets.remove(uin);
		oldB2Tickets.remove(uin);
		a2Tickets.remove(String.valueOf(uin));
	}
}
