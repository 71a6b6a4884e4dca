/*
 * Defines a binder IPC contract for a push service with seven calls, plus the Stub and Proxy pair
 * that carries them between processes. A client gets an IPushSvc from asInterface. Inside the same
 * process it receives the local Stub directly. Otherwise it gets a Proxy that writes the interface
 * token and arguments into a Parcel, calls transact with a fixed code, then reads back any remote
 * exception and the result. On the service side, Stub.onTransact checks the token, reads arguments
 * in the order the proxy wrote them, calls the implementing method and writes the reply.
 */
package com.yy.pushsvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushSvc extends IInterface {
	abstract class Stub extends Binder implements IPushSvc {

		/**
		 * Registers the local interface and is written as a token in every call; enforceInterface
		 * rejects a parcel whose token differs.
		 */
		private static final String DESCRIPTOR = "com.yy.pushsvc.IPushSvc";

		/**
		 * Codes run in sequence from FIRST_CALL_TRANSACTION, and the proxy and stub must use the
		 * same numbering; reordering or inserting one changes the protocol for any peer that uses
		 * the other numbering.
		 */
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_appRegister = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_appDeregister = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_msgReceived = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_msgOpened = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_appBind = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_appUnbind = IBinder.FIRST_CALL_TRANSACTION + 6;
		

		/**
		 * A null binder gives null. For a binder in this process, queryLocalInterface returns the
		 * Stub attached in its constructor, so calls skip parceling; a remote binder is wrapped in
		 * a new Proxy on each call.
		 */
		public static IPushSvc asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof IPushSvc)) {
				return ((IPushSvc) iin);
			}
			return new Proxy(obj);
		}

		public Stub() {
			// This registration is what lets queryLocalInterface in asInterface find this
			// instance.
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers a descriptor query without calling enforceInterface, since that query
			// carries no interface token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getVersion: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getVersion();
				// writeNoException must come before the result, because the proxy calls
				// readException before readInt.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_appRegister: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				this.appRegister(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_appDeregister: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				this.appDeregister(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_msgReceived: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0 = data.readLong();
				this.msgReceived(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_msgOpened: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0 = data.readLong();
				this.msgOpened(_arg0);
				reply.writeNoException();
				return true;
			}
			// Reads fields in the order the proxy wrote them: int, String, then byte array;
			// createByteArray returns null when the proxy wrote a null array.
			case TRANSACTION_appBind: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				String _arg1;
				_arg1 = data.readString();
				byte[] _arg2;
				_arg2 = data.createByteArray();
				this.appBind(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_appUnbind: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				String _arg1;
				_arg1 = data.readString();
				byte[] _arg2;
				_arg2 = data.createByteArray();
				this.appUnbind(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPushSvc {
			/**
			 * The remote binder that every call is forwarded to; asBinder returns it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int getVersion() throws RemoteException {
				// Parcels come from a shared pool; the finally block recycles them even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
					// readException rethrows an exception that the service wrote into the reply,
					// before the result is read.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void appRegister(int appID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appID);
					// Flags 0 make this a two-way call that blocks until the service replies.
					mRemote.transact(Stub.TRANSACTION_appRegister, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void appDeregister(int appID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appID);
					mRemote.transact(Stub.TRANSACTION_appDeregister, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void msgReceived(long msgID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(msgID);
					mRemote.transact(Stub.TRANSACTION_msgReceived, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void msgOpened(long msgID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(msgID);
					mRemote.transact(Stub.TRANSACTION_msgOpened, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void appBind(int appID, String account, byte[] token) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appID);
					_data.writeString(account);
					// A null token is accepted here and arrives as null through createByteArray on
					// the service side.
					_data.writeByteArray(token);
					mRemote.transact(Stub.TRANSACTION_appBind, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void appUnbind(int appID, String account, byte[] token) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appID);
					_data.writeString(account);
					_data.writeByteArray(token);
					mRemote.transact(Stub.TRANSACTION_appUnbind, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	int getVersion() throws RemoteException;

	void appRegister(int appID) throws RemoteException;

	void appDeregister(int appID) throws RemoteException;

	void msgReceived(long msgID) throws RemoteException;

	void msgOpened(long msgID) throws RemoteException;

	/**
	 * appBind and appUnbind use the same argument layout: app ID, account string and token bytes.
	 */
	void appBind(int appID, String account, byte[] token) throws RemoteException;

	void appUnbind(int appID, String account, byte[] token) throws RemoteException;

}
