package com.quabevia.mobile.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.AppDirectoryContext;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.protocol.ConferenceProtocol.EventType;
import com.quabevia.mobile.protocol.pojo.BasePojo;
import com.quabevia.mobile.protocol.pojo.ConferencePojo;
import com.quabevia.mobile.protocol.pojo.LoginPojo;
import com.quabevia.mobile.protocol.pojo.MoneyPojo;
import com.quabevia.mobile.protocol.pojo.PayPojo;
import com.quabevia.mobile.util.NativeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.api.ApiServer;
import stubserver.api.ApiState;

/**
 * The app's own protocol classes against the API server stand-in, started on a free port and
 * given to the app through the native stand-in's setting (deyx.api.url), as YXApplication reads it.
 * Accounts and cards are the seed data of stubs/server/stubserver/api/api-server.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerProtocolTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0).useForApp();
		Context context = RuntimeEnvironment.getApplication();
		AppConfigure.init(context, new AppDirectoryContext(context), null);
		// as YXApplication.initAppSettings
		SysPrefs.setHttpUrl(context, NativeHelper.getStr0());
		SysPrefs.setSignKey(context, NativeHelper.getStr1());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginWithAWrongPasswordFailsWithTheServersMessage() throws Exception {
		LoginPojo reply = login("13800138000", "10001", "wrong-pass", "");
		assertEquals(201, reply.code);
		assertEquals("密码错误", reply.msg);

		assertEquals(0, login("13800138000", "10001", "123456", "").code);
	}

	@Test
	public void anUnknownPhoneRegistersThroughTheSmsCode() throws Exception {
		LoginPojo first = login("13700001111", "30001", "abc123", "");
		assertEquals(0, first.code);
		assertEquals("y", first.vcode);
		List<ApiState.Sms> sms = server.sentSms();
		assertEquals("13700001111", sms.get(sms.size() - 1).phone);
		String code = sms.get(sms.size() - 1).text.replaceAll("^\\D*(\\d{6}).*$", "$1");

		LoginPojo wrong = login("13700001111", "30001", "abc123", code.equals("000000") ? "111111" : "000000");
		assertEquals(203, wrong.code);
		assertEquals("验证码错误", wrong.msg);

		LoginPojo registered = login("13700001111", "30001", "abc123", code);
		assertEquals(0, registered.code);
		assertNotEquals("y", registered.vcode);
		// now a known account: no code is asked, and its password counts
		assertEquals("n", login("13700001111", "30001", "abc123", "").vcode);
		assertEquals(201, login("13700001111", "30001", "abc124", "").code);
	}

	@Test
	public void moneyReturnsTheBalanceThatACardRechargeRaised() throws Exception {
		assertEquals("10.00", money("10001", "123456").balance);

		PayPojo paid = yxPay("8800002", "223344");
		assertEquals(0, paid.code);
		assertTrue(paid.pay_res, paid.pay_res.contains("20.00"));

		MoneyPojo after = money("10001", "123456");
		assertEquals("30.00", after.balance);
		assertEquals("300", after.calltime);

		// a card counts once; an unknown card or password is refused, and nothing changes
		assertEquals(303, yxPay("8800002", "223344").code);
		assertEquals(302, yxPay("8800001", "000000").code);
		assertEquals(301, yxPay("1234567", "223344").code);
		assertEquals("30.00", money("10001", "123456").balance);
	}

	@Test
	public void aConferenceCreatedWithTwoMembersListsThemAndEnds() throws Exception {
		ConferencePojo created = conference(EventType.create, "13900000001,13900000002");
		assertEquals(0, created.code);

		ConferencePojo list = conference(EventType.list, "13900000001,13900000002");
		assertEquals(0, list.code);
		assertEquals(2, list.member.size());
		assertEquals("13900000001", list.member.get(0).member);
		assertEquals("13900000002", list.member.get(1).member);
		assertEquals("false", list.member.get(0).metu);

		assertEquals(0, conference(EventType.end, "13900000001,13900000002").code);
		// an ended conference lists as 404, which closes the app's meeting screen
		assertEquals(404, conference(EventType.list, "").code);
	}

	@Test
	public void aRequestSignedWithAnotherKeyIsRefused() throws Exception {
		SysPrefs.setSignKey(RuntimeEnvironment.getApplication(), "another-key");
		MoneyPojo reply = money("10001", "123456");
		assertEquals(101, reply.code);
		assertEquals("签名错误", reply.msg);
	}

	private LoginPojo login(String phone, String uid, String pwd, String vcode) throws Exception {
		Result<LoginPojo> r = new Result<>();
		new LoginProtocol(phone, uid, pwd, vcode, null, r).send();
		return r.get();
	}

	private MoneyPojo money(String uid, String pwd) throws Exception {
		Result<MoneyPojo> r = new Result<>();
		new MoneyProtocol(uid, pwd, r).send();
		return r.get();
	}

	private PayPojo yxPay(String cno, String cps) throws Exception {
		Result<PayPojo> r = new Result<>();
		new YXPayProtocol("10001", "123456", cno, cps, "", false, r).send();
		return r.get();
	}

	private ConferencePojo conference(EventType event, String callee) throws Exception {
		Result<ConferencePojo> r = new Result<>();
		new ConferenceProtocol("10001", "123456", event, callee, r).send();
		return r.get();
	}

	/** The reply a protocol hands its callback on the main thread. */
	private static class Result<T> implements IProviderCallback<T> {
		final AtomicReference<Object> value = new AtomicReference<>();

		@SuppressWarnings("unchecked")
		T get() throws InterruptedException {
			for (int i = 0; i < 1000 && value.get() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			if (!(value.get() instanceof BasePojo)) {
				throw new AssertionError("no reply: " + value.get());
			}
			return (T) value.get();
		}

		@Override
		public void onSuccess(T result) {
			value.set(result);
		}

		@Override
		public void onFailed(int code, String msg, Object obj) {
			value.set("failed " + code + " " + msg);
		}

		@Override
		public void onCancel() {
			value.set("cancelled");
		}
	}
}
