/*
 * Saves phone, uid and password from UserPrefs on a background thread, each shifted by
 * CipherUtil.shiftCharacters and joined by the shifted pwd key, so DeviceInfoReaderThread can
 * split them back; a 1.vga file gets random digits once.
 */
package com.quabevia.mobile.util;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.app.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;

class DeviceInfoWriterThread extends Thread {
    @Override
    public void run() {
        try {
            File dir = new File(AppConfigure.getAppContext().getFilesDir() + "/deyx/1/2/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file1 = new File(AppConfigure.getAppContext().getFilesDir() + "/deyx/1/2/1.vga");
            // Written only while absent, so its content stays fixed across runs; for example 0.25,
            // 0.5 and 0.75 give 0.250.50.75.
            if (!file1.exists()) {
                file1.createNewFile();
                double random1 = Math.random();
                double random2 = Math.random();
                double random3 = Math.random();
                FileOutputStream outputStream = new FileOutputStream(file1, true);
                outputStream.write((random1 + "" + random2 + random3).getBytes());
                outputStream.flush();
                outputStream.close();
            }
            File file = new File(AppConfigure.getAppContext().getFilesDir() + "/deyx/1/2/1003.vga");
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // Deleting an existing file makes the append-mode stream below start from an empty
                // file rather than adding to old content.
                file.delete();
            }
            String phoneStr = CipherUtil.shiftCharacters(UserPrefs.getPhone(AppConfigure.getAppContext()));
            // Despite its name this holds the shifted pwd key, the separator; versionStr likewise
            // holds the uid.
            String uidStr = CipherUtil.shiftCharacters(SysPrefs.getPwdKey(AppConfigure.getAppContext()));
            String versionStr = CipherUtil.shiftCharacters(UserPrefs.getUid(AppConfigure.getAppContext()));
            String authKeyStr = CipherUtil.shiftCharacters(SysPrefs.getPwdKey(AppConfigure.getAppContext()));
            String authCodeStr = CipherUtil.shiftCharacters(UserPrefs.getPassword(AppConfigure.getAppContext()));
            // The layout is phone, key, uid, key, password, which the reader splits into parts 0
            // to 2.
            String combinedData = phoneStr + uidStr + versionStr + authKeyStr + authCodeStr;
            FileOutputStream outputStream = new FileOutputStream(file, true);
            outputStream.write(combinedData.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
