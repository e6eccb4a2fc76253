/*
 * Declares the binder contract between WnsServiceHost and the service process and implements both
 * ends of it by hand. A caller gets an IWnsService from Stub.asInterface; across processes each
 * call goes through Proxy, which writes the interface token and arguments into a Parcel, transacts
 * and reads back the reply, while Stub.onTransact on the service side reads the arguments in the
 * same order, calls the implementation and writes the result. Both sides must keep the transaction
 * codes, the argument order and the nullable-bundle encoding of readBundle and writeBundle in
 * step, or the parcel is misread.
 */
package ralraro.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The service's binder interface, as WnsServiceHost calls it (com.tencent.wns.service.WnsMain
 * answers it).
 */
public interface IWnsService extends IInterface {

	/**
	 * Written as the interface token by every Proxy call and checked by onTransact and
	 * asInterface, so both processes must use the same string.
	 */
	String DESCRIPTOR = "com.tencent.wns.ipc.IWnsService";

	/** sendWithCallback types: the request bundle is the BundleArgs named. */
	int REQ_PUSH_REGISTER = 2; // PushEnableArgs -> RegPushResultArgs
	int REQ_BIND = 3; // BindArgs -> BindResultArgs
	int REQ_TRANSFER = 5; // TransferArgs -> TransferResultArgs (one or more)
	int REQ_LOGOUT = 6; // AccountArgs -> WnsResultBase
	int REQ_REPORT_LOG = 8; // ReportLogArgs -> WnsResultBase
	int REQ_RELEASE = 12; // ReleaseArgs -> WnsResultBase

	/** Whether the service can take clients. */
	boolean isReady() throws RemoteException;

	/**
	 * Takes the client ("ipc.client.info": Client, "ipc.client.notifier": Messenger); returns the
	 * service's pid, Integer.MIN_VALUE when it refuses them.
	 */
	int execute(Bundle data) throws RemoteException;

	void setProperty(String key, String value) throws RemoteException;

	void sendWithCallback(int type, Bundle data, IRemoteCallback callback) throws RemoteException;

	/** The session's status: a Map whose keys are Long. */
	Object getAll() throws RemoteException;

	String getVersion() throws RemoteException;

	/** The wid of the account the service works for (0 before login). */
	long getTimestamp() throws RemoteException;

	abstract class Stub extends Binder implements IWnsService {

		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION, and onTransact relies on that for its
		 * range check; a new method has to go after TRANSACTION_getTimestamp and widen that check.
		 */
		static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_setProperty = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_sendWithCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getAll = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getTimestamp = IBinder.FIRST_CALL_TRANSACTION + 6;

		public Stub() {
			// Registers this object under DESCRIPTOR, which lets asInterface in the same process
			// find it through queryLocalInterface.
			this.attachInterface(this, DESCRIPTOR);
		}

		/** The local object in the same process, otherwise a proxy that parcels each call. */
		public static IWnsService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IWnsService) {
				return (IWnsService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION asks for the descriptor and carries no token, so it is
			// answered before enforceInterface.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the seven known ones go to Binder's own handling.
			if (code < TRANSACTION_isReady || code > TRANSACTION_getTimestamp) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException when the caller's token is not DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_isReady: {
				boolean r = isReady();
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				break;
			}
			case TRANSACTION_execute: {
				int r = execute(readBundle(data));
				reply.writeNoException();
				reply.writeInt(r);
				break;
			}
			case TRANSACTION_setProperty: {
				String key = data.readString();
				// The key is read into a local first so the two strings are taken in the order
				// Proxy.setProperty writes them.
				setProperty(key, data.readString());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_sendWithCallback: {
				int type = data.readInt();
				Bundle b = readBundle(data);
				// Arguments are read as type, bundle, then callback binder, matching the order
				// Proxy.sendWithCallback writes them.
				sendWithCallback(type, b, IRemoteCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case TRANSACTION_getAll: {
				Object r = getAll();
				reply.writeNoException();
				// The implementation's result must be a Map or null for writeMap; the proxy reads
				// it back as a HashMap.
				reply.writeMap((Map) r);
				break;
			}
			case TRANSACTION_getVersion: {
				String r = getVersion();
				reply.writeNoException();
				reply.writeString(r);
				break;
			}
			default: {
				// Only TRANSACTION_getTimestamp reaches this branch, as the range check above
				// excludes every other code.
				long r = getTimestamp();
				reply.writeNoException();
				reply.writeLong(r);
				break;
			}
			}
			return true;
		}

		static Bundle readBundle(Parcel p) {
			// A leading int marks presence: 0 decodes as null, any other value is followed by the
			// bundle itself.
			return p.readInt() != 0 ? Bundle.CREATOR.createFromParcel(p) : null;
		}

		/**
		 * Null travels as a lone 0, so the receiver can tell it apart from an empty bundle.
		 */
		static void writeBundle(Parcel p, Bundle b) {
			if (b != null) {
				p.writeInt(1);
				b.writeToParcel(p, 0);
			} else {
				p.writeInt(0);
			}
		}

		private static class Proxy implements IWnsService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/** Sends one call; the reply, with its exception read, stays for the caller to read. */
			private Parcel call(int code, Parcel data) throws RemoteException {
				// The data parcel is always recycled here; the reply is recycled here only on
				// failure and otherwise belongs to the caller, who must recycle it after reading.
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					// Rethrows on this side an exception the service wrote with writeException; on
					// success it skips the no-exception marker so the result can be read next.
					reply.readException();
					return reply;
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private static Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public boolean isReady() throws RemoteException {
				Parcel reply = call(TRANSACTION_isReady, start());
				try {
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int execute(Bundle b) throws RemoteException {
				Parcel data = start();
				writeBundle(data, b);
				Parcel reply = call(TRANSACTION_execute, data);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void setProperty(String key, String value) throws RemoteException {
				Parcel data = start();
				data.writeString(key);
				data.writeString(value);
				// No result to read, so the reply is recycled at once, yet the call still waits
				// for the service and surfaces its exceptions.
				call(TRANSACTION_setProperty, data).recycle();
			}

			@Override
			public void sendWithCallback(int type, Bundle b, IRemoteCallback callback) throws RemoteException {
				Parcel data = start();
				data.writeInt(type);
				writeBundle(data, b);
				// A null callback is sent as a null binder.
				data.writeStrongBinder(callback == null ? null : callback.asBinder());
				call(TRANSACTION_sendWithCallback, data).recycle();
			}

			@Override
			public Object getAll() throws RemoteException {
				Parcel reply = call(TRANSACTION_getAll, start());
				try {
					// Map values are rebuilt with this class's loader, so any classes they hold
					// must be visible to it.
					return reply.readHashMap(getClass().getClassLoader());
				} finally {
					reply.recycle();
				}
			}

			@Override
			public String getVersion() throws RemoteException {
				Parcel reply = call(TRANSACTION_getVersion, start());
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public long getTimestamp() throws RemoteException {
				Parcel reply = call(TRANSACTION_getTimestamp, start());
				try {
					return reply.readLong();
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
