package ralraro.network;

import android.content.Context;
import android.os.PowerManager;

import com.tencent.base.Global;

/**
 * Whether the screen is on (the device info's sc= field); true when there is no context to ask.
 */
public final class ScreenState {

	private ScreenState() {
	}

	public static boolean isScreenOn() {
		Context context = Global.getContext();
		if (context == null) {
			// Whenever the power service cannot be asked (no context, no service, an exception),
			// the screen reads as on.
			return true;
		}
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			return pm == null || pm.isInteractive();
		} catch (RuntimeException e) {
			return true;
		}
	}
}
