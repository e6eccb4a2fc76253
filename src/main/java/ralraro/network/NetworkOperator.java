package ralraro.network;

/**
 * 运营商, told apart by the MCC+MNC code the telephony service reports.
 */
public enum NetworkOperator {
	NONE(0), CHINA_MOBILE(1), CHINA_UNICOM(2), CHINA_TELECOM(3), UNKNOWN(4);

	private final int value;

	NetworkOperator(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** "46000", "46002", "46007" are China Mobile; "46001", "46006" Unicom; "46003", "46005", "46011" Telecom. */
	public static NetworkOperator fromCode(String code) {
		// Null or empty is NONE, which getNetworkOperator takes as no answer and replaces with the
		// SIM's.
		if (code == null || code.length() == 0) {
			return NONE;
		}
		if (code.equals("46000") || code.equals("46002") || code.equals("46007")) {
			return CHINA_MOBILE;
		}
		if (code.equals("46001") || code.equals("46006")) {
			return CHINA_UNICOM;
		}
		if (code.equals("46003") || code.equals("46005") || code.equals("46011")) {
			return CHINA_TELECOM;
		}
		// Every other non-empty code is UNKNOWN, never NONE, so it gets no SIM fallback.
		return UNKNOWN;
	}
}
