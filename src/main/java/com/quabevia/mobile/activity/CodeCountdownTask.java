/*
 * Counts down the verification-code button once a second on the registration activity's handler,
 * disabling it and showing the remaining seconds until zero re-enables it and resets the count to
 * 24.
 */
package com.quabevia.mobile.activity;

class CodeCountdownTask implements Runnable {

    final RegistActivity activity;

    CodeCountdownTask(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.countdownSeconds == 0) {
            activity.countdownSeconds = 24;
            activity.codeButton.setEnabled(true);
            activity.codeButton.setText("获取验证码");
            activity.handler.removeCallbacks(this);
        } else {
            activity.codeButton.setEnabled(false);
            activity.codeButton.setText("获取验证码(" + activity.countdownSeconds + ")");
            activity.handler.postDelayed(this, 1000);
            // Decremented after showing, so from 24 the label shows 24 down to 1 and the 25th run
            // restores the button.
            activity.countdownSeconds--;
        }
    }
}
