package ralraro.stat;

import android.util.SparseArray;

/**
 * 统计事件: values by field number. The fields used: 9 uin, 10 command, 11 result code, 12 time
 * cost, 15 server IP, 16 server port, 17 detail.
 */
public class ReportEvent {

	/**
	 * SparseArray keeps keys ascending, so toString lists fields by number. Setting a field again
	 * replaces it.
	 */
	private final SparseArray<Object> values = new SparseArray<Object>();
	/**
	 * The time the event was created, in ms.
	 */
	private final long time = System.currentTimeMillis();

	public void setValue(int field, Object value) {
		values.put(field, value);
	}

	public Object getValue(int field) {
		return values.get(field);
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ReportEvent{");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(values.keyAt(i)).append('=').append(values.valueAt(i));
		}
		return sb.append('}').toString();
	}
}
