package stubserver.api;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's HTTP API backend (part of the local replacement server): everything it
 * keeps, in memory only. Seeded from {@link ApiSettings}; what a real server would send elsewhere
 * (SMS texts, call-back calls) goes to its log and to its {@link Listener}s.
 */
public final class ApiState {
	/** What the server sends outside: an SMS text, or a call-back call to a phone. */
	public interface Listener {
		void onSms(String phone, String text);

		void onCallBack(String callid, String phone, String callee);
	}

	/** One SMS the server sent: the phone and the text. */
	public static final class Sms {
		public final String phone;
		public final String text;

		Sms(String phone, String text) {
			this.phone = phone;
			this.text = text;
		}
	}

	static final class User {
		String uid, phone, pwdMd5, pwdPlain, nickname = "";
		long balanceFen;
		LocalDate validUntil, packageUntil;
	}

	static final class Card {
		String number, type, password, usedBy;
		long valueFen;
	}

	static final class Goods {
		String id, name, des, paytype, isp = "";
		long priceFen;
		int days;
		boolean flow;
	}

	static final class Order {
		String id, uid, paytype, target;
		Goods goods;
	}

	static final class Call {
		String callid, uid, callee;
		long start, end;
	}

	static final class Member {
		String phone;
		long invitedAt;
		boolean muted;
	}

	static final class Conference {
		String uid;
		long start;
		final Map<String, Member> members = new LinkedHashMap<>();
	}

	static final class Notice {
		long time;
		String uid, type, text;
		/** A news notice's items: title, des, page, image colour. */
		final List<String[]> news = new ArrayList<>();
	}

	final ApiSettings settings;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Card> cards = new HashMap<>();
	final Map<String, Goods> goods = new LinkedHashMap<>();
	final Map<String, Goods> flowGoods = new LinkedHashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	final Map<String, Call> calls = new HashMap<>();
	final Map<String, Conference> conferences = new HashMap<>();
	final List<Notice> notices = new ArrayList<>();
	final List<String> bugReports = new ArrayList<>();
	private final Map<String, String[]> codes = new HashMap<>();
	private final List<Sms> sent = new CopyOnWriteArrayList<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private long nextUid, serial;

	ApiState(ApiSettings settings) {
		this.settings = settings;
		nextUid = settings.getInt("uid.start", 20001);
		for (Map.Entry<String, String[]> e : settings.list("user").entrySet()) {
			String[] f = e.getValue();
			User u = addUser(e.getKey(), ApiSettings.field(f, 0), ApiSettings.field(f, 1), null, fen(ApiSettings.field(f, 2)));
			u.nickname = ApiSettings.field(f, 3);
		}
		for (Map.Entry<String, String[]> e : settings.list("card").entrySet()) {
			Card c = new Card();
			c.number = e.getKey();
			c.type = ApiSettings.field(e.getValue(), 0);
			c.password = ApiSettings.field(e.getValue(), 1);
			c.valueFen = fen(ApiSettings.field(e.getValue(), 2));
			cards.put(c.number, c);
		}
		for (Map.Entry<String, String[]> e : settings.list("goods").entrySet()) {
			String[] f = e.getValue();
			Goods g = goods(e.getKey(), f);
			g.paytype = ApiSettings.field(f, 3);
			g.days = parseInt(ApiSettings.field(f, 4));
			goods.put(g.id, g);
		}
		for (Map.Entry<String, String[]> e : settings.list("flow").entrySet()) {
			String[] f = e.getValue();
			Goods g = goods(e.getKey(), f);
			g.isp = ApiSettings.field(f, 3);
			g.paytype = ApiSettings.field(f, 4);
			g.flow = true;
			flowGoods.put(g.id, g);
		}
		long now = System.currentTimeMillis();
		for (String[] f : settings.list("notice").values()) {
			notices.add(notice(f, now));
		}
	}

	/** A notice to everyone from its setting's fields: a text, or news items (";" between items). */
	static Notice notice(String[] f, long time) {
		Notice n = new Notice();
		n.time = time;
		if (f.length == 1) {
			n.type = "0";
			n.text = f[0];
		} else {
			n.type = "4";
			for (String one : String.join("|", f).split(";")) {
				n.news.add(ApiSettings.fields(one));
			}
		}
		return n;
	}

	private static Goods goods(String id, String[] f) {
		Goods g = new Goods();
		g.id = id;
		g.name = ApiSettings.field(f, 0);
		g.des = ApiSettings.field(f, 1);
		g.priceFen = parseInt(ApiSettings.field(f, 2));
		return g;
	}

