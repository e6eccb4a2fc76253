package ralraro.session;

import ralraro.request.RequestBase;

/**
 * One TLV chunk of a reply, on its way to the request (PushDispatcher.dispatch(task, 1)).
 */
public class ResponseTask {

	private final RequestBase request;
	private final boolean last;
	private final byte[] data;

	/**
	 * Keeps the array as given, not a copy, so the caller must not reuse it after handing it over.
	 */
	public ResponseTask(RequestBase request, boolean last, byte[] data) {
		this.request = request;
		this.last = last;
		this.data = data;
	}

	public RequestBase getRequest() {
		return request;
	}

	public boolean isLast() {
		return last;
	}

	public byte[] getData() {
		return data;
	}
}
