package ralraro.config;

/**
 * 接入类型: how the device reaches the server. The operator values match NetworkOperator's codes
 * (China Mobile 1, Unicom 2, Telecom 3), which the handshake's server code is compared with.
 */
public enum AccessType {
	Unknown((byte) 0), CMCC((byte) 1), Unicom((byte) 2), CMCT((byte) 3), WIFI((byte) 4);

	private final byte value;

	AccessType(byte value) {
		this.value = value;
	}

	public byte value() {
		return value;
	}

	/** The access type of a mobile link by its operator code (NetworkOperator.getValue()). */
	public static byte fromMobileType(int operator) {
		// Only 1 to 3 map to an operator; any other code, WIFI's 4 included, gives Unknown.
		switch (operator) {
		case 1:
			return CMCC.value;
		case 2:
			return Unicom.value;
		case 3:
			return CMCT.value;
		default:
			return Unknown.value;
		}
	}
}
