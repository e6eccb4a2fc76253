package stubserver.api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.api.ApiServer.ApiError;
import stubserver.api.ApiState.Goods;
import stubserver.api.ApiState.Notice;

/**
 * Stand-in for the app's HTTP API backend (part of the local replacement server): what the app
 * syncs. "conf" (service phone, SIP settings pointing at this machine, the SIP stand-in library,
 * goods, dial test and dial messages), "ads_conf" (ad slots, discover list, keypad skins and tone
 * packs, with the files it serves), "update", "service_msg" (notices, newer than the app's
 * lasttime), "bug_report".
 */
final class InfoApi {
	static final int NO_UPDATE = 100;

	private InfoApi() {
	}

	static void install(ApiServer s) {
		ApiState st = s.state;
		ApiSettings set = s.settings;
		ApiFiles f = s.files;

		s.route("conf", r -> {
			Map<String, Object> data = new LinkedHashMap<>();
			for (String k : new String[] { "cs_phone", "cs_qq", "direct_dial", "p2p_prefix", "show_prefix", "hide_prefix" }) {
				data.put(k, set.get("conf." + k, ""));
			}
			data.put("wap", f.pageUrl("wap"));
			data.put("explain_url", f.pageUrl("explain"));
			data.put("wifitoggle", set.get("conf.wifitoggle", "1"));
			data.put("sip_realm", set.get("conf.sip_realm", "127.0.0.1"));
			data.put("sip_lib", f.sipLibUrl());
			data.put("sip_proxy", set.get("conf.sip_proxy", "127.0.0.1"));
			data.put("sip_proxy_bk", set.get("conf.sip_proxy_bk", ""));
			data.put("sip_protocol", set.get("conf.sip_protocol", "udp"));
			data.put("sip_exiire", set.getInt("conf.sip_exiire", 300));
			data.put("sip_port", set.getInt("conf.sip_port", 5060));
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("data", data);
			body.put("goods", goods(st.goods, false));
			body.put("flow_goods", goods(st.flowGoods, true));
			Map<String, Object> test = new LinkedHashMap<>();
			test.put("url", s.baseUrl() + "dial_test");
			test.put("interval", set.get("conf.dial_test.interval", "60000"));
			test.put("timeout", set.get("conf.dial_test.timeout", "5000"));
			body.put("dial_test", test);
			Map<String, Object> dialMsg = new LinkedHashMap<>();
			for (Map.Entry<String, String[]> e : set.list("dial_msg").entrySet()) {
				dialMsg.put(e.getKey(), e.getValue()[0]);
			}
			body.put("dial_msg", dialMsg);
			return tagged(s, body);
		});

		s.route("ads_conf", r -> {
			Map<String, Object> ads = new LinkedHashMap<>();
			for (Map.Entry<String, String[]> e : set.list("ads").entrySet()) {
				List<Map<String, Object>> slot = new ArrayList<>();
				for (String one : String.join("|", e.getValue()).split(";")) {
					String[] a = ApiSettings.fields(one);
					Map<String, Object> ad = new LinkedHashMap<>();
					ad.put("ad_type", a[0]);
					ad.put("url", a[0].equals("sdk") ? ApiSettings.field(a, 1) : f.pageUrl(ApiSettings.field(a, 1)));
					ad.put("img", a[0].equals("sdk") ? "" : f.imageUrl(ApiSettings.field(a, 2), ApiSettings.field(a, 3)));
					slot.add(ad);
				}
				ads.put(e.getKey(), slot);
			}
			List<Map<String, Object>> discovery = new ArrayList<>();
			for (String[] a : set.list("discover").values()) {
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("name", a[0]);
				d.put("icon", f.imageUrl(ApiSettings.field(a, 5), "96x96"));
				d.put("type", ApiSettings.field(a, 1));
				d.put("url", f.pageUrl(ApiSettings.field(a, 2)));
				d.put("des", ApiSettings.field(a, 3));
				d.put("title_bar", ApiSettings.field(a, 4));
				discovery.add(d);
			}
			List<Map<String, Object>> keybg = new ArrayList<>();
			for (String[] a : set.list("keybg").values()) {
				Map<String, Object> k = new LinkedHashMap<>();
				k.put("url", f.imageUrl(a[0], ApiFiles.SKIN_SIZE));
				k.put("thumb", f.imageUrl(a[0], "120x80"));
				k.put("size", f.size("files/img/" + a[0] + "-" + ApiFiles.SKIN_SIZE + ".png"));
				keybg.add(k);
			}
			List<Map<String, Object>> keyvoice = new ArrayList<>();
			for (Map.Entry<String, String[]> e : set.list("keyvoice").entrySet()) {
				Map<String, Object> k = new LinkedHashMap<>();
				k.put("url", s.baseUrl() + "files/voice/" + e.getKey() + ".zip");
				k.put("qupu", ApiSettings.field(e.getValue(), 1));
				k.put("name", e.getValue()[0]);
				k.put("rawName", "voice" + e.getKey());
				k.put("size", f.size("files/voice/" + e.getKey() + ".zip"));
				keyvoice.add(k);
			}
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("ads", ads);
			body.put("discovery_conf", discovery);
			body.put("keybg", keybg);
			body.put("keyvoice", keyvoice);
			return tagged(s, body);
		});

		s.route("update", r -> {
			String version = set.get("update.version", "");
			if (version.isEmpty() || compareVersions(version, r.get("cv")) <= 0) {
				throw new ApiError(NO_UPDATE, "已是最新版本");
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("tips", set.get("update.tips", ""));
			data.put("forced_flag", set.get("update.forced", "n"));
			data.put("version", version);
			data.put("down_url", s.baseUrl() + "files/deyx-" + version + ".apk");
			Map<String, Object> reply = ApiServer.ok("发现新版本" + version);
			reply.put("data", data);
			return reply;
		});

		s.route("service_msg", r -> {
			String uid = r.get("uid");
			long since = r.get("lasttime").matches("\\d+") ? Long.parseLong(r.get("lasttime")) : 0;
			long last = since;
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Notice n : st.notices) {
				if ((n.uid == null || n.uid.equals(uid)) && n.time > since) {
					Map<String, Object> body = new LinkedHashMap<>();
					if (n.type.equals("4")) {
						List<Map<String, Object>> items = new ArrayList<>();
						for (String[] a : n.news) {
							Map<String, Object> news = new LinkedHashMap<>();
							news.put("title", a[0]);
							news.put("des", ApiSettings.field(a, 1));
							news.put("url", f.pageUrl(ApiSettings.field(a, 2)));
							news.put("img_url", f.imageUrl(ApiSettings.field(a, 3), "480x240"));
							items.add(news);
						}
						body.put("news", items);
					} else {
						body.put("msg", n.text);
					}
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("time", time.format(new Date(n.time)));
					m.put("type", n.type);
					m.put("body", body);
					list.add(m);
					last = Math.max(last, n.time);
				}
			}
			Map<String, Object> reply = ApiServer.ok("");
			reply.put("lasttime", String.valueOf(last));
			reply.put("service_msg", list);
			return reply;
		});

		s.route("bug_report", r -> {
			String data = r.need("data", "内容");
			st.bugReports.add(data);
			st.log("BUG REPORT from " + r.get("uid") + " (" + r.get("cv") + "): " + (data.length() > 300 ? data.substring(0, 300) + "..." : data));
			return ApiServer.ok("感谢您的反馈");
		});
	}

	private static List<Map<String, Object>> goods(Map<String, Goods> all, boolean flow) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Goods g : all.values()) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("goodsid", flow || !g.id.matches("\\d+") ? g.id : (Object) Long.parseLong(g.id));
			m.put("name", g.name);
			m.put("des", g.des);
			m.put("price", g.priceFen);
			if (flow) {
				m.put("isp", g.isp);
			}
			m.put("paytype", g.paytype);
			list.add(m);
		}
		return list;
	}

	/** A reply with its content's etag: the app sends it back, the same content keeps it. */
	private static Map<String, Object> tagged(ApiServer s, Map<String, Object> body) {
		Map<String, Object> reply = ApiServer.ok("");
		reply.put("etag", ApiServer.md5(s.json(body)).substring(0, 16));
		reply.putAll(body);
		return reply;
	}

	/** Compares dotted version numbers part by part (missing parts count as 0). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? ApiState.parseInt(x[i].replaceAll("\\D", "")) : 0,
					i < y.length ? ApiState.parseInt(y[i].replaceAll("\\D", "")) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
