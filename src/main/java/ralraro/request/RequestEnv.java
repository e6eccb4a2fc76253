package ralraro.request;

import com.tencent.wns.data.Client;
import com.tencent.wns.service.ServiceContext;

/**
 * What every request tells of the app it comes from, from the Client the app bound with.
 */
public final class RequestEnv {

	private RequestEnv() {
	}

	public static int getAppId() {
		Client client = ServiceContext.getClient();
		// With no client bound yet, the app id reads as 0, just as getSystemInfo then gives "".
		return client == null ? 0 : client.getAppId();
	}

	/** "V1_AND_&lt;appId&gt;_&lt;version&gt;_&lt;build&gt;_&lt;release&gt;", "" without a client. */
	public static String getSystemInfo() {
		Client client = ServiceContext.getClient();
		if (client == null) {
			return "";
		}
		return "V1_AND_" + client.getAppId() + "_" + client.getVersion() + "_" + client.getBuild() + "_"
				+ client.getRelease();
	}
}
