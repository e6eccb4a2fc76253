package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app the client runs for: its WNS app id, version name, build and release channel. It goes
 * from the app's process to the service in the bind bundle ("ipc.client.info").
 */
public class Client implements Parcelable {

	private int appId;
	/**
	 * The empty defaults keep c() from writing "null" for a field never set; the constructor and
	 * setVersion store whatever they are given.
	 */
	private String version = "";
	private String build = "";
	private String release = "";

	public Client() {
	}

	public Client(int appId, String version, String build, String release) {
		this.appId = appId;
		this.version = version;
		this.build = build;
		this.release = release;
	}

	public int getAppId() {
		return appId;
	}

	public String getVersion() {
		return version;
	}

	public String getBuild() {
		return build;
	}

	public String getRelease() {
		return release;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The QUA text a request's UserAgent carries: platform, app id, version, build and channel,
	 * e.g. "V1_AND_WNS_202150_1.0_12_acme".
	 */
	public String c() {
		return "V1_AND_WNS_" + appId + "_" + version + "_" + build + "_" + release;
	}

	/** The version text a request's UserAgent carries. */
	public String d() {
		return version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match createFromParcel: appId, version, build, release.
		dest.writeInt(appId);
		dest.writeString(version);
		dest.writeString(build);
		dest.writeString(release);
	}

	public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
		@Override
		public Client createFromParcel(Parcel source) {
			// Java evaluates the arguments left to right, so the three strings are read in the
			// order they were written.
			return new Client(source.readInt(), source.readString(), source.readString(), source.readString());
		}

		@Override
		public Client[] newArray(int size) {
			return new Client[size];
		}
	};

	@Override
	public String toString() {
		return "Client[appId=" + appId + ", version=" + version + ", build=" + build + ", release=" + release + "]";
	}
}
