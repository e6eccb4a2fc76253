/*
 * Downloads the client configuration and spreads it over local preferences: help and wap URLs,
 * service contacts, SIP server settings, dial prefixes, the Wi-Fi toggle, recharge packages,
 * dial-test settings and dial-window info. Gson gives typed access to each field, while sections
 * kept as JSON text are cut from a JSONObject of the same body. If the SIP server address ends up
 * different, the SIP stack is restarted. setResult runs only for code 0 and only if nothing before
 * it throws.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.SipManager;
import com.quabevia.mobile.app.SipPrefs;
import com.quabevia.mobile.protocol.pojo.ConfPojo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class ConfProtocol extends BasePostEntityProvider<ConfPojo> {
	private Map<String, String> mParams;
	
	public ConfProtocol(String uid, IProviderCallback<ConfPojo> callback) {
		super(callback);
		
		mParams = getBaseParams();
		mParams.put("etag", OtherPrefs.getConfEtag(AppConfigure.getAppContext()));
		mParams.put("uid", uid);
	}
	
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CONF);
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public void onResponse(String response) {
		try {
			Gson gson = new Gson();
			ConfPojo data = gson.fromJson(response.toString(), ConfPojo.class);
			// Any other code leaves every preference untouched and sets no result.
			if(data.code == 0) {
				// The etag is saved before the data sections, so an exception later in this block
				// still leaves the new etag recorded.
				OtherPrefs.setConfEtag(AppConfigure.getAppContext(), data.etag);
				if (data.data != null) {
					// 常见问题
					OtherPrefs.setExplainUrl(AppConfigure.getAppContext(), data.data.explain_url);
					OtherPrefs.setWapUrl(AppConfigure.getAppContext(), data.data.wap);
					// 客服电话
					OtherPrefs.setServicePhone(AppConfigure.getAppContext(), data.data.cs_phone);
					// 客服QQ
					OtherPrefs.setQq(AppConfigure.getAppContext(), data.data.cs_qq);
					// 是否允许直拨
					OtherPrefs.setOpenDirectCall(AppConfigure.getAppContext(), "y".equals(data.data.direct_dial));
					
					// Android sip sdk下载地址
					SipManager.startDownload(data.data.sip_lib);
					// Sip服务地址
					String oldURL = SipPrefs.getServer(AppConfigure.getAppContext());
					// The primary proxy is written first; a usable backup list below overwrites
					// it.
					SipPrefs.setServer(AppConfigure.getAppContext(), data.data.sip_proxy);
					// Sip领域
					SipPrefs.setRealm(AppConfigure.getAppContext(), data.data.sip_realm);
					// Sip端口
					SipPrefs.setPort(AppConfigure.getAppContext(), data.data.sip_port);
					// Sip过期时间
					SipPrefs.setExpire(AppConfigure.getAppContext(), data.data.sip_exiire);
					// sip传输协议
					SipPrefs.setTransportType(AppConfigure.getAppContext(), "tcp".equals(data.data.sip_protocol) ? 1 : 0);
					
					// Sip备用服务地址
					if(data.data.sip_proxy_bk != null && data.data.sip_proxy_bk.length() > 5) {
						String[] servers = data.data.sip_proxy_bk.split(",");

						// Picks a random backup: for "a,b,c", Math.random() in [0,1) times 3
						// truncates to 0, 1 or 2. A single entry gives index 0.
						int index = servers.length > 1 ? (int) (Math.random() * servers.length) : 0;
						SipPrefs.setServer(AppConfigure.getAppContext(), servers[index]);
						SipPrefs.setBackupServer(AppConfigure.getAppContext(), data.data.sip_proxy_bk);
					}
					
					// 如果Sip服务器地址发生变化, 则重新启动
					String newURL = SipPrefs.getServer(AppConfigure.getAppContext());
					// oldURL was read before any write, so the restart happens only when the final
					// server, primary or chosen backup, differs from the previous one.
					if(!newURL.equals(oldURL)) {
						SipManager.start3();
					}
					SipPrefs.setPrefixDisplay(AppConfigure.getAppContext(), data.data.show_prefix);
					SipPrefs.setPrefixHide(AppConfigure.getAppContext(), data.data.hide_prefix);
					// p2p前缀
					SipPrefs.setPrefixP2p(AppConfigure.getAppContext(), data.data.p2p_prefix);
					
					// Wifi开关
					if("1".equals(data.data.wifitoggle)) {
						OtherPrefs.setWifiToggle(AppConfigure.getAppContext(), true);
					}
					else {
						OtherPrefs.setWifiToggle(AppConfigure.getAppContext(), false);
					}
				}
				
				// Parsed again as plain JSON so goods, flow goods and the dial message can be
				// stored as JSON text from the raw body.
				JSONObject json = new JSONObject(response);
				// 话费充值包
				if(data.goods != null) {
					String jsons = json.getJSONArray("goods").toString();
					OtherPrefs.setGoods(AppConfigure.getAppContext(), jsons);
				}

				// 流量充值包
				if(data.flow_goods != null) {
					String jsons = json.getJSONArray("flow_goods").toString();
					OtherPrefs.setFlowGoods(AppConfigure.getAppContext(), jsons);

				}
				
				// 拨测
				if (data.dial_test != null) {
					OtherPrefs.saveDialTestConfig(AppConfigure.getAppContext(), data.dial_test.url, data.dial_test.interval, data.dial_test.timeout);
				}
				
				// 拨号窗口信息
				if (data.dial_msg != null) {
					String jsons = json.getJSONObject("dial_msg").toString();
					OtherPrefs.setDialMsg(AppConfigure.getAppContext(), jsons);
				}
				
				// 返回结果
				setResult(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
