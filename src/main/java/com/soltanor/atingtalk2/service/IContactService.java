/*
 * Defines a Binder contract for querying contacts and call logs across processes, with a
 * server-side Stub that decodes incoming transactions and a client-side Proxy that encodes calls.
 * Callers get an implementation through Stub.asInterface: inside the same process they get the
 * local object directly, and otherwise they get a Proxy. The Proxy marshals arguments into a
 * Parcel, sends them with a transaction code and unmarshals the reply. Both sides must agree on
 * the descriptor token, on the numeric transaction codes and on the reply layout, which is an
 * exception header first and then the result.
 */
package com.soltanor.atingtalk2.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IContactService extends IInterface {

	boolean isContactsLoaded() throws RemoteException;

	boolean isCallLogsLoaded() throws RemoteException;

	ContactBean getContactByNumber(String number) throws RemoteException;

	List<ContactBean> getContactList() throws RemoteException;

	List<CallLogBean> getNoRepeatCallLogBeanList() throws RemoteException;

	List<CallLogBean> getCallLogBeanListByNumber(String key)
			throws RemoteException;


	abstract class Stub extends Binder implements IContactService {

		/**
		 * Interface token that every Proxy call writes first and that enforceInterface checks on
		 * the Stub side; it is also the reply to INTERFACE_TRANSACTION, so both peers must use the
		 * same string.
		 */
		private static final String DESCRIPTOR = "com.soltanor.atingtalk2.service.IContactService";

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface hand it back to
			// callers in the same process, so they skip marshalling entirely.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IContactService interface, generating a
		 * proxy if needed.
		 */
		public static IContactService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder lives in this process; the instanceof check
			// guards against an unrelated interface registered under the same token.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IContactService))) {
				return ((IContactService) iin);
			}
			// Remote binder: wrap it so each method call becomes a transact round trip.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Each case reads arguments in the same order the matching Proxy method wrote them,
			// calls the local implementation, writes a no-exception header and then the result;
			// unknown codes fall through to Binder's default handling.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_getContactByNumber: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				ContactBean _result = this.getContactByNumber(_arg0);
				reply.writeNoException();
				// A leading int flag encodes null: 1 followed by the bean's fields, or 0 alone;
				// Proxy.getContactByNumber reads this flag before deciding whether to build a
				// bean.
				if ((_result != null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}

			case TRANSACTION_getContactList: {
				data.enforceInterface(DESCRIPTOR);
				List<ContactBean> _result = this.getContactList();
				reply.writeNoException();
				// A null list is written as length -1, which createTypedArrayList on the Proxy
				// side turns back into null.
				reply.writeTypedList(_result);
				return true;
			}

			case TRANSACTION_getNoRepeatCallLogBeanList: {
				data.enforceInterface(DESCRIPTOR);
				List<CallLogBean> _result = this.getNoRepeatCallLogBeanList();
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}

			case TRANSACTION_getCallLogBeanListByNumber: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();

				List<CallLogBean> _result = this
						.getCallLogBeanListByNumber(_arg0);
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}

			case TRANSACTION_isContactsLoaded: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isContactsLoaded();
				reply.writeNoException();
				// Booleans travel as ints, 1 for true and 0 for false; the Proxy treats any
				// non-zero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}

			case TRANSACTION_isCallLogsLoaded: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isCallLogsLoaded();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}

			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IContactService {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public ContactBean getContactByNumber(String number)
					throws RemoteException {
				// Parcels come from a shared pool and go back through recycle in the finally
				// block, even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ContactBean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(number);
					// Flag 0 makes this a two-way call, so the calling thread blocks until the
					// Stub has written the reply.
					mRemote.transact(Stub.TRANSACTION_getContactByNumber,
							_data, _reply, 0);
					// Rethrows any exception the remote side recorded, so the result is parsed
					// only after a clean header.
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = ContactBean.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<ContactBean> getContactList() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<ContactBean> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getContactList, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(ContactBean.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<CallLogBean> getNoRepeatCallLogBeanList()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<CallLogBean> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(
							Stub.TRANSACTION_getNoRepeatCallLogBeanList, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(CallLogBean.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<CallLogBean> getCallLogBeanListByNumber(String key)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<CallLogBean> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					mRemote.transact(
							Stub.TRANSACTION_getCallLogBeanListByNumber, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(CallLogBean.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean isContactsLoaded() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isContactsLoaded, _data,
							_reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean isCallLogsLoaded() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isCallLogsLoaded, _data,
							_reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and both Stub and Proxy use these
		 * constants, so the two processes must share identical values for each method.
		 */
		static final int TRANSACTION_getContactByNumber = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getContactList = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getNoRepeatCallLogBeanList = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getCallLogBeanListByNumber = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_isContactsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_isCallLogsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 5);

	}

}
