/*
 * Declares a Binder interface of fourteen overloaded methods, each returning an int, and the two
 * halves that carry those calls across processes. Stub is the receiving side: onTransact reads a
 * transaction code and its arguments from a Parcel, calls the matching abstract method, and writes
 * the int result and any filled arrays into the reply. Proxy is the calling side: each method
 * writes the interface token and its arguments, sends them under a fixed code, and reads the reply
 * back in the same order. asInterface chooses between the local object and a Proxy. Both sides
 * must agree on the descriptor string, the code of each method and the exact order of fields in
 * each Parcel.
 */
package com.google.camera.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.atap.tangoservice.d_2;

/**
 * Every method declares RemoteException because a call through Proxy crosses a process boundary
 * and can fail in transport.
 */
public abstract interface ITangoCameraNative extends IInterface
{

    /**
     * Sent as transaction 13: cameraId and textureId as ints, then bufferId as a long.
     */
    public abstract int a(int cameraId, int textureId, long bufferId)
        throws RemoteException;

    /**
     * Sent as transaction 3; the boolean travels as the int 1 or 0 and is rebuilt on the receiving
     * side as a nonzero test.
     */
    public abstract int a(int cameraId, int textureId, boolean tangoServiceConnected)
        throws RemoteException;

    /**
     * Sent as transaction 7 with a single int.
     */
    public abstract int a(int cameraId)
        throws RemoteException;

    /**
     * Sent as transaction 8 with no arguments beyond the interface token.
     */
    public abstract int b()
        throws RemoteException;

    /**
     * Sent as transaction 6 with no arguments beyond the interface token.
     */
    public abstract int a()
        throws RemoteException;

    /**
     * Sent as transaction 10. Only the array's length crosses, or -1 for null; through Proxy, the
     * values the remote side writes into its own array of that length are copied back into the
     * caller's array.
     */
    public abstract int a(int cameraId, int textureId, double timestampHolder[])
        throws RemoteException;

    /**
     * Sent as transaction 4, with the same length-only array handling as the three-argument form.
     */
    public abstract int a(int cameraId, double timestampHolder[])
        throws RemoteException;

    /**
     * Sent as transaction 11; the double array's length is written before the long array's, and
     * the filled arrays return in that same order.
     */
    public abstract int a(int cameraId, double timestampHolder[], long bufferIdHolder[])
        throws RemoteException;

    /**
     * Sent as transaction 2; both arguments travel as binder objects, and a null argument is sent
     * as a null binder.
     */
    public abstract int a(com.google.d.b.a_2 context, d_2 tangoUpdateListener)
        throws RemoteException;

    /**
     * Sent as transaction 15 as two strings, path first.
     */
    public abstract int a(String path, String uuid)
        throws RemoteException;

    /**
     * Sent as transaction 12: an int followed by a long.
     */
    public abstract int a(int cameraId, long bufferId)
        throws RemoteException;

    /**
     * Sent as transaction 5: an int, the listener's binder, then the boolean as 1 or 0.
     */
    public abstract int a(int cameraId, com.google.atap.tangoservice.a_2 onFrameAvailableListener, boolean tangoServiceConnected)
        throws RemoteException;

    /**
     * Sent as transaction 14, in the same layout as transaction 5 but with a different listener
     * type.
     */
    public abstract int a(int cameraId, com.google.atap.tangoservice.b_2 onImageAvailableListener, boolean tangoServiceConnected)
        throws RemoteException;

    /**
     * Sent as transaction 9: an int, then the boolean as 1 or 0.
     */
    public abstract int a(int cameraId, boolean tangoServiceConnected)
        throws RemoteException;


