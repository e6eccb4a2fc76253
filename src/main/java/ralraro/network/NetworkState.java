package ralraro.network;

/**
 * One reading of the network: whether it is connected, its type, the access point name and the
 * operator of a mobile link.
 */
public class NetworkState {

	/**
	 * readState returns this very object for every disconnected reading, and lastState starts at
	 * it.
	 */
	public static final NetworkState NONE = new NetworkState(false, NetworkType.NONE, "", NetworkOperator.NONE);

	private final boolean available;
	private final NetworkType type;
	private final String apnName;
	private final NetworkOperator mobileType;

	public NetworkState(boolean available, NetworkType type, String apnName, NetworkOperator mobileType) {
		this.available = available;
		// Nulls become NONE and "", so equals, hashCode and isWap never meet a null.
		this.type = type == null ? NetworkType.NONE : type;
		this.apnName = apnName == null ? "" : apnName;
		this.mobileType = mobileType == null ? NetworkOperator.NONE : mobileType;
	}

	public boolean isAvailable() {
		return available;
	}

	public NetworkType getType() {
		return type;
	}

	/** The operator of a mobile link (NONE on Wi-Fi or when unknown). */
	public NetworkOperator getMobileType() {
		return mobileType;
	}

	/** A wap access point ("cmwap", "uniwap", "3gwap", "ctwap") goes through the operator's proxy. */
	public boolean isWap() {
		// Only a mobile type counts: Wi-Fi, ethernet or OTHERS with a "wap" name are not wap.
		return type.isMobile() && apnName.toLowerCase().contains("wap");
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NetworkState)) {
			return false;
		}
		NetworkState s = (NetworkState) o;
		return available == s.available && type == s.type && apnName.equals(s.apnName) && mobileType == s.mobileType;
	}

	@Override
	public int hashCode() {
		// Leaves mobileType out; still consistent with equals, which only compares more fields.
		return type.hashCode() * 31 + apnName.hashCode() + (available ? 1 : 0);
	}

	@Override
	public String toString() {
		return "NetworkState[" + available + ", " + type + ", " + apnName + ", " + mobileType + "]";
	}
}
