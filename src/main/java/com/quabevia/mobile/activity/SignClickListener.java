/*
 * On click, compares the secret field's text with a fixed string and hides the marks view only on
 * an exact, case-sensitive match.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class SignClickListener implements View.OnClickListener {

    final SignActivity activity;

    SignClickListener(SignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String key = activity.secretEdit.getText().toString();
        if (key.equals("UNLOCK_CODE_PLACEHOLDER")) {
            activity.marksView.setVisibility(View.GONE);
        }
    }
}