    /**
     * A subclass supplies the fourteen methods; the constructor attaches this object under the
     * descriptor, so asInterface in the same process finds it directly.
     */
    public static abstract class Stub extends Binder
        implements ITangoCameraNative
    {

        /**
         * Returns null for a null binder, the attached object when the binder lives in this
         * process, and otherwise a new Proxy wrapping the binder.
         */
        public static ITangoCameraNative asInterface(IBinder ibinder)
        {
            if (ibinder == null)
            {
                return null;
            }
            // queryLocalInterface yields an object only when one was attached under this exact
            // descriptor in this process, so a local call skips parceling entirely.
            IInterface iinterface = ibinder.queryLocalInterface("com.google.tango.loader.ITangoCameraNative");
            if (iinterface != null && (iinterface instanceof ITangoCameraNative))
            {
                return (ITangoCameraNative)iinterface;
            } else
            {
                // A fresh Proxy is built on every call; nothing is cached, so callers that need
                // one shared instance must keep it themselves.
                return new Proxy(ibinder);
            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case reads fields in exactly the order the matching Proxy method wrote them;
         * reordering either side makes the receiver read the wrong values. Codes not listed fall
         * to Binder.onTransact.
         */
        public boolean onTransact(int i, Parcel data, Parcel reply, int j)
            throws RemoteException
        {
            // These locals start at default values on every call; flag stays false unless the
            // incoming boolean int is nonzero.
            com.google.d.b.a_2 context = null;
            boolean flag = false;
            int k = 0;
            switch (i)
            {
            default:
                return super.onTransact(i, data, reply, j);

            // interface descriptor query
            case 1598968902:
                // The case value equals IBinder.INTERFACE_TRANSACTION; it is answered before any
                // enforceInterface check because the caller is asking for the descriptor itself.
                reply.writeString("com.google.tango.loader.ITangoCameraNative");
                return true;

            case 2:
                // enforceInterface reads the token the proxy wrote first and throws
                // SecurityException on a mismatch, so no argument is read for a call meant for
                // another interface.
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                // Each incoming binder is converted into its interface type before dispatch, so
                // the implementation receives objects rather than raw binders.
                context = com.google.d.b.a_2.a_3.a(data.readStrongBinder());
                d_2 tangoUpdateListener = d_2.a_2.a(data.readStrongBinder());
                i = a(context, tangoUpdateListener);
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 3:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                j = data.readInt();
                // Arguments are evaluated left to right, so the third readInt runs after cameraId
                // and textureId have been read; sending 1 yields true and 0 yields false.
                i = a(i, j, data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 4:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                j = data.readInt();
                double timestampHolder[];
                // A negative length means the caller passed null. Otherwise a zeroed array is made
                // here; for example a caller's double[3] sends 3, this allocates new double[3],
                // the implementation fills it, and writeDoubleArray sends all three values back.
                if (j < 0)
                {
                    timestampHolder = null;
                } else
                {
                    timestampHolder = new double[j];
                }
                i = a(i, timestampHolder);
                reply.writeNoException();
                reply.writeInt(i);
                // The result is written before the array, matching the order in which Proxy reads
                // them.
                reply.writeDoubleArray(timestampHolder);
                return true;

            case 5:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                com.google.atap.tangoservice.a_2 onFrameAvailableListener = com.google.atap.tangoservice.a_2.a_3.a(data.readStrongBinder());
                // The boolean follows the listener binder, the same order Proxy writes them.
                if (data.readInt() != 0)
                {
                    flag = true;
                }
                i = a(i, onFrameAvailableListener, flag);
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 6:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                // i is reused to hold the result, since the transaction code is no longer needed.
                i = a();
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 7:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                i = a(i);
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 8:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = b();
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 9:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                // The boolean passes through j as 1 or 0 before the nonzero test rebuilds it.
                if (data.readInt() != 0)
                {
                    j = 1;
                } else
                {
                    j = 0;
                }
                i = a(i, j != 0);
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 10:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                j = data.readInt();
                // The third int is the array length, read after cameraId and textureId.
                k = data.readInt();
                double textureTimestampHolder[];
                if (k < 0)
                {
                    textureTimestampHolder = null;
                } else
                {
                    textureTimestampHolder = new double[k];
                }
                i = a(i, j, textureTimestampHolder);
                reply.writeNoException();
                reply.writeInt(i);
                reply.writeDoubleArray(textureTimestampHolder);
                return true;

            case 11:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                double bufferTimestampHolder[];
                long bufferIdHolder[];
                int bufferIdLength;
                j = data.readInt();
                if (j < 0)
                {
                    bufferTimestampHolder = null;
                } else
                {
                    bufferTimestampHolder = new double[j];
                }
                // The long array's length is read second because Proxy writes the double array's
                // length first.
                bufferIdLength = data.readInt();
                if (bufferIdLength < 0)
                {
                    bufferIdHolder = null;
                } else
                {
                    bufferIdHolder = new long[bufferIdLength];
                }
                i = a(i, bufferTimestampHolder, bufferIdHolder);
                reply.writeNoException();
                reply.writeInt(i);
                reply.writeDoubleArray(bufferTimestampHolder);
                // The long array follows the double array so that Proxy's two reads line up.
                reply.writeLongArray(bufferIdHolder);
                return true;

            case 12:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                // cameraId is read by the statement before, so the long is always read second.
                i = a(i, data.readLong());
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 13:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                j = data.readInt();
                i = a(i, j, data.readLong());
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 14:
                data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
                i = data.readInt();
                com.google.atap.tangoservice.b_2 onImageAvailableListener = com.google.atap.tangoservice.b_2.a_2.a(data.readStrongBinder());
                if (data.readInt() != 0)
                {
                    flag = true;
                }
                i = a(i, onImageAvailableListener, flag);
                reply.writeNoException();
                reply.writeInt(i);
                return true;

            case 15:
                // Only code 15 leaves the switch through break; every other handled code returns
                // inside its case, so the code after the switch serves transaction 15 alone.
                break;
            }
            // Handles transaction 15: token check, then the two strings in the order Proxy wrote
            // them.
            data.enforceInterface("com.google.tango.loader.ITangoCameraNative");
            String path = data.readString();
            String uuid = data.readString();
            i = a(path, uuid);
            reply.writeNoException();
            reply.writeInt(i);
            return true;
        }

        /**
         * The same descriptor string is written as a literal throughout; all copies must stay
         * identical or enforceInterface and queryLocalInterface stop matching.
         */
        private static final String DESCRIPTOR = "com.google.tango.loader.ITangoCameraNative";
        /**
         * These fourteen fields hold one transaction code each, covering 2 through 15; onTransact
         * and Proxy use the numbers as literals, so a changed code has to be changed in all three
         * places.
         */
        static final int m = 13;
        static final int b = 3;
        static final int f = 7;
        static final int g = 8;
        static final int e = 6;
        static final int i = 10;
        static final int c = 4;
        static final int j = 11;
        static final int a = 2;
        static final int n = 15;
        static final int k = 12;
        static final int d = 5;
        static final int l = 14;
        static final int h = 9;

        /**
         * attachInterface registers this object and descriptor with Binder, which is what lets
         * queryLocalInterface return it.
         */
        public Stub()
        {
            attachInterface(this, "com.google.tango.loader.ITangoCameraNative");
        }

        /**
         * Holds the remote binder and turns each interface call into one synchronous transaction
         * on it.
         */
        private static class Proxy
            implements ITangoCameraNative
        {

            /**
             * Returns the remote binder rather than this object, so passing a Proxy onward still
             * refers to the original remote object.
             */
            public IBinder asBinder()
            {
                return mRemote;
            }

            public int a(int cameraId, int textureId, long bufferId)
                throws RemoteException
            {
                // Each method obtains two pooled Parcels and recycles both in finally, so they
                // return to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    data.writeInt(textureId);
                    data.writeLong(bufferId);
                    // Flags 0 makes this a two-way call: the thread blocks until the remote side
                    // has written its reply.
                    mRemote.transact(13, data, reply, 0);
                    // readException rethrows an exception recorded in the reply; it must run
                    // before readInt because that record precedes the result.
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(int cameraId, int textureId, boolean tangoServiceConnected)
                throws RemoteException
            {
                int k = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    data.writeInt(textureId);
                    // k is always 0 here, so false is sent as 0 and true as 1.
                    data.writeInt(tangoServiceConnected ? 1 : k);
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(int cameraId)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same descriptor the stub checks with enforceInterface.
             */
            public String getInterfaceDescriptor()
            {
                return "com.google.tango.loader.ITangoCameraNative";
            }

            public int b()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(int cameraId, int textureId, double timestampHolder[])
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    data.writeInt(textureId);
                    // A null array is sent as length -1, which makes the stub pass null to the
                    // implementation.
                    if (timestampHolder == null)
                    {
                        data.writeInt(-1);
                    } else
                    {
                        data.writeInt(timestampHolder.length);
                    }
                    mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // readDoubleArray copies the returned values into the caller's array in place;
                    // Parcel throws a RuntimeException when the returned length differs from the
                    // array's length.
                    reply.readDoubleArray(timestampHolder);
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(int cameraId, double timestampHolder[])
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    if (timestampHolder == null)
                    {
                        data.writeInt(-1);
                    } else
                    {
                        data.writeInt(timestampHolder.length);
                    }
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // The result is read before the array because the stub writes it first.
                    reply.readDoubleArray(timestampHolder);
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(int cameraId, double timestampHolder[], long bufferIdHolder[])
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    if (timestampHolder == null)
                    {
                        data.writeInt(-1);
                    } else
                    {
                        data.writeInt(timestampHolder.length);
                    }
                    if (bufferIdHolder == null)
                    {
                        data.writeInt(-1);
                    } else
                    {
                        data.writeInt(bufferIdHolder.length);
                    }
                    mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // The double array is read before the long array, mirroring the stub's write
                    // order.
                    reply.readDoubleArray(timestampHolder);
                    reply.readLongArray(bufferIdHolder);
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(com.google.d.b.a_2 context, d_2 tangoUpdateListener)
                throws RemoteException
            {
                // binder stays null and stands for the null binder sent when no listener is given.
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    // A null argument is sent as a null binder instead of calling asBinder on it.
                    data.writeStrongBinder(context != null ? context.asBinder() : null);
                    data.writeStrongBinder(tangoUpdateListener != null ? tangoUpdateListener.asBinder() : binder);
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(String path, String uuid)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeString(path);
                    data.writeString(uuid);
                    // Code 15 is the only one the stub serves after its switch rather than inside
                    // it.
                    mRemote.transact(15, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(int cameraId, long bufferId)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    data.writeLong(bufferId);
                    mRemote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(int cameraId, com.google.atap.tangoservice.a_2 onFrameAvailableListener, boolean tangoServiceConnected)
                throws RemoteException
            {
                int k = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    // The listener is sent as its binder so the remote side can call back into it.
                    data.writeStrongBinder(onFrameAvailableListener != null ? onFrameAvailableListener.asBinder() : null);
                    data.writeInt(tangoServiceConnected ? 1 : k);
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(int cameraId, com.google.atap.tangoservice.b_2 onImageAvailableListener, boolean tangoServiceConnected)
                throws RemoteException
            {
                int k = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    // Same layout as transaction 5, but sent under code 14 so the stub converts it
                    // to the other listener type.
                    data.writeStrongBinder(onImageAvailableListener != null ? onImageAvailableListener.asBinder() : null);
                    data.writeInt(tangoServiceConnected ? 1 : k);
                    mRemote.transact(14, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int a(int cameraId, boolean tangoServiceConnected)
                throws RemoteException
            {
                int j = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.tango.loader.ITangoCameraNative");
                    data.writeInt(cameraId);
                    // j is always 0, so the boolean is sent as 1 or 0.
                    data.writeInt(tangoServiceConnected ? 1 : j);
                    mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Set once by the constructor and used for every transaction this Proxy sends.
             */
            private IBinder mRemote;

            /**
             * Only asInterface constructs a Proxy, and it passes in the binder that
             * queryLocalInterface did not resolve locally.
             */
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }
    }

}
