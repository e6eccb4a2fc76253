/*
 * Closes the downloaded screen whichever dialog button is pressed, since the which argument is
 * never read.
 */
package com.quabevia.mobile.activity;

import com.quabevia.mobile.view.CustomDialog;

class DownloadedDialogListener implements CustomDialog.DialogClickListener {

	final DownloadedActivity activity;

	DownloadedDialogListener(DownloadedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(CustomDialog dialog, int which) {
		activity.finish();
	}
}
