package ralraro.host;

import com.tencent.wns.client.inte.InternalWnsService;

/**
 * The client as its sign-in helpers hold it: reset signs the account out, telling the server.
 */
public class InternalWnsServiceImpl extends WnsServiceImpl implements InternalWnsService {

	@Override
	public void reset() {
		logoff(true, null);
	}
}
