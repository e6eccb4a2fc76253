package ralraro.request;

/**
 * 请求结果回调. key is the request's id (its uin; the wid for a B2 login).
 * <ul>
 * <li>onResponse: the reply (result 0, or 548 for the config a heartbeat brings), with the data
 * the request makes of it; isLastOne tells whether TLV chunks follow.</li>
 * <li>onError: the request failed, with its error code and text.</li>
 * <li>onBytes: one TLV chunk of a reply, isLastOne on the last.</li>
 * </ul>
 */
public interface ResponseCallback {

	/**
	 * The type of data depends on the request, so implementers check it, as the test list callback
	 * checks for an ArrayList.
	 */
	void onResponse(long key, int result, Object data, boolean isLastOne);

	void onError(long key, int errCode, String errMsg);

	void onBytes(long key, boolean isLastOne, byte[] data);
}
