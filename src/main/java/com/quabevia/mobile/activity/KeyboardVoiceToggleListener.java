/*
 * Reacts to the keyboard sound switch. On shows the 'close' label and hides maskView, and off
 * shows the 'open' label and shows maskView. Both cases save the state with
 * OtherPrefs.setToneOpen, clear playingPosition and redraw the voice list's views.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

/**
 *	键盘声音开关监听
 */
class KeyboardVoiceToggleListener implements ToggleButton.ToggleListener {
    
    KeyboardVoiceToggleListener(KeyboardVoiceActivity2 activity) {
        this.activity = activity;
    }
    
    final KeyboardVoiceActivity2 activity;
    
    @Override
    public void onToggle(boolean on) {
        if (on) {
            activity.toggleLabel.setText(activity.getString(R.string.close_keyboard_voice));
            activity.maskView.setVisibility(View.GONE);
        } else {
            activity.toggleLabel.setText(activity.getString(R.string.open_keyboard_voice));
            activity.maskView.setVisibility(View.VISIBLE);
        }
        
        OtherPrefs.setToneOpen(activity, on);
        // Reset on both on and off, so no row stays marked as playing after the switch changes.
        activity.playingPosition = -1;
        activity.voiceListView.invalidateViews();
    }
}
