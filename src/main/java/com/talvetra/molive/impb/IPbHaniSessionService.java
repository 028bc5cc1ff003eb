/*
 * Defines a Binder interface through which a client drives a session service: it starts a session
 * from a user session, backup server data and a session id, retries the connection, replaces the
 * backup servers, reads the current host, port and status flags, and closes the session. Stub is
 * the receiving side: onTransact checks the interface token, rebuilds the arguments from the
 * incoming Parcel, calls the implementing method and writes the result into the reply. Proxy is
 * the calling side: each method writes the token and arguments in exactly the order the stub reads
 * them, sends a numbered transaction and then reads back the exception header and result.
 * asInterface chooses between the local object and a Proxy, so same-process callers skip
 * marshalling entirely.
 */
package com.talvetra.molive.impb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talvetra.molive.account.BackupIms;
import com.talvetra.molive.account.UserSession;

/**
 * Every method declares RemoteException because a Proxy call can fail when the binder or its
 * hosting process goes away.
 */
public interface IPbHaniSessionService
        extends IInterface {
    /**
     * Either object argument may be null; each travels behind a presence flag so the receiving
     * side can rebuild the null.
     */
    public void startSession(
            UserSession userSession,
            BackupIms ims,
            String sessionId)
            throws RemoteException;

    public void retryConnection()
            throws RemoteException;

    public void setBackupIms(
            BackupIms ims)
            throws RemoteException;

    public String getIMCurrentHost()
            throws RemoteException;

    public int getIMCurrentPort()
            throws RemoteException;

    public boolean isAuthenticated()
            throws RemoteException;

    public boolean isConnected()
            throws RemoteException;

    public void close()
            throws RemoteException;

    /**
     * Subclass Stub to implement the service; the instance itself is the IBinder handed to
     * clients.
     */
    public static abstract class Stub
            extends Binder
            implements IPbHaniSessionService {
        /**
         * The proxy writes this token into every request, enforceInterface checks it, and
         * attachInterface registers the object under it; changing the string on one side only
         * makes every call fail.
         */
        private static final String DESCRIPTOR =
                "com.talvetra.molive.impb.IPbHaniSessionService";

        /**
         * Codes start at 1, which is Binder's FIRST_CALL_TRANSACTION; Proxy and onTransact both
         * read them from these constants, so each value must stay unique.
         */
        static final int TRANSACTION_startSession =
                0x00000001;

        /**
         * The proxy method retryConnection sends this code, and the stub dispatches it back to
         * retryConnection.
         */
        static final int TRANSACTION_retryConnection =
                0x00000002;

        static final int TRANSACTION_setBackupIms =
                0x00000003;

        static final int TRANSACTION_getIMCurrentHost =
                0x00000004;

        static final int TRANSACTION_getIMCurrentPort =
                0x00000005;

        static final int TRANSACTION_isAuthenticated =
                0x00000006;

        static final int TRANSACTION_isConnected =
                0x00000007;

        static final int TRANSACTION_close =
                0x00000008;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly within the same process.
            attachInterface(
                    this,
                    DESCRIPTOR);
        }

        public static IPbHaniSessionService asInterface(
                IBinder iBinder) {
            // A null binder, for example from a binding that has not connected, yields null rather
            // than a Proxy.
            if (null == iBinder) {
                return null;
            }
            IInterface iInterface =
                    iBinder.queryLocalInterface(
                            DESCRIPTOR);
            // A local object is returned as is; the instanceof check keeps an unrelated interface
            // registered under the same descriptor from being cast.
            if (null != iInterface && iInterface instanceof IPbHaniSessionService) {
                return (IPbHaniSessionService) iInterface;
            }
            // No local object means the binder lives in another process, so calls are marshalled
            // through a Proxy.
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code,
                Parcel data,
                Parcel reply,
                int flags)
                throws RemoteException {
            switch (code) {
                // Descriptor queries are answered before any token check, since they carry no
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startSession: {
                    // If the token written by the caller does not match DESCRIPTOR, this throws
                    // and the method is never called.
                    data.enforceInterface(DESCRIPTOR);
                    UserSession _arg0;
                    // A nonzero flag means a parcelled UserSession follows; zero stands for null,
                    // mirroring the proxy's write.
                    if (data.readInt() != 0) {
                        _arg0 = UserSession.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    BackupIms _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = BackupIms.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }

                    String _arg2;
                    // sessionId is read last because the proxy writes it after both object
                    // arguments; swapping the order on one side would misread the stream.
                    _arg2 = data.readString();
                    startSession(_arg0, _arg1, _arg2);
                    // The no-exception header goes first so that the proxy's readException
                    // consumes it before any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retryConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    retryConnection();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBackupIms: {
                    data.enforceInterface(DESCRIPTOR);
                    BackupIms _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = BackupIms.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    setBackupIms(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getIMCurrentHost: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result =
                            getIMCurrentHost();
                    reply.writeNoException();
                    // The result follows the header, in the order the proxy reads it:
                    // readException, then readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getIMCurrentPort: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result =
                            getIMCurrentPort();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isAuthenticated: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result =
                            isAuthenticated();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the proxy treats any
                    // nonzero value as true.
                    reply.writeInt(_result ? 0x00000001 : 0x00000000);
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result =
                            isConnected();
                    reply.writeNoException();
                    reply.writeInt(_result ? 0x00000001 : 0x00000000);
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder.onTransact, which covers the system codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each call obtains two pooled parcels and recycles them in finally, so they go back to
         * the pool even when transact or readException throws.
         */
        private static class Proxy
                implements IPbHaniSessionService {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this object, so callers can link to its death or
                // pass it on.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startSession(
                    UserSession userSession,
                    BackupIms ims,
                    String sessionId)
                    throws RemoteException {
                Parcel _data =
                        Parcel.obtain();
                Parcel _reply =
                        Parcel.obtain();
                try {
                    // The token must be the first thing written, because enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != userSession) {
                        _data.writeInt(0x00000001);
                        // Flags 0 writes the object plainly; no PARCELABLE_WRITE_RETURN_VALUE
                        // semantics are requested.
                        userSession.writeToParcel(_data, 0x00000000);
                    } else {
                        _data.writeInt(0x00000000);
                    }

                    if (null != ims) {
                        _data.writeInt(0x00000001);
                        ims.writeToParcel(_data, 0x00000000);
                    } else {
                        _data.writeInt(0x00000000);
                    }

                    _data.writeString(sessionId);
                    // Flags 0 makes the call synchronous: the thread blocks until the remote side
                    // has filled the reply.
                    mRemote.transact(
                            Stub.TRANSACTION_startSession,
                            _data,
                            _reply,
                            0x00000000);
                    // Rethrows any exception the remote side recorded in the reply; otherwise it
                    // just consumes the no-exception header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return;
            }

            @Override
            public void retryConnection()
                    throws RemoteException {
                Parcel _data =
                        Parcel.obtain();
                Parcel _reply =
                        Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(
                            Stub.TRANSACTION_retryConnection,
                            _data,
                            _reply,
                            0x00000000);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return;
            }

            @Override
            public void setBackupIms(
                    BackupIms ims)
                    throws RemoteException {
                Parcel _data =
                        Parcel.obtain();
                Parcel _reply =
                        Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != ims) {
                        _data.writeInt(0x00000001);
                        // Same flag-then-object encoding as startSession, matching the stub's
                        // setBackupIms case.
                        ims.writeToParcel(_data, 0x00000000);
                    } else {
                        _data.writeInt(0x00000000);
                    }

                    mRemote.transact(
                            Stub.TRANSACTION_setBackupIms,
                            _data,
                            _reply,
                            0x00000000);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return;
            }

            @Override
            public String getIMCurrentHost()
                    throws RemoteException {
                Parcel _data =
                        Parcel.obtain();
                Parcel _reply =
                        Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(
                            Stub.TRANSACTION_getIMCurrentHost,
                            _data,
                            _reply,
                            0x00000000);
                    _reply.readException();
                    // The string is read only after readException succeeds; it is null if the
                    // implementation returned null.
                    _result =
                            _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getIMCurrentPort()
                    throws RemoteException {
                Parcel _data =
                        Parcel.obtain();
                Parcel _reply =
                        Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(
                            Stub.TRANSACTION_getIMCurrentPort,
                            _data,
                            _reply,
                            0x00000000);
                    _reply.readException();
                    // The port int is returned unchanged; no range check happens on either side.
                    _result =
                            _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isAuthenticated()
                    throws RemoteException {
                Parcel _data =
                        Parcel.obtain();
                Parcel _reply =
                        Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(
                            Stub.TRANSACTION_isAuthenticated,
                            _data,
                            _reply,
                            0x00000000);
                    _reply.readException();
                    // Tracing the encoding: the stub writes 1 for true, so readInt gives 1 and the
                    // comparison yields true; 0 yields false.
                    _result =
                            0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isConnected()
                    throws RemoteException {
                Parcel _data =
                        Parcel.obtain();
                Parcel _reply =
                        Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(
                            Stub.TRANSACTION_isConnected,
                            _data,
                            _reply,
                            0x00000000);
                    _reply.readException();
                    // Decoded the same way as isAuthenticated: nonzero means connected.
                    _result =
                            0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void close()
                    throws RemoteException {
                Parcel _data =
                        Parcel.obtain();
                Parcel _reply =
                        Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(
                            Stub.TRANSACTION_close,
                            _data,
                            _reply,
                            0x00000000);
                    // Even with no result to read, the reply is still checked so that a remote
                    // failure in close surfaces to the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return;
            }
        }
    }
}
