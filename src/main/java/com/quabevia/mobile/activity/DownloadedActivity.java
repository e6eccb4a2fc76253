/*
 * Reacts to a download result: the "result" extra decides between opening the downloaded file and
 * showing an error dialog. A missing result (-1) or STATUS_OK opens the file of FileDownloader's
 * current task and finishes, while STATUS_NO_STORAGE and STATUS_INVALID_URL show a one-button
 * dialog whose listener takes over.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.R;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.FileDownloader;
import com.quabevia.mobile.view.CustomDialog;

import java.io.File;

public class DownloadedActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);

    	int result = getIntent().getIntExtra("result", -1);
		String text = "";
    	switch(result)
    	{
    	case -1:
    		openDownloadedFile();
    		return;
    	case FileDownloader.STATUS_OK:
    		openDownloadedFile();
    		return;
    	case FileDownloader.STATUS_NO_STORAGE:
    		text = getString(R.string.no_sdcard);
    		break;
    	case FileDownloader.STATUS_INVALID_URL:
    		text = getString(R.string.download_err);
    		break;
    	}
		if (text != "")
		{
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitleText(getString(R.string.wxts));
			dialog.setMessage(text);
			dialog.setCancelable(false);
			dialog.setButtons(new int[]
			{
				R.string.com_ok, });
			dialog.setOnButtonClickListener(new DownloadedDialogListener(this));
			dialog.show();

		}

    }

	void openDownloadedFile()
	{
		FileDownloader.DownloadTask task = FileDownloader.getInstance().getCurrentTask();
		// Opens the file only when the task has a positive total length and has downloaded at
		// least that much; the activity finishes either way.
		if (task != null && task.totalLength > 0 && task.downloadedLength >= task.totalLength)
		{
			// The path is plain concatenation, so saveDir must end with a separator: "dir/" +
			// "app" + "." + "apk" gives "dir/app.apk".
			File file = new File(task.saveDir + task.fileName + "." + task.fileExt);
            Intent intent2 = new Intent();
            // The app context is not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK to start
            // the viewer from it.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setAction(Intent.ACTION_VIEW);
            String type = DeviceInfoUtil.getMimeType(file);
            intent2.setDataAndType(Uri.fromFile(file), type);
            AppConfigure.getAppContext().startActivity(intent2);
		}
		finish();
	}

}
