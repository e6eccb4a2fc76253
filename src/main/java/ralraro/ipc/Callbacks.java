package ralraro.ipc;

import android.os.Bundle;

import com.tencent.wns.client.data.WnsError;

/**
 * What a request sent to the service tells its caller (WnsServiceHost.ServiceRequest calls it).
 */
public final class Callbacks {

	private Callbacks() {
	}

	public interface Callback {
		/**
		 * One result bundle from the service. Returns true when the request is finished; false
		 * keeps it open for more results (a transfer answered in parts).
		 */
		boolean onSuccess(BundleArgs request, Bundle result);

		/** The request failed without a result (timeout, no service, cancelled by logout). */
		void onError(BundleArgs request, int errorCode);
	}

	/** The caller reads the result bundle itself. */
	public interface BundleCallback extends Callback {
	}

	/** Nobody waits for the result: every result finishes the request. */
	public static class EmptyCallback implements Callback {
		@Override
		public boolean onSuccess(BundleArgs request, Bundle result) {
			// Every bundle finishes the request, so a transfer answered in parts stops after its
			// first part.
			return true;
		}

		@Override
		public void onError(BundleArgs request, int errorCode) {
		}
	}

	/** Only the result's code and message count (WnsResultBase's "wnsCode" and "errMsg"). */
	public static abstract class PlainCallback implements Callback {

		public abstract void onResult(int wnsCode, String errMsg);

		@Override
		public boolean onSuccess(BundleArgs request, Bundle result) {
			// A missing bundle reads as empty, so onResult still runs, with the defaults.
			BundleArgs.WnsResultBase r = new BundleArgs.WnsResultBase(result == null ? new Bundle() : result);
			onResult(r.getWnsSubCode2(), r.getErrMsg2());
			return true;
		}

		@Override
		public void onError(BundleArgs request, int errorCode) {
			// A failure without a result uses the error code's standard message.
			onResult(errorCode, WnsError.getErrorMessage(errorCode));
		}
	}
}
