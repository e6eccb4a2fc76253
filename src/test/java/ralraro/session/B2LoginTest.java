package ralraro.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import QMF_PROTOCAL.QmfDownstream;

import com.tencent.base.Global;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.service.ServiceContext;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralraro.config.ConfigManager;
import ralraro.request.GetWidRequest;
import ralraro.request.ResponseCallback;
import ralraro.storage.TicketManager;
import stubserver.push.PushEvent;
import stubserver.push.PushServer;
import stubserver.push.TransferHandler;

/** The anonymous B2 login against the push server stand-in, and a transfer crypted with its key. */
@RunWith(RobolectricTestRunner.class)
public class B2LoginTest {

	private PushServer server;
	private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	private final ResponseCallback callback = new ResponseCallback() {
		@Override
		public void onResponse(long key, int result, Object data, boolean isLastOne) {
			results.add(new Object[] { key, result, data });
		}

		@Override
		public void onError(long key, int errCode, String errMsg) {
			results.add(new Object[] { key, errCode, errMsg });
		}

		@Override
		public void onBytes(long key, boolean isLastOne, byte[] data) {
		}
	};

	@Before
	public void setUp() throws Exception {
		Global.init(RuntimeEnvironment.getApplication(), null);
		ServiceContext.setClient(new Client(202150, "1.0", "1", "acme"));
		server = PushServer.start(0, 0, 0);
		ConfigManager.getInstance().getSettings().put("wns.debug.ip", server.address());
		ConfigManager.getInstance().getConfig().put("SpeedTestEnabled", 0L);
	}

	@After
	public void tearDown() throws Exception {
		PushDispatcher.getInstance().closeSession();
		for (int i = 0; i < 100 && PushDispatcher.getInstance().getState() != 0; i++) {
			Thread.sleep(20);
		}
		server.stop();
	}

	@Test
	public void getwidGivesAPlainB2WhoseKeyCryptsTheNextRequests() throws Exception {
		GetWidRequest login = new GetWidRequest(999L, null);
		login.setCallback(callback);
		PushDispatcher.getInstance().sendRequest(login);
		Object[] r = results.poll(10, TimeUnit.SECONDS);
		assertNotNull(r);
		assertEquals(0, r[1]);
		long wid = (Long) r[0];
		// no native key agreement here: the server sent the B2 in plain form
		B2Ticket ticket = (B2Ticket) r[2];
		assertEquals(wid, ticket.getUin());
		assertNotNull(ticket.getKey());
		TicketManager.saveTicket(wid, ticket, true);

		server.setTransferHandler(new TransferHandler() {
			@Override
			public Reply handle(Call call) {
				return new Reply(7, "", new StringBuilder(new String(call.data)).reverse().toString().getBytes());
			}
		});
		PushDispatcher.getInstance().transfer(wid, "hello".getBytes(), "biz.echo", false, true, 1, 10000, (byte) 0,
				callback, null);
		r = results.poll(10, TimeUnit.SECONDS);
		assertNotNull(r);
		QmfDownstream ds = (QmfDownstream) r[2];
		assertEquals(7, ds.bizCode);
		assertArrayEquals("olleh".getBytes(), ds.busiBuff);
		PushEvent sent = server.await("biz.echo", 1, 1000);
		assertEquals(1, sent.crypt);
		assertEquals(wid, sent.uin);
	}
}
