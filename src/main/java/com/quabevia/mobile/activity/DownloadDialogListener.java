/*
 * Reacts to the download prompt: when button index 1 is pressed it starts the download for its key
 * and opens DownloadedActivity, passing the downloader's int result as the result extra; other
 * indices do nothing.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;

import com.quabevia.mobile.util.FileDownloader;
import com.quabevia.mobile.view.CustomDialog;

class DownloadDialogListener implements CustomDialog.DialogClickListener {

    final BaseActivity activity;
    private final String downloadKey;

    DownloadDialogListener(BaseActivity activity, String downloadKey) {
        this.activity = activity;
        this.downloadKey = downloadKey;
    }

    @Override
    public void onClick(CustomDialog dialog, int index) {
        if (index == 1) {
            int result = FileDownloader.getInstance().startDownload(downloadKey, null);
            Intent intent = new Intent(activity, DownloadedActivity.class);
            intent.putExtra("result", result);
            activity.startActivity(intent);
        }
    }
}
