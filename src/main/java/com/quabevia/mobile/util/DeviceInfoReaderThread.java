/*
 * Restores phone, uid and password into UserPrefs on a background thread from the file
 * DeviceInfoWriterThread builds, passing each field through CipherUtil.shiftCharacters before
 * storing it.
 */
package com.quabevia.mobile.util;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.app.UserPrefs;

import java.io.File;
import java.io.FileInputStream;

class DeviceInfoReaderThread extends Thread {
    @Override
    public void run() {
        try {
            File file = new File(AppConfigure.getAppContext().getFilesDir() + "/deyx/1/2/1003.vga");
            FileInputStream inputStream = new FileInputStream(file);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();

            // The separator is the shifted pwd key the writer places between fields, and split
            // treats it as a regular expression.
            String[] parts = new String(data).split(CipherUtil.shiftCharacters(SysPrefs.getPwdKey(AppConfigure.getAppContext())));
            UserPrefs.setPhone(AppConfigure.getAppContext(),CipherUtil.shiftCharacters(parts[0]));
            UserPrefs.setUid(AppConfigure.getAppContext(), CipherUtil.shiftCharacters(parts[1]));
            UserPrefs.setPassword(AppConfigure.getAppContext(), CipherUtil.shiftCharacters(parts[2]));
        } catch (Exception e) {
            // A missing file or fewer than three parts ends here; setters already called keep
            // their new values.
            e.printStackTrace();
        }
    }
}
