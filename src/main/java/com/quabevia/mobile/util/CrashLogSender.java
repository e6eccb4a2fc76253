/*
 * Runnable that gathers crash log files from the app's crash directory, concatenates those newer
 * than the last reported time and sends them as one bug report. Files at or before that time are
 * deleted instead of sent. The newest timestamp read is passed along, and BugReportCallback stores
 * it only when the server accepts the report.
 */
package com.quabevia.mobile.util;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.OtherPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

class CrashLogSender implements Runnable {

    @Override
    public void run() {
        try {
            File crashDir = new File(AppConfigure.getDirPath("crash"));
            if (crashDir.exists()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                File[] crashFiles = crashDir.listFiles();
                if (crashFiles.length != 0) {
                    try {
                        // Waits three seconds before reading; an interruption is only printed and
                        // the scan still runs.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long lastTime = OtherPrefs.getReportTime(AppConfigure.getAppContext());
                    StringBuffer contents = new StringBuffer();
                    // newest timestamp among the files that were read
                    long time = 0;
                    for (File ff : crashFiles) {
                        // Characters 6 to 24 must be the 19-character timestamp matching the
                        // pattern above; a shorter name or unparsable text throws, and the outer
                        // catch ends the whole scan, sending nothing.
                        long fileTime = dateFormat.parse(ff.getName().substring(6, 25)).getTime();
                        if (fileTime > lastTime) {
                            try {
                                FileInputStream fis = new FileInputStream(ff);
                                int length = fis.available();
                                byte[] buff = new byte[length];
                                fis.read(buff);
                                fis.close();
                                if (fileTime > time) {
                                    time = fileTime;
                                }
                                contents.append(new String(buff));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError me) {
                                // A file too large to buffer is deleted so it does not fail again
                                // on the next run.
                                ff.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ff.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (contents.length() != 0) {
                        // Example: files stamped 10:00 and 11:00, both newer than lastTime, are
                        // concatenated and sent with 11:00 as the time.
                        CrashReporter.sendBugReport(contents.toString(), time);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
