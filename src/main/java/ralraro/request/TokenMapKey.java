package ralraro.request;

/**
 * Keys of the extra values a QmfTokenInfo carries.
 */
public enum TokenMapKey {
	TOKEN_MAP_OPENID_KEY(1), TOKEN_MAP_LOGIN_TYPE_KEY(2);

	/**
	 * The map key, apart from the ordinal, so reordering the constants keeps each number.
	 */
	private final int key;

	TokenMapKey(int key) {
		this.key = key;
	}

	public int key() {
		return key;
	}
}
