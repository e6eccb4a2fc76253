package stubserver.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's HTTP API backend (part of the local replacement server): the files and
 * pages its replies name. Images (files/img/RRGGBB-WxH.png), tone packs (files/voice/N.zip, a
 * sound per note as util/KeyVoiceUtil unpacks and SoundLoadTask loads them), the update APK,
 * pages (pages/NAME, with links to the pages the settings name) are made here, small; the SIP
 * stand-in library is read from native.dir.
 * Also "app_test" (the app's address check) and "dial_test" (its network speed test).
 */
final class ApiFiles {
	static final String SKIN_SIZE = "720x480";
	private static final Pattern IMAGE = Pattern.compile("files/img/([0-9a-fA-F]{6})-(\\d{1,4})x(\\d{1,4})\\.png");
	private static final Pattern VOICE = Pattern.compile("files/voice/(\\w+)\\.zip");
	private static final Pattern APK = Pattern.compile("files/deyx-([\\w.]+)\\.apk");

	private final ApiServer server;
	private final Map<String, byte[]> made = new ConcurrentHashMap<>();

	ApiFiles(ApiServer server) {
		this.server = server;
	}

	String pageUrl(String name) {
		return server.baseUrl() + "pages/" + name;
	}

	String imageUrl(String colour, String size) {
		return server.baseUrl() + "files/img/" + colour + "-" + size + ".png";
	}

	/** An avatar image name for an account (a colour of its own). */
	String imageName(String uid) {
		return String.format("%06x", uid.hashCode() & 0x7f7f7f) + "-96x96.png";
	}

	String sipLibUrl() {
		return server.baseUrl() + "files/" + server.settings.get("sip.lib.file", "libsytua.so");
	}

	/** A file's size as the app shows it, e.g. "12KB". */
	String size(String path) {
		byte[] b = content(path);
		return b == null ? "0KB" : Math.max(1, (b.length + 1023) / 1024) + "KB";
	}

	void serve(HttpExchange ex, String path) throws IOException {
		ex.getRequestBody().close();
		if (path.equals("app_test")) {
			ApiServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = content(path);
		if (body == null) {
			server.state.log("GET " + path + " -> 404");
			ApiServer.send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		server.state.log("GET " + path + " -> " + body.length + " bytes");
		String type = path.endsWith(".png") ? "image/png" : path.startsWith("pages/") ? "text/html; charset=utf-8"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		ApiServer.send(ex, 200, type, body);
	}

	private byte[] content(String path) {
		if (path.equals("dial_test")) {
			return new byte[4096];
		}
		if (path.equals("files/" + server.settings.get("sip.lib.file", "libsytua.so"))) {
			File lib = new File(server.settings.get("native.dir", "target/native"), server.settings.get("sip.lib.file", "libsytua.so"));
			try {
				return lib.isFile() ? Files.readAllBytes(lib.toPath()) : null;
			} catch (IOException e) {
				return null;
			}
		}
		byte[] b = made.get(path);
		if (b == null) {
			b = make(path);
			if (b != null) {
				made.put(path, b);
			}
		}
		return b;
	}

	private byte[] make(String path) {
		try {
			Matcher m;
			if ((m = IMAGE.matcher(path)).matches()) {
				return png(Integer.parseInt(m.group(1), 16), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			}
			if ((m = VOICE.matcher(path)).matches()) {
				String[] pack = server.settings.list("keyvoice").get(m.group(1));
				return pack == null ? null : tonePack(ApiSettings.field(pack, 1).isEmpty(), ApiSettings.csv(ApiSettings.field(pack, 2)));
			}
			if ((m = APK.matcher(path)).matches()) {
				return apk(m.group(1));
			}
			if (path.startsWith("pages/")) {
				String name = path.substring(6);
				Map<String, String[]> pages = server.settings.list("pages");
				String[] page = pages.get(name);
				StringBuilder links = new StringBuilder();
				for (String to : ApiSettings.csv(page == null ? "" : ApiSettings.field(page, 2))) {
					String[] p = pages.get(to);
					links.append("<p><a href=\"").append(to).append("\">").append(escape(p == null ? to : p[0])).append("</a></p>");
				}
				return page(page == null ? name : page[0], page == null ? "" : ApiSettings.field(page, 1), links.toString());
			}
		} catch (IOException e) {
			server.state.log("cannot make " + path + ": " + e);
		}
		return null;
	}

	/** A PNG of the colour, shading to darker downwards. */
	static byte[] png(int rgb, int w, int h) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + 3 * w];
			for (int y = 0; y < h; y++) {
				double k = 1.0 - 0.4 * y / Math.max(1, h - 1);
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) (((rgb >> 16) & 0xff) * k);
					row[2 + 3 * x] = (byte) (((rgb >> 8) & 0xff) * k);
					row[3 + 3 * x] = (byte) ((rgb & 0xff) * k);
				}
				z.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(out, "IHDR", ihdr.array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/**
	 * A tone pack: a zip of NOTE.mp3 files, one per note. Keypad packs (no qupu) hold the digits
	 * 0-9 as their DTMF tones, melody packs the notes 1-7 of the scale. The sounds are PCM WAV
	 * data (Android's decoders go by content, not by the name).
	 */
	static byte[] tonePack(boolean keypad, List<String> notes) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (String note : notes) {
				zip.putNextEntry(new ZipEntry(note + ".mp3"));
				zip.write(keypad ? wav(DTMF_LOW[digit(note) / 3 % 4], DTMF_HIGH[digit(note) % 3]) : wav(scale(note), 0));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	private static final double[] DTMF_LOW = { 697, 770, 852, 941 };
	private static final double[] DTMF_HIGH = { 1209, 1336, 1477 };

	/** The keypad position of a digit (1-9, then 0 under 8). */
	private static int digit(String note) {
		int d = ApiState.parseInt(note) % 10;
		return d == 0 ? 10 : d - 1;
	}

	private static double scale(String note) {
		int[] semis = { 0, 2, 4, 5, 7, 9, 11 };
		int n = Math.max(1, ApiState.parseInt(note)) - 1;
		return 261.63 * Math.pow(2, (semis[n % 7] + 12 * (n / 7)) / 12.0);
	}

	/** 200 ms of one or two sine tones, 8 kHz 16-bit mono WAV. */
	static byte[] wav(double f1, double f2) {
		int rate = 8000, n = rate / 5;
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
		for (int i = 0; i < n; i++) {
			double t = (double) i / rate, fade = Math.min(1, (n - i) / 400.0);
			double v = Math.sin(2 * Math.PI * f1 * t) + (f2 > 0 ? Math.sin(2 * Math.PI * f2 * t) : 0);
			b.putShort((short) (v * (f2 > 0 ? 0.5 : 1) * 12000 * fade));
		}
		return b.array();
	}

	/** The update "APK": a small zip that says which version it stands for. */
	static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"com.quabevia.mobile\" android:versionName=\"" + version + "\"/>\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write("Manifest-Version: 1.0\nCreated-By: local API server stand-in\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** A page with its title, its text and links (HTML, already escaped) to other pages. */
	static byte[] page(String title, String text, String links) {
		String t = escape(title), x = escape(text);
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><p>" + x
				+ "</p>" + links + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
