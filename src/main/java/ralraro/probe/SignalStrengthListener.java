/*
 * Keeps IpSpeedTester.signalLevel up to date with the GSM signal strength whenever the phone
 * reports a change.
 */
package ralraro.probe;

import android.annotation.SuppressLint;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class SignalStrengthListener extends PhoneStateListener {
    final IpSpeedTester servant;

    SignalStrengthListener(IpSpeedTester servant) {
        this.servant = servant;
    }

    @SuppressLint("NewApi")
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Stored before the superclass handler runs.
        servant.signalLevel = signalStrength.getGsmSignalStrength();
        super.onSignalStrengthsChanged(signalStrength);
    }
}