	/** A new account; password is the plain text, or null when only its md5 is known. */
	User addUser(String uid, String phone, String password, String md5, long balanceFen) {
		User u = new User();
		u.uid = uid;
		u.phone = phone;
		u.pwdPlain = password;
		u.pwdMd5 = password != null ? ApiServer.md5(password) : md5.toLowerCase();
		u.balanceFen = balanceFen;
		u.validUntil = LocalDate.now().plusDays(settings.getInt("newuser.valid.days", 30));
		users.put(uid, u);
		return u;
	}

	void setPassword(User u, String plain) {
		u.pwdPlain = plain;
		u.pwdMd5 = ApiServer.md5(plain);
	}

	String newUid() {
		while (users.containsKey(String.valueOf(nextUid))) {
			nextUid++;
		}
		return String.valueOf(nextUid++);
	}

	/** A new id: the prefix, the date and a serial number. */
	String newId(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++serial);
	}

	List<User> usersByPhone(String phone) {
		List<User> out = new ArrayList<>();
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				out.add(u);
			}
		}
		return out;
	}

	/** A user found by uid, or by phone number when the value is one. */
	User findUser(String uidOrPhone) {
		User u = users.get(uidOrPhone);
		if (u == null) {
			List<User> byPhone = usersByPhone(uidOrPhone);
			u = byPhone.isEmpty() ? null : byPhone.get(0);
		}
		return u;
	}

	/** Sends a new 6-digit code by SMS for this purpose and phone, replacing an earlier one. */
	void sendCode(String purpose, String phone, String what) {
		String code = String.format("%06d", random.nextInt(1000000));
		long expires = System.currentTimeMillis() + settings.getInt("sms.code.ttl", 600) * 1000L;
		codes.put(purpose + ":" + phone, new String[] { code, String.valueOf(expires) });
		sms(phone, "您的验证码是" + code + "，用于" + what + "，" + settings.getInt("sms.code.ttl", 600) / 60 + "分钟内有效。");
	}

	/** True once for the code last sent for this purpose and phone, while it is valid. */
	boolean checkCode(String purpose, String phone, String code) {
		String[] c = codes.get(purpose + ":" + phone);
		if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(code.trim())) {
			return false;
		}
		codes.remove(purpose + ":" + phone);
		return true;
	}

	void sms(String phone, String text) {
		sent.add(new Sms(phone, text));
		log("SMS to " + phone + ": " + text);
		for (Listener l : listeners) {
			l.onSms(phone, text);
		}
	}

	void callBack(String callid, String phone, String callee) {
		log("CALL-BACK " + callid + ": ringing " + phone + ", then joining " + callee);
		for (Listener l : listeners) {
			l.onCallBack(callid, phone, callee);
		}
	}

	void addListener(Listener l) {
		listeners.add(l);
	}

	List<Sms> sent() {
		return new ArrayList<>(sent);
	}

	synchronized void log(String line) {
		String text = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [api-server] " + line;
		System.out.println(text);
		String file = settings.get("log.file", "");
		if (!file.isEmpty()) {
			try (Writer w = new FileWriter(file, true)) {
				w.write(text + "\n");
			} catch (IOException e) {
				// the console line is enough
			}
		}
	}

	/** Adds money to an account and extends its validity. */
	void credit(User u, long fen, String what) {
		u.balanceFen += fen;
		LocalDate base = u.validUntil.isBefore(LocalDate.now()) ? LocalDate.now() : u.validUntil;
		u.validUntil = base.plusDays(settings.getInt("recharge.valid.days", 180));
		notice(u.uid, what + "，账户余额" + yuan(u.balanceFen) + "元。");
		log("CREDIT " + u.uid + " +" + yuan(fen) + " = " + yuan(u.balanceFen) + " (" + what + ")");
	}

	/** Charges call minutes, unless the account has a running package of unlimited calls. */
	void charge(User u, long millis, int lines, String what) {
		if (u.packageUntil != null && !u.packageUntil.isBefore(LocalDate.now())) {
			log("CHARGE " + u.uid + " " + what + ": in package");
			return;
		}
		long minutes = (millis + 59999) / 60000;
		long fen = minutes * lines * settings.getInt("rate.fen", 10);
		u.balanceFen = Math.max(0, u.balanceFen - fen);
		log("CHARGE " + u.uid + " " + what + ": " + minutes + " min x " + lines + " = " + yuan(fen) + ", left " + yuan(u.balanceFen));
	}

	void notice(String uid, String text) {
		Notice n = new Notice();
		n.time = System.currentTimeMillis();
		n.uid = uid;
		n.type = "0";
		n.text = text;
		notices.add(n);
	}

	static long fen(String yuan) {
		try {
			return new BigDecimal(yuan.isEmpty() ? "0" : yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String yuan(long fen) {
		return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
