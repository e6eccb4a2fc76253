package ralraro.network;

/**
 * 网络类型. getValue() is the number reports and the mobile access type are built from.
 */
public enum NetworkType {
	/**
	 * These values go into reports, so renumbering changes what the reports say.
	 */
	NONE(0), WIFI(1), MOBILE_2G(2), MOBILE_3G(3), MOBILE_4G(4), ETHERNET(5), OTHERS(6);

	private final int value;

	NetworkType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public boolean isMobile() {
		// ETHERNET, OTHERS and NONE are not mobile; a 5G link reads as MOBILE_4G.
		return this == MOBILE_2G || this == MOBILE_3G || this == MOBILE_4G;
	}
}
