/*
 * Typed wrappers over an Android Bundle that carry request arguments and replies under fixed
 * string keys. Each instance owns one Bundle made with its runtime class's loader. The
 * Bundle-taking constructors and mergeBundle set that loader on the source and then copy all its
 * entries in, so a received Bundle can be rewrapped as any subclass. Setters write keys, and
 * getters read them back with the Bundle's defaults (0, false or null) when a key is absent.
 * WnsResultBase holds the shared reply fields, and its subclasses expose them through the
 * IWnsResult interfaces, deriving the main code from the stored sub code.
 */
package ralraro.ipc;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Bundle Utility/Common base class
 */
public abstract class BundleArgs {
	/**
	 * Built with the runtime class's loader so that Parcelable or Serializable values of this
	 * package can be unmarshalled when the bundle is read; each instance gets its own bundle.
	 */
	protected Bundle bundle = new Bundle(getClass().getClassLoader());

	public BundleArgs() {
	}

	/**
	 * b must not be null; its loader is replaced before the copy so its parcelled contents are
	 * read with this class's loader.
	 */
	public BundleArgs(Bundle b) {
		this();
		b.setClassLoader(getClass().getClassLoader());
		this.putAll(b);
	}

	/**
	 * Returns the live bundle, not a copy, so anything written through it is seen by every getter
	 * here; this is also how keys that have no setter get filled.
	 */
	public Bundle getBundle() {
		return bundle;
	}

	/** The same bundle as getBundle, as the service's replies name it. */
	public Bundle toBundle() {
		return getBundle();
	}

	/**
	 * Stored under "seqNo"; getSeqNo reads 0 until this is called.
	 */
	public void setSeqNo(int seqNo) {
		bundle.putInt("seqNo", seqNo);
	}

	public void putAll(Bundle b) {
		bundle.putAll(b);
	}

	public int getSeqNo() {
		return bundle.getInt("seqNo");
	}

