package stubserver.api;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.api.ApiServer.ApiError;
import stubserver.api.ApiServer.Req;
import stubserver.api.ApiState.Card;
import stubserver.api.ApiState.Goods;
import stubserver.api.ApiState.Order;
import stubserver.api.ApiState.User;

/**
 * Stand-in for the app's HTTP API backend (part of the local replacement server): the balance
 * ("money") and recharges. Recharge cards (own cards through yx_pay, phone cards through
 * card_pay, either for flow through flow_pay) are checked against the seeded cards and credited
 * at once; Alipay and UnionPay orders are created unpaid and stay unpaid, as the payment
 * stand-ins answer.
 */
final class PayApi {
	private static final String OWN_CARD = "98";

	private PayApi() {
	}

	static void install(ApiServer s) {
		ApiState st = s.state;

		s.route("money", r -> {
			User u = r.user();
			LocalDate today = LocalDate.now();
			boolean inPackage = u.packageUntil != null && !u.packageUntil.isBefore(today);
			Map<String, Object> reply = ApiServer.ok("");
			reply.put("uid", u.uid);
			reply.put("valid_date", u.validUntil.toString());
			reply.put("balance", ApiState.yuan(u.balanceFen));
			reply.put("calltime", String.valueOf(u.balanceFen / Math.max(1, s.settings.getInt("rate.fen", 10))));
			reply.put("exp_time", inPackage ? u.packageUntil.toString() : "");
			reply.put("left_day", inPackage ? (int) ChronoUnit.DAYS.between(today, u.packageUntil) + 1 : 0);
			return reply;
		});

		s.route("yx_pay", r -> card(s, r, r.user(), OWN_CARD, null, false));

		s.route("card_pay", r -> pay(s, r, false));

		// flow_pay: from CardPayProtocol (paytype, goods_id) or from YXPayProtocol (an own card).
		s.route("flow_pay", r -> pay(s, r, true));

	}

	private static Map<String, Object> pay(ApiServer s, Req r, boolean flow) throws ApiError {
		User u = r.user();
		String paytype = r.get("paytype");
		if (paytype.isEmpty() && flow) {
			return card(s, r, u, OWN_CARD, null, true);
		}
		Goods g = (flow ? s.state.flowGoods : s.state.goods).get(r.get("goods_id"));
		if (paytype.equals(OWN_CARD) || paytype.equals("owncard_direct") || paytype.equals("cmcc_direct") || paytype.equals("unicom_direct")) {
			return card(s, r, u, paytype.equals("owncard_direct") ? OWN_CARD : paytype, g, flow);
		}
		if (!paytype.equals("alipay_wallet") && !paytype.startsWith("debit_") && !paytype.startsWith("credit_")) {
			throw new ApiError(ApiServer.BAD_PARAM, "不支持的支付方式");
		}
		if (g == null) {
			throw new ApiError(ApiServer.NO_GOODS, "商品不存在");
		}
		if (!ApiSettings.csv(g.paytype).contains(paytype)) {
			throw new ApiError(ApiServer.BAD_PARAM, "该商品不支持此支付方式");
		}
		Order o = new Order();
		o.id = s.state.newId("p");
		o.uid = u.uid;
		o.paytype = paytype;
		o.goods = g;
		o.target = flow ? flowPhone(r) : target(s.state, r, u).uid;
		s.state.orders.put(o.id, o);
		s.state.log("ORDER " + o.id + " " + paytype + " " + g.name + " " + ApiState.yuan(g.priceFen) + " for " + o.target + " (unpaid)");
		Map<String, Object> reply = ApiServer.ok("订单已生成");
		reply.put("orderid", o.id);
		reply.put("yx_orderid", o.id);
		reply.put("callback", s.baseUrl() + "pay_notify");
		if (!paytype.equals("alipay_wallet")) {
			Map<String, Object> data = new LinkedHashMap<>();
			String tn = o.id.substring(1);
			data.put("tn", tn);
			data.put("respCode", "00");
			data.put("version", paytype.substring(paytype.indexOf('_') + 1));
			data.put("signMethod", "MD5");
			data.put("transType", "01");
			data.put("charset", "UTF-8");
			data.put("signature", ApiServer.md5(tn + s.signKey));
			reply.put("pay_data", data);
		}
		return reply;
	}

	/** Pays with a recharge card of the given type: checked, used once, its value credited at once. */
	private static Map<String, Object> card(ApiServer s, Req r, User u, String type, Goods g, boolean flow) throws ApiError {
		Card c = s.state.cards.get(r.need("cno", "卡号"));
		if (c == null || !c.type.equals(type)) {
			throw new ApiError(ApiServer.NO_CARD, "卡号不存在");
		}
		if (!c.password.equals(r.get("cps"))) {
			throw new ApiError(ApiServer.BAD_CARD_PWD, "卡密码错误");
		}
		if (c.usedBy != null) {
			throw new ApiError(ApiServer.CARD_USED, "该卡已使用");
		}
		String res;
		if (flow) {
			String phone = flowPhone(r);
			c.usedBy = u.uid;
			String what = g != null ? g.name : ApiState.yuan(c.valueFen) + "元流量";
			s.state.sms(phone, "您已成功充值" + what + "。");
			res = "流量充值成功";
		} else {
			User to = target(s.state, r, u);
			c.usedBy = u.uid;
			s.state.credit(to, c.valueFen, "充值卡" + c.number + "充值" + ApiState.yuan(c.valueFen) + "元");
			res = "充值成功，" + ApiState.yuan(c.valueFen) + "元已到账";
		}
		Map<String, Object> reply = ApiServer.ok(res);
		String id = s.state.newId("y");
		reply.put("orderid", id);
		reply.put("yx_orderid", id);
		reply.put("pay_res", res);
		return reply;
	}

	/** The account a recharge goes to: frd_uid (an account or its phone), else the payer. */
	private static User target(ApiState st, Req r, User payer) throws ApiError {
		String to = r.get("frd_uid");
		if (to.isEmpty()) {
			return payer;
		}
		User u = st.findUser(AccountApi.mobile(AccountApi.phone(to)) ? AccountApi.phone(to) : to);
		if (u == null) {
			throw new ApiError(ApiServer.NO_USER, "充值账号不存在");
		}
		return u;
	}

	private static String flowPhone(Req r) throws ApiError {
		String phone = AccountApi.phone(r.get("frd_uid"));
		if (!AccountApi.mobile(phone)) {
			throw new ApiError(ApiServer.BAD_PARAM, "请输入正确的手机号码");
		}
		return phone;
	}
}
