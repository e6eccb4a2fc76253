/*
 * Handles dial-pad taps during a call. The index stored as the key's tag selects a character from
 * DTMF_KEYS, which is echoed into the input field and sent over SIP.
 */
package com.quabevia.mobile.activity;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;

import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.SipManager;

class DtmfKeyClickListener implements View.OnClickListener {

	final DirectCallControl callControl;

	DtmfKeyClickListener(DirectCallControl callControl) {
		this.callControl = callControl;
	}

	@Override
	public void onClick(View v) {
		int id = Integer.parseInt(v.getTag().toString());
		char key = DirectCallControl.DTMF_KEYS[id];
		callControl.dtmfInput.append(String.valueOf(key));
		SipManager.sendDtmf(key, 1);
		
		// The local tone is optional. The generator is created on first use and kept on the
		// control, and failures are only printed.
		if(OtherPrefs.isToneOpen(callControl.activity)){
			try {
				if (callControl.toneGenerator == null) {
					callControl.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
				}
				callControl.toneGenerator.startTone(DirectCallControl.DTMF_TONES[id], 150);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
