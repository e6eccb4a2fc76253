/*
 * Reacts to the settings prompt: when built with finishOnClose it finishes the activity on any
 * button, and index 1 also opens the system settings screen through Settings.ACTION_SETTINGS.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.provider.Settings;

import com.quabevia.mobile.view.CustomDialog;

class SettingsDialogListener implements CustomDialog.DialogClickListener {

    final BaseActivity activity;
    private final boolean finishOnClose;

    SettingsDialogListener(BaseActivity activity, boolean finishOnClose) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onClick(CustomDialog dialog, int index) {
        if (finishOnClose) {
            activity.finish();
        }
        if (index == 1) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
