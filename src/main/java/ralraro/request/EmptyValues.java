package ralraro.request;

/**
 * 票据类型: the type field of the QmfTokenInfo a request carries. EMPTY goes with an empty ticket
 * (a request sent under an established session hash, or with no ticket); the refresh-token types
 * carry an OAuth refresh token.
 */
public enum EmptyValues {
	/**
	 * These numbers go on the wire as the token type, so renumbering changes what the server
	 * reads.
	 */
	EMPTY(0), B2(1), A2(2), REFRESHTOKEN_QQ(3), REFRESHTOKEN_WECHAT(4);

	private final int value;

	EmptyValues(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
