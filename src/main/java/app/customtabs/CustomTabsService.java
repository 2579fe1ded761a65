/*
 * Declares a Binder IPC interface with three calls that each return a boolean. Callers get an
 * instance through Stub.asInterface. That method returns the object itself when the binder lives
 * in this process, and otherwise wraps the binder in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, then sends a synchronous transaction (codes 2
 * to 4). It then rethrows any exception sent back, and reads one int as the result.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

import java.util.List;

public interface CustomTabsService extends IInterface {
    boolean mayLaunchUrl(ICustomTabsCallback customTabsCallback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException;

    boolean newSession(ICustomTabsCallback customTabsCallback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    /**
     * Holds only the asInterface entry point and the private Proxy, so that clients can turn a raw
     * IBinder into this interface.
     */
    public static abstract class Stub extends Binder implements CustomTabsService {

        /**
         * Client-side marshaller: the receiving side reads the fields in exactly the order they
         * are written here, so the order is part of the protocol.
         */
        private static class Proxy implements CustomTabsService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean warmup(long flags) throws RemoteException {
                // Both parcels are pooled objects, and the finally block recycles them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(flags);
                    // Code 2 selects the warmup call, and flags 0 makes the call block until the
                    // reply parcel is filled.
                    this.remote.transact(2, _data, _reply, 0);
                    // Must run before reading the result: if the remote side wrote an exception,
                    // it is rethrown here instead of being read as data.
                    _reply.readException();
                    // Any nonzero int means true.
                    if (_reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is still sent, as a null binder, so the parcel layout stays
                    // the same.
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) throws RemoteException {
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Each nullable Parcelable gets a 1/0 presence marker before it, and the
                    // reader checks that marker before unparceling.
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // writeTypedList writes the size followed by each element, and -1 for a null
                    // list.
                    _data.writeTypedList(otherLikelyBundles);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    // _result starts as true, and only a zero reply changes it to false.
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * A null binder yields null. Otherwise queryLocalInterface finds a same-process object by
         * its descriptor, which avoids parceling altogether.
         */
        public static CustomTabsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // A missing local interface, or one of another type, means the binder belongs to
            // another process, so the calls go through a Proxy.
            if (iin == null || !(iin instanceof CustomTabsService)) {
                return new Proxy(obj);
            }
            return (CustomTabsService) iin;
        }
    }
}