	/**
	 * Gives the runtime class's simple name, a dot, then the bundle's own string; several
	 * subclasses below override it with named fields.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "." + bundle.toString();
	}

	public static final class LoginTypeArgs extends BundleArgs {
		public LoginTypeArgs() {
		}

		public LoginTypeArgs(Bundle src) {
			super(src);
		}

		/**
		 * Only read here; the value arrives through a wrapped Bundle or the live bundle, and reads
		 * 0 when absent.
		 */
		public int getLoginType() {
			return bundle.getInt("login.type");
		}
	}

	// 帐户参数
	public static final class AccountArgs extends BundleArgs {

		public AccountArgs() {
		}

		/**
		 * Writes all four keys, uin, nameAccount, tellServer and exceptMode, in that order; only
		 * tellServer has a getter in this class.
		 */
		public AccountArgs(long uin, String nameAccount, boolean tellServer,
				boolean exception) {
			super();
			setUin(uin);
			setNameAccount(nameAccount);
			setTellServer(tellServer);
			setExceptMode(exception);
		}

		public AccountArgs(Bundle src) {
			super(src);
		}

		public void setUin(long uin) {
			bundle.putLong("uin", uin);
		}

		public void setNameAccount(String nameAccount) {
			bundle.putString("nameAccount", nameAccount);
		}

		public void setTellServer(boolean tellserver) {
			bundle.putBoolean("tellServer", tellserver);
		}

		public void setExceptMode(boolean except) {
			bundle.putBoolean("exceptMode", except);
		}

		public boolean isTellServer() {
			return bundle.getBoolean("tellServer");
		}
	}

	public static final class ParamArgs extends BundleArgs {
		public ParamArgs() {
		}

		public ParamArgs(Bundle src) {
			super(src);
		}
	}

	public static final class OptionArgs extends BundleArgs {
		public OptionArgs() {
		}

		public OptionArgs(Bundle src) {
			super(src);
		}
	}

	// 请求回包参数
	public static final class ResultArgs extends BundleArgs {

		/**
		 * Stores the message as a byte array; the class has only the no-argument constructor, so
		 * it starts empty.
		 */
		public void setErrMsg(byte[] msg) {
			bundle.putByteArray("errMsg", msg);
		}

		public void setResultCode(int resultCode) {
			bundle.putInt("resultCode", resultCode);
		}
	}

	// 请求回包参数2
	public static class WnsResultBase extends BundleArgs {
		public WnsResultBase() {
		}

		public WnsResultBase(Bundle src) {
			super(src);
		}

		public void setErrMsg(String msg) {
			bundle.putString("errMsg", msg);
		}

		/**
		 * The value under "wnsCode" is the sub code: getWnsSubCode2 returns it as is and
		 * getMainWnsCode converts it.
		 */
		public void setWnsCode(int wnsStatueCode) {
			bundle.putInt("wnsCode", wnsStatueCode);
		}

		/**
		 * 合并Bundle并且替换ClassLoader
		 */
		public void mergeBundle(Bundle b) {
			// Same loader swap as the Bundle constructor but onto an existing instance: keys
			// present in b replace ours, and the others are kept.
			b.setClassLoader(getClass().getClassLoader());
			this.putAll(b);
		}

		public void setBizCode(int bizCode) {
			bundle.putInt("bizCode", bizCode);
		}

		/**
		 * Null when no message was set.
		 */
		public String getErrMsg2() {
			return bundle.getString("errMsg");
		}

		/**
		 * Derived, not stored: after setWnsCode(x) this returns
		 * WnsError.convertToMainErrorCode(x), and with no code set it converts 0.
		 */
		public int getMainWnsCode() {
			return WnsError.convertToMainErrorCode(getWnsSubCode2());
		}

		public int getWnsSubCode2() {
			return bundle.getInt("wnsCode");
		}

		public int getBizCode2() {
			return bundle.getInt("bizCode");
		}

		@Override
		public String toString() {
			return "WnsCode=" + getMainWnsCode() + ", wnsSubCode="
					+ getWnsSubCode2() + ", bizCode=" + getBizCode2()
					+ ", errMsg=" + getErrMsg2();
		}
	}

	/**
	 * 透传请求返回参数
	 */
	public static final class TransferResultArgs extends WnsResultBase
			implements IWnsResult.IWnsTransferResult {
		public TransferResultArgs() {
		}

		public TransferResultArgs(Bundle src) {
			super(src);
		}

		public void setTlv(boolean tlvFlag) {
			bundle.putBoolean("tlv", tlvFlag);
		}

		public void setBizBuffer(byte[] buff) {
			bundle.putByteArray("bizBuffer", buff);
		}

		public void setHasNext(boolean hasNext) {
			bundle.putBoolean("hasNext", hasNext);
		}

		public byte[] getBizBuffer() {
			return bundle.getByteArray("bizBuffer");
		}

		public boolean isTlv() {
			return bundle.getBoolean("tlv");
		}

		public boolean isHasNext() {
			return bundle.getBoolean("hasNext");
		}

		@Override
		public byte[] getBusiBuffer() {
			// Interface name for the same "bizBuffer" bytes; null when none were set.
			return getBizBuffer();
		}

		// 为了实现TransferResult接口
		@Override
		public int getBizCode() {
			return getBizCode2();
		}

		// 为了实现TransferResult接口
		@Override
		public int getWnsCode() {
			// Returns the derived main code, while getWnsSubCode returns the stored value; both
			// come from the single "wnsCode" key.
			return getMainWnsCode();
		}

		// 为了实现TransferResult接口
		@Override
		public int getWnsSubCode() {
			return getWnsSubCode2();
		}

		// 为了实现TransferResult接口
		@Override
		public String getErrMsg() {
			return getErrMsg2();
		}

		@Override
		public String toString() {
			// The length is reported as 0 when no buffer is set, so printing never dereferences
			// null; the bytes themselves are not printed.
			return getClass().getSimpleName() + "["
					+ super.toString() + ", bizBuff.len=" + (getBizBuffer() == null ? 0 :getBizBuffer().length)+ "]";
		}
	}

	public static final class ExtraArgs extends BundleArgs {
	}

	/**
	 * 发包请求参数
	 */
	public static final class TransferArgs extends BundleArgs {
		public TransferArgs() {
		}

		public TransferArgs(Bundle src) {
			super(src);
		}

		public void setCommand(String cmd) {
			bundle.putString("command", cmd);
		}

		public void setBusiData(byte[] bizData) {
			bundle.putByteArray("busiData", bizData);
		}

		public void setTimeout(int timeoutMs) {
			bundle.putInt("timeout", timeoutMs);
		}

		public void setUid(String uid) {
			bundle.putString("uid", uid);
		}

		public void setToken(byte[] token) {
			bundle.putByteArray("token", token);
		}

		/**
		 * No setter in this class writes "accountUin", "needCompress", "retryFlag", "retryCount",
		 * "retryPkgId", "tlvFlag" or "priority"; they come from a wrapped Bundle, putAll or the
		 * live bundle, and read as 0 or false when absent.
		 */
		public long getAccountUin() {
			return bundle.getLong("accountUin");
		}

		public String getCommand() {
			return bundle.getString("command");
		}

		public boolean isNeedCompress() {
			return bundle.getBoolean("needCompress");
		}

		public int getTimeout() {
			return bundle.getInt("timeout");
		}

		public int getRetryFlag() {
			return bundle.getInt("retryFlag");
		}
		
		public int getRetryCount() {
			return bundle.getInt("retryCount");
		}

		public long getRetryPkgId() {
			return bundle.getLong("retryPkgId");
		}

		public boolean isTlvFlag() {
			return bundle.getBoolean("tlvFlag");
		}

		public byte[] getBusiData() {
			return bundle.getByteArray("busiData");
		}

		/**
		 * Read as a byte; an absent key gives 0.
		 */
		public byte getPriority() {
			return bundle.getByte("priority");
		}
		
		public byte[] getToken() {
			return bundle.getByteArray("token");
		}

		@Override
		public String toString() {
			// Reports only whether business data is present, and leaves out the token and uid.
			StringBuilder b = new StringBuilder();
			b.append("TransferArgs [uin=").append(getAccountUin())
					.append(", command=").append(getCommand())
					.append(", needCompress=").append(isNeedCompress())
					.append(", timeout=").append(getTimeout())
					.append(", retryFlag=").append(getRetryFlag())
					.append(", retryCount=").append(getRetryCount())
					.append(", retryPkgId=").append(getRetryPkgId())
					.append(", isTlv=").append(isTlvFlag()).append(",priority=").append(getPriority())
					.append(", bizData=").append(getBusiData() != null)
					.append("]");
			return b.toString();
		}

	}

	/**
	 * 推送开关参数
	 */
	public static final class PushEnableArgs extends BundleArgs {
		public PushEnableArgs() {
		}

		public PushEnableArgs(Bundle src) {
			super(src);
		}

		public void setPushEnable(boolean enable) {
			bundle.putBoolean("push_enable", enable);
		}

		public boolean isPushEnable() {
			return bundle.getBoolean("push_enable");
		}
	}

	/**
	 * 绑定参数
	 */
	public static final class BindArgs extends BundleArgs {

		public BindArgs() {
		}

		public BindArgs(Bundle src) {
			super(src);
		}

		public void setUid(String uid) {
			bundle.putString("uid", uid);
		}

		public void setBind(boolean bind) {
			bundle.putBoolean("bind", bind);
		}

		public boolean isBind() {
			return bundle.getBoolean("bind");
		}

		public String getUid() {
			return bundle.getString("uid");
		}
	}

	/**
	 * RegPush回包参数
	 */
	public static final class RegPushResultArgs extends WnsResultBase
			implements IWnsResult.IWnsRegPushResult {

		/**
		 * No setter writes "wid"; it arrives through mergeBundle, putAll or the live bundle, reads
		 * 0 when absent, and getWnsId returns the same value.
		 */
		public long getWid() {
			return bundle.getLong("wid");
		}

		@Override
		public int getBizCode() {
			return getBizCode2();
		}

		@Override
		public String getErrMsg() {
			return getErrMsg2();
		}

		@Override
		public int getWnsCode() {
			return getMainWnsCode();
		}

		@Override
		public long getWnsId() {
			return getWid();
		}

		@Override
		public int getWnsSubCode() {
			return getWnsSubCode2();
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + "["
					+ super.toString() + ", wid="
					+ getWid() + "]";
		}
	}

	/**
	 * Bind/UnBind回包参数
	 */
	public static final class BindResultArgs extends WnsResultBase implements
			IWnsResult.IWnsBindResult, IWnsResult.IWnsUnbindResult {

		// 为了实现BindResult接口
		@Override
		public int getBizCode() {
			// One set of getters serves both the bind and the unbind result interfaces, so both
			// see the same reply fields.
			return getBizCode2();
		}

		// 为了实现BindResult接口
		@Override
		public String getErrMsg() {
			return getErrMsg2();
		}

		// 为了实现BindResult接口
		@Override
		public int getWnsCode() {
			return getMainWnsCode();
		}

		// 为了实现BindResult接口
		@Override
		public int getWnsSubCode() {
			return getWnsSubCode2();
		}
		
		@Override
		public String toString() {
			return getClass().getSimpleName() + "["
					+ super.toString() + "]";
		}
	}
	
	public static final class ReportLogArgs extends BundleArgs {
		public ReportLogArgs() {
		}

		public ReportLogArgs(Bundle src) {
			super(src);
		}

		public void setStartTime(long startTime) {
			bundle.putLong("starttime", startTime);
		}

		/**
		 * Flattens the map into two parallel lists under "externMapKey" and "externMapValue",
		 * where position i of one matches position i of the other; getExternMap zips them back.
		 */
		public void setExternMap(HashMap map) {
			// A null or empty map writes nothing and leaves any lists from an earlier call in
			// place.
			if (map == null || map.isEmpty())
				return;
			ArrayList<String> keyList = new ArrayList<String>();
			ArrayList<String> valueList = new ArrayList<String>();
			Set entrySet = map.entrySet();
			Iterator<Map.Entry> iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry entry = iter.next();
				// Keys and values are cast to String, so a map holding other types throws
				// ClassCastException.
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				// Entries with a null or empty key or value are dropped, e.g. {a=1, b=} stores
				// keys [a] and values [1].
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
					continue;
				keyList.add(key);
				valueList.add(value);
			}
			// If every entry was dropped, nothing is written, again keeping any earlier lists.
			if (keyList.isEmpty() || keyList.size() != valueList.size())
				return;

			bundle.putStringArrayList("externMapKey", keyList);
			bundle.putStringArrayList("externMapValue", valueList);
		}

		public void setEndTime(long endTime) {
			bundle.putLong("endtime", endTime);
		}

		public long getAccountUin() {
			return bundle.getLong("accountUin");
		}

		public String getTitle() {
			return bundle.getString("title");
		}

		public String getContent() {
			return bundle.getString("content");
		}

		public long getStartTime() {
			return bundle.getLong("starttime");
		}

		public long getEndTime() {
			return bundle.getLong("endtime");
		}

		public String getUid() {
			return bundle.getString("uid");
		}

		public String getCategory() {
			return bundle.getString("category");
		}

		public String getInfo() {
			return bundle.getString("info");
		}

		/**
		 * Always returns a new map, empty when either list is missing or their lengths differ;
		 * values are taken by position, e.g. keys [a,b] and values [1,2] give {a=1, b=2}.
		 */
		public HashMap getExternMap() {
			HashMap<String, String> extern_map = new HashMap<String, String>();
			ArrayList<String> keys = bundle
					.getStringArrayList("externMapKey");
			ArrayList<String> values = bundle
					.getStringArrayList("externMapValue");
			if (keys == null || values == null || keys.size() != values.size())
				return extern_map;
			int i = 0;
			for (String key : keys) {
				String value = values.get(i);
				extern_map.put(key, value);
				++i;
			}
			return extern_map;
		}

		@Override
		public String toString() {
			// Leaves out uid, category, info and the extern map.
			StringBuilder b = new StringBuilder();
			b.append("ReportLogArgs [uin=").append(getAccountUin())
					.append(", title=").append(getTitle()).append(", content=")
					.append(getContent()).append(", starttime=")
					.append(getStartTime()).append(", endtime=")
					.append(getEndTime()).append("]");
			return b.toString();
		}
	}

	/**
	 * 释放参数: the account whose servant the service lets go (its session stays for the others).
	 */
	public static final class ReleaseArgs extends BundleArgs {
		public ReleaseArgs() {
		}

		public ReleaseArgs(long uin) {
			// Uses the same "uin" key as AccountArgs, so an AccountArgs bundle rewrapped as
			// ReleaseArgs yields its uin.
			setUin(uin);
		}

		public ReleaseArgs(Bundle src) {
			super(src);
		}

		public void setUin(long uin) {
			bundle.putLong("uin", uin);
		}

		public long getUin() {
			return bundle.getLong("uin");
		}
	}

	public static final class PlainArgs extends BundleArgs {
		public PlainArgs() {
		}

		public PlainArgs(Bundle src) {
			super(src);
		}
	}
}
