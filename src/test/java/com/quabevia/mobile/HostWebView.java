package com.quabevia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowWebView;

/**
 * The device's web engine behind a WebView of the app, the host's part (Robolectric's WebView
 * loads nothing): it fetches the page the WebView was sent to over HTTP and reports it to the
 * app's clients as an engine does (page started, progress, title, page finished), keeps the back
 * list, and hands a tap on one of the page's links to the app's WebViewClient first.
 */
public final class HostWebView {
	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);
	private static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\">(.*?)</a>", Pattern.DOTALL);

	/** What the engine shows in one WebView. */
	private static final class Shown {
		String loaded;
		int backs;
		String title;
		final Map<String, String> links = new LinkedHashMap<>();
	}

	/**
	 * Weak keys: a WebView's state goes once the view is no longer referenced.
	 */
	private static final Map<WebView, Shown> shown = new WeakHashMap<>();

	private HostWebView() {
	}

	/**
	 * Shows what the app last asked of the WebView (a loadUrl, or goBack) if it is not shown yet;
	 * returns the page's title.
	 */
	public static String show(WebView view) throws Exception {
		ShadowWebView web = shadowOf(view);
		Shown s = state(view);
		// goBack leaves the last loaded URL as it was, so new goBack calls are counted and the
		// view's current URL is shown again without a new history entry.
		if (web.getGoBackInvocations() > s.backs) {
			s.backs = web.getGoBackInvocations();
			render(view, view.getUrl(), false);
		} else if (web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals(s.loaded)) {
			s.loaded = web.getLastLoadedUrl();
			render(view, s.loaded, true);
		}
		return s.title;
	}

	/** The user taps the link with this text on the page shown. */
	public static void tapLink(WebView view, String text) throws Exception {
		String url = state(view).links.get(text);
		if (url == null) {
			throw new AssertionError("no link \"" + text + "\" on " + view.getUrl() + ": " + state(view).links.keySet());
		}
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
		WebViewClient client = shadowOf(view).getWebViewClient();
		// As with an engine, the app's client may take the link; the page loads here only when it
		// returns false.
		if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
			render(view, url, true);
		}
	}

	private static Shown state(WebView view) {
		Shown s = shown.get(view);
		if (s == null) {
			s = new Shown();
			shown.put(view, s);
		}
		return s;
	}

	private static void render(WebView view, String url, boolean newEntry) throws Exception {
		ShadowWebView web = shadowOf(view);
		// Default clients keep the callbacks below free of null checks.
		WebViewClient client = web.getWebViewClient() != null ? web.getWebViewClient() : new WebViewClient();
		WebChromeClient chrome = web.getWebChromeClient() != null ? web.getWebChromeClient() : new WebChromeClient();
		if (newEntry) {
			web.pushEntryToHistory(url);
		}
		Shown s = state(view);
		// Cleared before the fetch, so a failed load leaves no title or links from the page
		// before.
		s.title = null;
		s.links.clear();
		client.onPageStarted(view, url, null);
		chrome.onProgressChanged(view, 10);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn.getResponseCode() == 200) {
			String html = read(conn.getInputStream());
			Matcher m = TITLE.matcher(html);
			if (m.find()) {
				s.title = text(m.group(1));
				chrome.onReceivedTitle(view, s.title);
			}
			m = LINK.matcher(html);
			while (m.find()) {
				// Links are keyed by their visible text, so of two links with the same text the
				// later URL wins. Relative hrefs resolve against the page's URL.
				s.links.put(text(m.group(2)), URI.create(url).resolve(m.group(1)).toString());
			}
		} else {
			// Any status other than 200 is reported as ERROR_FILE_NOT_FOUND with the server's
			// message.
			client.onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, conn.getResponseMessage(), url);
		}
		conn.disconnect();
		chrome.onProgressChanged(view, 100);
		client.onPageFinished(view, url);
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString(StandardCharsets.UTF_8.name());
	}

	private static String text(String html) {
		// Tags are stripped first, and &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather
		// than "<".
		return html.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
	}
}
