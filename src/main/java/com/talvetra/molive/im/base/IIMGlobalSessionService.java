/*
 * Defines a Binder IPC contract for a global IM session service: callers can set or clear the user
 * session, set backup IM data and ask whether the session is valid. On the calling side,
 * Stub.asInterface returns the local implementation when the binder is in the same process, and
 * otherwise wraps it in Proxy, which writes each call into a Parcel and sends it with a
 * transaction code. On the service side, Stub.onTransact reads the Parcel back in the same order
 * and calls the matching method on the concrete subclass. Proxy and onTransact must keep the same
 * codes, descriptor and field order, or calls decode wrongly.
 */
package com.talvetra.molive.im.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talvetra.molive.account.BackupIms;
import com.talvetra.molive.account.UserSession;

/**
 * 全局IM会话服务的Binder接口
 */
public interface IIMGlobalSessionService extends IInterface {

    /**
     * Base class for the service implementation; a subclass supplies the four methods and is
     * itself the Binder handed to clients.
     */
    abstract class Stub extends Binder implements IIMGlobalSessionService {
        /**
         * Interface token written before every call and checked by enforceInterface, so a Parcel
         * meant for another interface is rejected.
         */
        private static final String DESCRIPTOR = "com.talvetra.molive.im.base.IIMGlobalSessionService";
        /**
         * Proxy and onTransact both use these constants, so they must stay identical on both sides
         * of the process boundary.
         */
        static final int TRANSACTION_setUserSession = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_clearSession = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setBackupIms = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_isSessionValid = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // same-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.talvetra.molive.im.base.IIMGlobalSessionService interface,
         * generating a proxy if needed.
         */
        public static IIMGlobalSessionService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIMGlobalSessionService))) {
                return ((IIMGlobalSessionService) iin);
            }
            // The binder is remote, so every call goes through Proxy and a Parcel transaction.
            return new IIMGlobalSessionService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without enforcing the token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setUserSession: {
                    data.enforceInterface(DESCRIPTOR);
                    UserSession _arg0;
                    // A leading int marks whether a parcelable follows: 0 means the caller passed
                    // null, any other value means a UserSession is read next.
                    if (0 != data.readInt()) {
                        _arg0 = UserSession.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setUserSession(_arg0);
                    // The status must be written before any result so that Proxy's readException
                    // finds it first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearSession: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearSession();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBackupIms: {
                    data.enforceInterface(DESCRIPTOR);
                    BackupIms _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = BackupIms.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setBackupIms(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSessionValid: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSessionValid();
                    reply.writeNoException();
                    // The boolean travels as 1 or 0; Proxy treats any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: each method blocks in transact until the remote service replies, then
         * rethrows any exception the service reported.
         */
        private static class Proxy implements IIMGlobalSessionService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setUserSession(UserSession session) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the null flag that onTransact reads before the object's own fields.
                    if ((session != null)) {
                        _data.writeInt(1);
                        session.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_setUserSession, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearSession() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_clearSession, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBackupIms(BackupIms ims) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((ims != null)) {
                        _data.writeInt(1);
                        ims.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_setBackupIms, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSessionValid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isSessionValid, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException, matching the order in which the
                    // Stub wrote them.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    void setUserSession(UserSession session) throws RemoteException;

    void clearSession() throws RemoteException;

    void setBackupIms(BackupIms ims) throws RemoteException;

    boolean isSessionValid() throws RemoteException;
}
