/*
 * Forwards every click on the view it is attached to into the authenticator activity's submit
 * step.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class AuthClickListener implements View.OnClickListener {

    final AuthenticatorActivity activity;

    AuthClickListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
