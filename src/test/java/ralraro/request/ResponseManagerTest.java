/*
 * Drives ResponseManager with BindUidRequests whose downstream is set by hand, and records what
 * the callback is told as text. replied() builds such a request with a given wnsCode, copying its
 * seq and command into the downstream so that they match. A code of 0 is told as a response and
 * 1065 as an error. The checks cover repeated completion, a late error, and byte chunks that
 * follow a completed reply.
 */
package ralraro.request;

import static org.junit.Assert.assertEquals;

import QMF_PROTOCAL.QmfDownstream;

import com.tencent.base.Global;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reply is told once, and a failed one as a failure. */
@RunWith(RobolectricTestRunner.class)
public class ResponseManagerTest {

	private final List<String> told = new ArrayList<String>();
	private final ResponseCallback callback = new ResponseCallback() {
		@Override
		public void onResponse(long key, int result, Object data, boolean isLastOne) {
			told.add("response " + result);
		}

		@Override
		public void onError(long key, int errCode, String errMsg) {
			told.add("error " + errCode);
		}

		@Override
		public void onBytes(long key, boolean isLastOne, byte[] data) {
			told.add("bytes " + new String(data) + (isLastOne ? " last" : ""));
		}
	};

	@Before
	public void setUp() {
		Global.init(RuntimeEnvironment.getApplication(), null);
	}

	private BindUidRequest replied(int wnsCode) {
		BindUidRequest r = new BindUidRequest(999L, "acct", "wnscloud.bind", 1000);
		r.setCallback(callback);
		QmfDownstream ds = new QmfDownstream();
		ds.seq = r.getSeqNo();
		ds.wnsCode = wnsCode;
		ds.serviceCmd = r.getCommand();
		r.setDownstream(ds);
		return r;
	}

	@Test
	public void aSuccessIsToldOnceAndAFailedReplyAsAnError() {
		ResponseManager rm = new ResponseManager();
		BindUidRequest ok = replied(0);
		rm.completeRequest(ok);
		// The second completion and the later error add nothing, so the request is told only once.
		rm.completeRequest(ok);
		ok.completeWithError(515, "late timeout");
		assertEquals("[response 0]", told.toString());

		told.clear();
		// 1065 reaches onError with that same value as errCode.
		rm.completeRequest(replied(1065));
		assertEquals("[error 1065]", told.toString());
	}

	@Test
	public void tlvChunksFollowTheReplyAsBytes() {
		ResponseManager rm = new ResponseManager();
		BindUidRequest r = replied(0);
		rm.completeRequest(r);
		// With isLastOne false the chunk has no " last" marker; only the final chunk carries it.
		rm.completeRequestBuffer(r, false, "a".getBytes());
		rm.completeRequestBuffer(r, true, "b".getBytes());
		assertEquals("[response 0, bytes a, bytes b last]", told.toString());
	}
}
