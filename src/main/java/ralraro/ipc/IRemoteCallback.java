/*
 * Defines a one-method Binder callback that carries an optional Bundle result between processes.
 * Stub is the receiving side: it registers itself under a descriptor string and, in onTransact,
 * turns incoming call code 1 into an onResult call. Proxy2 is the sending side: it wraps a remote
 * IBinder and encodes onResult as a transaction that uses the same descriptor and the same layout
 * Stub reads, a presence flag followed by the Bundle. asInterface chooses between them, returning
 * the local Stub when the binder answers the descriptor query and a Proxy2 otherwise.
 */
package ralraro.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteCallback extends IInterface {	
	/**
	 * Invoke the interface
	 */
	public abstract void onResult(Bundle result) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IRemoteCallback {
			/** Construct the stub at attach it to the interface. */
			public Stub() {
					this.attachInterface(this, "com.tencent.wns.ipc.IRemoteCallback");
		}

		/**
		 * Cast an IBinder object into an com.tencent.wns.ipc.IRemoteCallback interface,
		 * generating a proxy if needed.
		 */
		public static IRemoteCallback asInterface(IBinder obj) {
				// A null binder yields null rather than a proxy.
				if ((obj == null)) {
						return null;
				}
				IInterface iin = obj.queryLocalInterface("com.tencent.wns.ipc.IRemoteCallback");
				if (((iin != null) && (iin instanceof IRemoteCallback))) {
						return ((IRemoteCallback) iin);
				}
				// Reached when queryLocalInterface finds no local object under this descriptor, so
				// calls must go through transactions.
				return new IRemoteCallback.Stub.Proxy2(obj);
		}

		@Override
		public IBinder asBinder() {
				return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
				switch (code) {
				// Answers the framework's descriptor query so clients can check which interface
				// this binder implements.
				case INTERFACE_TRANSACTION: { // 1598968902
						reply.writeString("com.tencent.wns.ipc.IRemoteCallback");
						return true;
				}
				case IBinder.FIRST_CALL_TRANSACTION: {// 1
						data.enforceInterface("com.tencent.wns.ipc.IRemoteCallback");
						Bundle _arg0;
						// The leading int is the presence flag written by Proxy2.onResult:
						// non-zero means a Bundle follows, zero means the result was null.
						if ((0 != data.readInt())) {
								_arg0 = Bundle.CREATOR.createFromParcel(data);
						} else {
								_arg0 = null;
						}
						this.onResult(_arg0);
						// Marks the reply as successful so the caller's readException returns
						// normally.
						reply.writeNoException();
						return true;
				}}
				 // Unknown codes fall through to Binder's default handling.
				 return super.onTransact(code, data, reply, flags);
			}
		private static class Proxy2 implements IRemoteCallback {
				private IBinder remote;

				Proxy2(IBinder remote) {
						this.remote = remote;
				}

				@Override
				public IBinder asBinder() {
						return this.remote;
				}

				@Override
				public void onResult(Bundle result) {
						try {
								final Parcel data = Parcel.obtain();
								final Parcel reply = Parcel.obtain();
								try {
										data.writeInterfaceToken("com.tencent.wns.ipc.IRemoteCallback");
										if ((result != null)) {
												data.writeInt(1);
												result.writeToParcel(data, 0);
										}
										else {
												data.writeInt(0);
										}
										// Flags 0 makes this a blocking call that returns once the
										// other side's onTransact has written the reply.
										remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
										// Rethrows an exception that the receiving side recorded
										// in the reply.
										reply.readException();
								}
								finally {
										// Parcels come from a shared pool, so both are returned
										// even when the transaction throws.
										reply.recycle();
										data.recycle();
								}
						} catch (RemoteException e) {
								// the interface method declares no checked exception, so it is passed on unchanged
								throw Proxy2.<RuntimeException>sneakyThrow(e);
						}
				}

				@SuppressWarnings("unchecked")
				private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
						throw (T) thrown;
				}
		}
	}

}
