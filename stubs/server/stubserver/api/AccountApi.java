package stubserver.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.api.ApiServer.ApiError;
import stubserver.api.ApiState.User;

/**
 * Stand-in for the app's HTTP API backend (part of the local replacement server): the account
 * paths. new_login (log in; an unknown phone gets vcode "y" and an SMS code, and registers with
 * it), find (the accounts of a phone, after an SMS code), change_pwd and change_bind /
 * bind_submit.
 */
final class AccountApi {
	private AccountApi() {
	}

	static void install(ApiServer s) {
		ApiState st = s.state;

		s.route("new_login", r -> {
			String phone = phone(r.get("phone"));
			String uid = r.get("uid");
			String pwd = r.need("pwd", "密码");
			String vcode = r.get("vcode");
			if (uid.isEmpty() && st.usersByPhone(phone).size() > 1) {
				throw new ApiError(ApiServer.BAD_PARAM, "该手机号码有多个账号，请输入账号");
			}
			User u = uid.isEmpty() ? only(st.usersByPhone(phone)) : st.users.get(uid);
			if (u != null) {
				if (!u.pwdMd5.equalsIgnoreCase(pwd)) {
					throw new ApiError(ApiServer.BAD_PWD, "密码错误");
				}
				if (phone.isEmpty() || phone.equals(u.phone)) {
					st.log("LOGIN " + u.uid + " at " + r.get("location"));
					return login(u, "登录成功");
				}
				// The account on a phone it is not bound to: confirmed by a code sent to that phone.
				if (vcode.isEmpty()) {
					st.sendCode("bind", phone, "绑定账号" + u.uid);
					return login(null, "验证码已发送至" + phone);
				}
				if (!st.checkCode("bind", phone, vcode)) {
					throw new ApiError(ApiServer.BAD_CODE, "验证码错误");
				}
				u.phone = phone;
				return login(u, "手机绑定成功");
			}
			if (!mobile(phone)) {
				throw new ApiError(ApiServer.BAD_PARAM, "请输入正确的手机号码");
			}
			if (vcode.isEmpty()) {
				st.sendCode("reg", phone, "注册");
				return login(null, "验证码已发送，请注意查收");
			}
			if (!st.checkCode("reg", phone, vcode)) {
				throw new ApiError(ApiServer.BAD_CODE, "验证码错误");
			}
			u = st.addUser(uid.isEmpty() ? st.newUid() : uid, phone, null, pwd,
					ApiState.fen(s.settings.get("newuser.balance", "0")));
			st.notice(u.uid, "欢迎注册，您的账号是" + u.uid + "。");
			st.log("REGISTER " + u.uid + " phone " + phone);
			return login(u, "注册成功");
		});

		s.route("find", r -> {
			String phone = phone(r.need("phone", "手机号码"));
			List<User> users = st.usersByPhone(phone);
			if (users.isEmpty()) {
				throw new ApiError(ApiServer.NO_USER, "该手机号码未注册");
			}
			if (r.get("vcode").isEmpty()) {
				st.sendCode("find", phone, "找回密码");
				return ApiServer.ok("验证码已发送，请注意查收");
			}
			if (!st.checkCode("find", phone, r.get("vcode"))) {
				throw new ApiError(ApiServer.BAD_CODE, "验证码错误");
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (User u : users) {
				if (u.pwdPlain == null) {
					// Only the md5 is known: a new password, sent by SMS as well.
					st.setPassword(u, String.format("%06d", (int) (Math.random() * 1000000)));
					st.sms(phone, "账号" + u.uid + "的新密码是" + u.pwdPlain + "。");
				}
				Map<String, Object> m = userInfo(s, u);
				m.put("pwd", u.pwdPlain);
				list.add(m);
			}
			Map<String, Object> reply = ApiServer.ok("找到" + list.size() + "个账号");
			reply.put("users", list);
			return reply;
		});

		s.route("change_pwd", r -> {
			User u = st.users.get(r.need("uid", "账号"));
			if (u == null) {
				throw new ApiError(ApiServer.NO_USER, "账号不存在");
			}
			String old = ApiServer.rc4Text(r.get("old_pwd"), s.signKey);
			if (!u.pwdMd5.equals(ApiServer.md5(old))) {
				throw new ApiError(ApiServer.BAD_PWD, "原密码错误");
			}
			st.setPassword(u, newPassword(s, r.need("new_pwd", "新密码")));
			return ApiServer.ok("密码修改成功");
		});

		s.route("change_bind", r -> {
			User u = r.user();
			String phone = phone(r.need("new_phone", "新手机号码"));
			if (!mobile(phone)) {
				throw new ApiError(ApiServer.BAD_PARAM, "请输入正确的手机号码");
			}
			if (phone.equals(u.phone)) {
				throw new ApiError(ApiServer.BAD_PARAM, "该号码已绑定");
			}
			st.sendCode("rebind:" + u.uid, phone, "更换绑定手机");
			return ApiServer.ok("验证码已发送至" + phone);
		});

		s.route("bind_submit", r -> {
			User u = r.user();
			String phone = phone(r.need("new_phone", "新手机号码"));
			if (!st.checkCode("rebind:" + u.uid, phone, r.get("code"))) {
				throw new ApiError(ApiServer.BAD_CODE, "验证码错误");
			}
			u.phone = phone;
			return ApiServer.ok("绑定成功");
		});

	}

	private static Map<String, Object> login(User u, String msg) {
		Map<String, Object> reply = ApiServer.ok(msg);
		reply.put("vcode", u == null ? "y" : "n");
		return reply;
	}

	private static Map<String, Object> userInfo(ApiServer s, User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uid", u.uid);
		m.put("phone", u.phone);
		m.put("nickname", u.nickname);
		m.put("pic", s.baseUrl() + "files/img/" + s.files.imageName(u.uid));
		return m;
	}

	private static String newPassword(ApiServer s, String rc4) throws ApiError {
		String pwd = ApiServer.rc4Text(rc4, s.signKey);
		if (pwd.length() < 6) {
			throw new ApiError(ApiServer.BAD_PARAM, "新密码至少6位");
		}
		return pwd;
	}

	private static User only(List<User> users) {
		return users.size() == 1 ? users.get(0) : null;
	}

	/** The digits of a phone number, without a leading 86 before a mobile number. */
	static String phone(String s) {
		String d = s.replaceAll("[^0-9]", "");
		return d.length() == 13 && d.startsWith("861") ? d.substring(2) : d;
	}

	static boolean mobile(String phone) {
		return phone.matches("1\\d{10}");
	}
}
