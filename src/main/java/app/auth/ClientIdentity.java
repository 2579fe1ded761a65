/*
 * Parcelable that pairs an identity object with an optional binder, a version and two flags. It is
 * written as fields 1 to 5 and read by ClientIdentityCreator. Equality uses only the identity and
 * the AccountAccessor built from the binder; the version and both flags are ignored, so two
 * instances that differ only in those fields compare equal.
 */
package app.auth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class ClientIdentity extends ParcelableBase {

    public static final Parcelable.Creator<ClientIdentity> CREATOR = new ClientIdentityCreator();
    final int version;
    final IBinder binder;
    private final com.google.android.gms.common.a_2 identity;
    private final boolean trusted, active;

    ClientIdentity(int version, IBinder binder, com.google.android.gms.common.a_2 identity, boolean trusted, boolean active) {
        this.version = version;
        this.binder = binder;
        this.identity = identity;
        this.trusted = trusted;
        this.active = active;
    }

    @Override
    public final boolean equals(Object o) {

        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (!(o instanceof ClientIdentity)) {
            return false;
        }

        ClientIdentity clientIdentity = (ClientIdentity) o;

        // Accessors are compared with ObjectUtils.areEqual because getAccessor returns null
        // whenever binder is null.
        return this.identity.equals(clientIdentity.identity) && ObjectUtils.areEqual(getAccessor(), clientIdentity.getAccessor());
    }

    /**
     * A null binder gives null. Otherwise the binder is wrapped through
     * AccountAccessor.Stub.asInterface on every call, and the result is not cached in a field.
     */
    public final AccountAccessor getAccessor() {
        IBinder binder = this.binder;
        if (binder == null) {
            return null;
        }
        return AccountAccessor.Stub.asInterface(binder);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int position = ParcelWriter.beginObject(out);
        ParcelWriter.writeInt(out, 1, version);
        ParcelWriter.writeIBinder(out, 2, binder, false);
        ParcelWriter.writeParcelable(out, 3, identity, flags, false);
        ParcelWriter.writeBoolean(out, 4, trusted);
        ParcelWriter.writeBoolean(out, 5, active);
        ParcelWriter.finishObject(out, position);
    }

    public final com.google.android.gms.common.a_2 getIdentity() {
        return identity;
    }
}
