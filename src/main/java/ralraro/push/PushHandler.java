/*
 * Entry point for business pushes. onPush decodes the payload into a Push, saves its time to the
 * wns_data preferences, and sends messages whose type has a registered MsgHandler to that handler.
 * The rest are filtered by time and passed to the listener as one list. An ack goes through
 * PushDispatcher when the listener accepts the list; otherwise the saved time is rolled back.
 */
package ralraro.push;

import PUSHAPI.Push;
import PUSHAPI.STMsg;

import QMF_PROTOCAL.QmfDownstream;

import android.content.SharedPreferences;
import android.text.TextUtils;

import ralraro.log.Logger;
import ralraro.packet.JceCodec;
import ralraro.request.PushResponseAck;
import ralraro.session.PushDispatcher;

import com.tencent.base.Global;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用处理推送数据的入口.
 * 
 */
public class PushHandler implements PushReceiver2 {

	private static final String TAG = "BusinessPush";
	private static PushHandler instance = new PushHandler();
	PushDeliveryCallback listener = null;
	private long pushTime = 0L;
	/**
	 * Keyed by a message's e field; only the log-upload handler is registered.
	 */
	private ConcurrentHashMap handlers = new ConcurrentHashMap();

	public static PushHandler getInstance() {
		return instance;
	}

	public void setListener(PushDeliveryCallback listener) {
		this.listener = listener;
	}

	PushHandler() {
		handlers.put("wns.logupload", LogUploadHandler.getInstance());
	}

	@Override
	public synchronized boolean onPush(QmfDownstream downstream) {
		try {

			if (downstream == null) {
				Logger.info(TAG, "Push's content is null");
				return false;
			}

			if (downstream.busiBuff == null)
				return false;

			Push push = (Push) JceCodec.decodeStruct(Push.class, downstream.busiBuff);
			if (push == null) {
				Logger.error(TAG, "Push null");
				return false;
			}

			this.pushTime = push.a;

			SharedPreferences sp = Global.getContext().getSharedPreferences("wns_data", 0);
			// The previous time is read before being overwritten, so it can serve as the filter
			// threshold and the rollback value.
			long oldPushTime = sp.getLong("pushTime", 0);

			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("pushTime", this.pushTime);
			editor.commit();

			// With no listener, the new time is still saved but no message is handled and no ack
			// is sent.
			if (listener != null) {
				ArrayList list = new ArrayList();
				// stays true while no message has been queued for the listener
				boolean nothingQueued = true;
				for (STMsg stMsg : push.b) {
					if (!TextUtils.isEmpty(stMsg.e)) {
						MsgHandler handler = (MsgHandler) this.handlers.get(stMsg.e);
						if (handler != null) {
							handler.handleMsg(stMsg, Long.valueOf(downstream.uin));
							// Messages taken by a handler are neither filtered nor given to the
							// listener.
							continue;
						}
					}

					boolean ignoreDeduplication = (stMsg.c & 0x1) != 0;
					// For example, with oldPushTime 100, a message with a of 100 is dropped, one
					// with 101 is queued, and any message with bit 0 of c set is queued whatever
					// its time.
					if ((ignoreDeduplication) || (oldPushTime < stMsg.a)) {
						Logger.info(TAG, "AddTime = " + stMsg.a + ", ignoreDeduplication = "
								+ ignoreDeduplication);
						list.add(stMsg);
						nothingQueued = false;
					}
				}

				// The ack is sent when nothing was queued, or when the listener accepts the list.
				// If deliver returns false, no ack is sent and the previous time is restored.
				if (nothingQueued || this.listener.deliver(downstream.uin, list)) {
					PushDispatcher.getInstance().dispatch(downstream.uin,
							new PushResponseAck.AckInfo(push.a, push.c), push.d);
				} else {
					this.pushTime = oldPushTime;
					sp.edit().putLong("pushTime", oldPushTime).commit();
				}
			}
		} catch (Exception ex) {
			Logger.info(TAG, "handlePush fail", ex);
		}

		// Always returns false, and any exception above is only logged.
		return false;
	}

	public long getPushTime() {
		Logger.info(TAG, "getPushTime pushTime = " + this.pushTime);
		// A zero value is treated as not loaded, so the stored time is read lazily.
		if (0L == this.pushTime) {
			this.pushTime = Global.getContext().getSharedPreferences("wns_data", 0).getLong("pushTime", 0);
		}

		return this.pushTime;
	}
}
