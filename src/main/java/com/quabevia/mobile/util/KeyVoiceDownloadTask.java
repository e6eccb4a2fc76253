/*
 * Downloads one voice pack zip over HTTP on whatever thread runs it, saves it under the app's raw
 * directory and passes it to KeyVoiceUtil.unzipPack. Progress goes to an optional Handler as empty
 * messages: HttpSuccess once the server answers 200, and HttpFailed on any other status or on an
 * exception.
 */
package com.quabevia.mobile.util;

import android.os.Handler;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.mobile.protocol.pojo.KeyVoicePojo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class KeyVoiceDownloadTask implements Runnable {
    private static final String tag = "KeyVoiceUtil";
    // 发送给handler的下载状态消息
    private static final int HttpSuccess = 0;
    private static final int HttpFailed = 2;

    final KeyVoiceUtil keyVoiceUtil;
    private final KeyVoicePojo voice;
    private final Handler handler;

    KeyVoiceDownloadTask(KeyVoiceUtil keyVoiceUtil, KeyVoicePojo voice, Handler handler) {
        this.keyVoiceUtil = keyVoiceUtil;
        this.voice = voice;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpURLConnection httpConnection = null;
        InputStream in = null;
        NLog.d(tag, "downloading url=%s", voice.url);
        try {
            httpConnection = (HttpURLConnection) new URL(voice.url).openConnection();
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(false);
            httpConnection.setUseCaches(false);
            // Both the connect and read timeouts are 30 seconds, and a timeout lands in the catch,
            // which reports HttpFailed.
            httpConnection.setConnectTimeout(30 * 1000);
            httpConnection.setReadTimeout(30 * 1000);
            httpConnection.setRequestProperty("Connection", "close");
            httpConnection.setRequestMethod("GET");
            int code = httpConnection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                if (null != handler)
                    handler.sendEmptyMessage(HttpFailed);
                NLog.d(tag, "downloading Code=%s", code);
                return;
            }
            // HttpSuccess is sent before the body is read, so a handler may receive HttpSuccess
            // followed by HttpFailed if writing the file throws.
            if (null != handler)
                handler.sendEmptyMessage(HttpSuccess);
            // The target is <raw dir>/<rawName>/<rawName>.zip. mkdirs creates the folder, and if
            // the file already exists the output stream overwrites it.
            File dir = new File(AppConfigure.getDirPath("raw") + File.separator + voice.rawName);
            dir.mkdirs();
            File file = new File(dir.getAbsolutePath() + File.separator + voice.rawName + ".zip");
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            in = httpConnection.getInputStream();

            // Copies the body in 1024-byte chunks until read returns -1.
            byte[] data = new byte[0x400];
            int size;
            while (-1 != (size = in.read(data))) {
                fos.write(data, 0, size);
            }
            fos.flush();
            fos.close();
            in.close();
            NLog.d(tag, "download file=%s", file.length());
            // Unzipping runs on this same thread after both streams are closed.
            keyVoiceUtil.unzipPack(file, voice.rawName, handler);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != handler)
                handler.sendEmptyMessage(HttpFailed);
            NLog.d(tag, "download error=%s", e.getMessage());
        } finally {
            // Runs on every path, so in may already be closed here after a successful copy.
            try {
                if (null != in)
                    in.close();
                if (null != httpConnection)
                    httpConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
