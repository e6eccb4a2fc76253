/*
 * Blanks the call screen while the proximity sensor reads zero distance, by going fullscreen and
 * showing the black overlay, and undoes both for any other reading. DirectCallControl registers it
 * only when the black-screen preference is on and unregisters it in release.
 */
package com.quabevia.mobile.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.WindowManager;

class ProximitySensorListener implements SensorEventListener {

	final DirectCallControl control;

	ProximitySensorListener(DirectCallControl control) {
		this.control = control;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Null events and readings from any other sensor are ignored.
		if (event == null || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
			return;
		}
		try {
			synchronized (this) {
				float distance = event.values[0];
				if (distance == 0.0) {
					// On call: light off;

					control.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					control.blackScreen.setVisibility(View.VISIBLE);
				} else { // On call: Idle;
					control.blackScreen.setVisibility(View.GONE);
					control.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
