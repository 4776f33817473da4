package com.android.app.manager.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface XmppConnectInterface extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements XmppConnectInterface {
		private static final String DESCRIPTOR = "com.android.app.manager.xmpp.XmppConnectInterface";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.android.app.manager.xmpp.XmppConnectInterface
		 * interface, generating a proxy if needed.
		 */
		public static com.android.app.manager.xmpp.XmppConnectInterface asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.android.app.manager.xmpp.XmppConnectInterface))) {
				return ((com.android.app.manager.xmpp.XmppConnectInterface) iin);
			}
			return new com.android.app.manager.xmpp.XmppConnectInterface.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_login: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					java.lang.String _arg1;
					_arg1 = data.readString();
					this.login(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_sendMessage: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					java.lang.String _arg1;
					_arg1 = data.readString();
					java.lang.String _arg2;
					_arg2 = data.readString();
					java.lang.String _arg3;
					_arg3 = data.readString();
					boolean _result = this.sendMessage(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.android.app.manager.xmpp.XmppConnectInterface {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void login(java.lang.String username, java.lang.String password) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(username);
					_data.writeString(password);
					mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean sendMessage(java.lang.String from, java.lang.String to, java.lang.String appId,
					java.lang.String content) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(from);
					_data.writeString(to);
					_data.writeString(appId);
					_data.writeString(content);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		static final int TRANSACTION_login = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public void login(java.lang.String username, java.lang.String password) throws android.os.RemoteException;

	public boolean sendMessage(java.lang.String from, java.lang.String to, java.lang.String appId,
			java.lang.String content) throws android.os.RemoteException;
}
