package ralraro.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.tencent.base.Global;
import com.tencent.wns.data.B2Ticket;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralraro.ticketdb.SqliteTicketStore;
import ralraro.ticketdb.TicketDbHelper;

/** B2 tickets saved through TicketManager land in the ticket database, encrypted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TicketManagerTest {

	@Test
	public void savedB2TicketIsReadBackFromTicketDbUntilCleared() {
		Context context = RuntimeEnvironment.getApplication();
		Global.init(context, null);
		long uin = 20240101L;
		byte[] b2 = "b2-from-getwid".getBytes();
		byte[] key = "0123456789abcdef".getBytes();

		assertTrue(TicketManager.saveTicket(uin, new B2Ticket(uin, b2, key), true));

		B2Ticket stored = new SqliteTicketStore(context).getB2Ticket(String.valueOf(uin), TicketManager.B2_LOGIN_TYPE);
		assertEquals(uin, stored.getUin());
		assertArrayEquals(b2, stored.getB2());
		assertArrayEquals(key, stored.getKey());
		assertTrue(TicketManager.hasTicket(String.valueOf(uin), uin));
		Cursor row = new TicketDbHelper(context).getDatabase()
				.rawQuery("select B2_KEY, VERSION from LoginInfo where account=?", new String[] { String.valueOf(uin) });
		assertTrue(row.moveToNext());
		assertFalse(Arrays.equals(b2, row.getBlob(0)));
		assertEquals(17, row.getInt(1));
		row.close();

		TicketManager.clearTicket(uin);

		assertNull(new SqliteTicketStore(context).getB2Ticket(String.valueOf(uin), TicketManager.B2_LOGIN_TYPE));
		assertFalse(TicketManager.hasTicket(String.valueOf(uin), uin));
	}
}
