/*
 * Runnable that fetches a native library by HTTP GET into the app's private libs directory, then
 * asks SipManager to load it. When loading succeeds, it saves the source URL in SipPrefs and calls
 * SipManager.start3. A non-200 reply, an I/O error or a link failure is only logged, so the caller
 * sees failure only as a library that did not load.
 */
package com.quabevia.mobile.app;

import android.content.Context;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class LibDownloader implements Runnable{

	private final String url;

	LibDownloader(String url){
		this.url = url;
	}

	@Override
	public void run() {

		HttpURLConnection con = null;
		InputStream is  = null;

		try {
			URL url2 = new URL(url);
			con = (HttpURLConnection) url2.openConnection();

			con.setDoInput(true);
			con.setDoOutput(false);
			con.setUseCaches(false);
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setRequestProperty("Connection", "close");
			con.setRequestMethod("GET");

			int statusCode = con.getResponseCode();
			// A non-200 reply ends the run before any file is created.
			if (statusCode != HttpURLConnection.HTTP_OK){
				NLog.d("SipManager", "downloading Code=%s", statusCode);
				return;
			}

			File file = new File(AppConfigure.getAppContext().getDir("libs", Context.MODE_PRIVATE), "libsytua.so");
			// 先写到临时文件, 写完再换上: 正在加载或已加载的库文件不被截断
			File part = File.createTempFile("libsytua", ".part", file.getParentFile());
			FileOutputStream fos = new FileOutputStream(part);
			is = con.getInputStream();

			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.close();
			is.close();
			part.renameTo(file);

			// The URL is saved only after a successful load, so a failed load leaves the earlier
			// saved value as it was.
			if (SipManager.loadSo()){
				SipPrefs.setSipLib(AppConfigure.getAppContext(),url);
				SipManager.start3();
			}
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			NLog.d("SipManager", "download loadso=%s", e.getMessage());
		} catch (Exception e){
			e.printStackTrace();
			NLog.d("SipManager", "download error=%s", e.getMessage());
		}finally{
			try {
				if (is!=null)is.close();
				if (con!=null)con.disconnect();
			} catch (Exception e){e.printStackTrace();}
		}
	}
}
