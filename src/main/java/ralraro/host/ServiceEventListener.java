package ralraro.host;

import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes WnsServiceHost: the service's event messages (sent through the notifier Messenger)
 * are told to one hook each by their what. arg1 carries the code or int value, arg2 the second
 * value; the data bundle carries "time", "name", "key" and "value", or the options themselves.
 * Messages of another kind go to onMessage.
 */
public abstract class ServiceEventListener implements Observer {

	/**
	 * Each value is compared with msg.what, so it must equal what the sender puts there. Any other
	 * value reaches onMessage.
	 */
	public static final int RESET = 1;
	public static final int CODE = 2;
	public static final int CODE_PAIR = 3;
	public static final int TIMED_CODE = 4;
	public static final int NAMED_CODE = 5;
	public static final int NAMED_PAIR = 6;
	public static final int TIME = 7;
	public static final int TIME_CODE = 8;
	public static final int TIME_NAMED = 9;
	public static final int NAMED_INT = 10;
	public static final int OPTIONS = 11;
	// 12 (connection events) is taken by WnsServiceHost.handleServiceMessage itself.

	@Override
	public void update(Observable observable, Object data) {
		// Notifications that do not carry a Message are dropped without calling a hook.
		if (!(data instanceof Message)) {
			return;
		}
		Message msg = (Message) data;
		// A message without data gets an empty bundle, so getLong gives 0 and getString gives null
		// instead of failing.
		Bundle b = msg.peekData() == null ? new Bundle() : msg.peekData();
		switch (msg.what) {
		case RESET:
			onReset();
			break;
		case CODE:
			onCode(msg.arg1);
			break;
		case CODE_PAIR:
			// Only this kind reads arg2.
			onCodePair(msg.arg1, msg.arg2);
			break;
		case TIMED_CODE:
			onTimedCode(msg.arg1, b.getLong("time"));
			break;
		case NAMED_CODE:
			onNamedCode(msg.arg1, b.getString("name"));
			break;
		case NAMED_PAIR:
			onNamedPair(msg.arg1, b.getString("key"), b.getString("value"));
			break;
		case TIME:
			onTime(b.getLong("time"));
			break;
		case TIME_CODE:
			onTimeCode(b.getLong("time"), msg.arg1);
			break;
		case TIME_NAMED:
			onTimeNamed(b.getLong("time"), msg.arg1, b.getString("name"));
			break;
		case NAMED_INT:
			onNamedInt(b.getString("name"), msg.arg1);
			break;
		case OPTIONS:
			// Every key in the bundle becomes an option, with its value as the bundle holds it.
			Map<String, Object> options = new HashMap<String, Object>();
			for (String key : b.keySet()) {
				options.put(key, b.get(key));
			}
			onOptionsUpdated(options);
			break;
		default:
			onMessage(msg);
			break;
		}
	}

	/**
	 * Hooks run on whichever thread notifies the observers.
	 */
	public abstract void onReset();

	public abstract void onCode(int code);

	public abstract void onCodePair(int code, int value);

	public abstract void onTimedCode(int code, long value);

	public abstract void onNamedCode(int code, String name);

	public abstract void onNamedPair(int code, String key, String value);

	public abstract void onTime(long time);

	public abstract void onTimeCode(long time, int code);

	public abstract void onTimeNamed(long time, int code, String name);

	public abstract void onMessage(Message message);

	public abstract void onNamedInt(String name, int value);

	public abstract void onOptionsUpdated(Map config);
}
