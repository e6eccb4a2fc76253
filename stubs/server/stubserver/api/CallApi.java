package stubserver.api;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.api.ApiServer.ApiError;
import stubserver.api.ApiState.Call;
import stubserver.api.ApiState.Conference;
import stubserver.api.ApiState.Member;
import stubserver.api.ApiState.User;

/**
 * Stand-in for the app's HTTP API backend (part of the local replacement server): call-back
 * calls and conferences. "dial" gives a call id and rings the user's own phone (told to the
 * {@link ApiState.Listener}s, who play the host's incoming call), "hangup" ends and charges it;
 * "conference" creates, invites, kicks, mutes, unmutes, lists and ends a conference, whose called
 * members answer after conference.answer.ms.
 */
final class CallApi {
	private CallApi() {
	}

	static void install(ApiServer s) {
		ApiState st = s.state;

		s.route("dial", r -> {
			User u = r.user();
			String callee = AccountApi.phone(r.need("callee", "被叫号码"));
			if (callee.length() < 3) {
				throw new ApiError(ApiServer.BAD_PARAM, "号码无效");
			}
			usable(s, u);
			Call c = new Call();
			c.callid = st.newId("c");
			c.uid = u.uid;
			c.callee = callee;
			c.start = System.currentTimeMillis();
			st.calls.put(c.callid, c);
			st.log("DIAL " + c.callid + " " + u.uid + " -> " + callee + " display=" + r.get("display") + " fast=" + r.get("fast")
					+ " location=" + r.get("location"));
			st.callBack(c.callid, u.phone, callee);
			Map<String, Object> reply = ApiServer.ok("正在回拨，请注意接听");
			reply.put("callid", c.callid);
			return reply;
		});

		s.route("hangup", r -> {
			Call c = st.calls.get(r.need("callid", "通话编号"));
			if (c == null) {
				throw new ApiError(ApiServer.NO_CALL, "通话不存在");
			}
			if (c.end != 0) {
				return ApiServer.ok("通话已结束");
			}
			c.end = System.currentTimeMillis();
			st.charge(st.users.get(c.uid), c.end - c.start, 1, "call " + c.callid + " to " + c.callee);
			return ApiServer.ok("已挂断");
		});

		s.route("conference", r -> {
			User u = r.user();
			String event = r.need("event", "操作");
			Conference c = st.conferences.get(u.uid);
			Map<String, Object> reply;
			if (event.equals("create")) {
				List<String> phones = new ArrayList<>();
				for (String p : ApiSettings.csv(r.get("callee"))) {
					phones.add(AccountApi.phone(p));
				}
				if (phones.isEmpty()) {
					throw new ApiError(ApiServer.BAD_PARAM, "请选择参会成员");
				}
				usable(s, u);
				if (c != null) {
					end(st, c);
				}
				c = new Conference();
				c.uid = u.uid;
				c.start = System.currentTimeMillis();
				for (String p : phones) {
					invite(c, p);
				}
				st.conferences.put(u.uid, c);
				st.callBack(st.newId("m"), u.phone, "conference " + phones);
				reply = ApiServer.ok("会议已发起，请注意接听");
			} else if (c == null) {
				throw new ApiError(ApiServer.ENDED, "会议已结束");
			} else if (event.equals("invite")) {
				String p = AccountApi.phone(r.need("callee", "号码"));
				invite(c, p);
				reply = ApiServer.ok("正在呼叫" + p);
			} else if (event.equals("kick")) {
				member(c, r.get("callee"));
				c.members.remove(AccountApi.phone(r.get("callee")));
				reply = ApiServer.ok("已挂断");
			} else if (event.equals("mute") || event.equals("unmute")) {
				Member m = member(c, r.get("callee"));
				if (!joined(s, m)) {
					throw new ApiError(ApiServer.NOT_JOINED, "对方尚未接通");
				}
				m.muted = event.equals("mute");
				reply = ApiServer.ok(m.muted ? "已静音" : "已取消静音");
			} else if (event.equals("list")) {
				List<Map<String, Object>> list = new ArrayList<>();
				for (Member m : c.members.values()) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("member", m.phone);
					item.put("metu", String.valueOf(m.muted));
					item.put("join", String.valueOf(joined(s, m)));
					list.add(item);
				}
				reply = ApiServer.ok("");
				reply.put("member", list);
			} else if (event.equals("end")) {
				end(st, c);
				reply = ApiServer.ok("会议已结束");
			} else {
				throw new ApiError(ApiServer.BAD_PARAM, "未知操作");
			}
			reply.put("event", event);
			return reply;
		});
	}

	/** An account may call while it is valid and has a package or money for a minute. */
	private static void usable(ApiServer s, User u) throws ApiError {
		LocalDate today = LocalDate.now();
		if (u.validUntil.isBefore(today)) {
			throw new ApiError(ApiServer.EXPIRED, "账户已过期，请充值");
		}
		boolean inPackage = u.packageUntil != null && !u.packageUntil.isBefore(today);
		if (!inPackage && u.balanceFen < s.settings.getInt("rate.fen", 10)) {
			throw new ApiError(ApiServer.NO_MONEY, "余额不足，请充值");
		}
	}

	private static void invite(Conference c, String phone) {
		Member m = new Member();
		m.phone = phone;
		m.invitedAt = System.currentTimeMillis();
		c.members.put(phone, m);
	}

	private static Member member(Conference c, String phone) throws ApiError {
		Member m = c.members.get(AccountApi.phone(phone));
		if (m == null) {
			throw new ApiError(ApiServer.NOT_MEMBER, "不是会议成员");
		}
		return m;
	}

	private static boolean joined(ApiServer s, Member m) {
		return System.currentTimeMillis() - m.invitedAt >= s.settings.getInt("conference.answer.ms", 3000);
	}

	static void end(ApiState st, Conference c) {
		st.conferences.remove(c.uid);
		st.charge(st.users.get(c.uid), System.currentTimeMillis() - c.start, Math.max(1, c.members.size()),
				"conference of " + c.members.keySet());
	}
}
