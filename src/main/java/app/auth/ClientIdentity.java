/*
 * Parcelable that pairs an identity object with an optional binder, a version and two flags. It is
 * written as fields 1 to 5 and read by ClientIdentityCreator. Equality uses only the identity and
 * the IAccountAccessor built from the binder; the version and both flags are ignored, so two
 * instances that differ only in those fields compare equal.
 */
package app.auth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.Objects;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ClientIdentity extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ClientIdentity> CREATOR = new ClientIdentityCreator();
    final int version;
    final IBinder binder;
    private final ConnectionResult identity;
    private final boolean trusted, active;

    ClientIdentity(int version, IBinder binder, ConnectionResult identity, boolean trusted, boolean active) {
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

        // Accessors are compared with Objects.equal because getAccessor returns null
        // whenever binder is null.
        return this.identity.equals(clientIdentity.identity) && Objects.equal(getAccessor(), clientIdentity.getAccessor());
    }

    // The accessor is left out: a remote binder is wrapped anew on every call.
    @Override
    public final int hashCode() {
        return identity.hashCode();
    }

    /**
     * A null binder gives null. Otherwise the binder is wrapped through
     * IAccountAccessor.Stub.asInterface on every call, and the result is not cached in a field.
     */
    public final IAccountAccessor getAccessor() {
        if (binder == null) {
            return null;
        }
        return IAccountAccessor.Stub.asInterface(binder);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, version);
        SafeParcelWriter.writeIBinder(out, 2, binder, false);
        SafeParcelWriter.writeParcelable(out, 3, identity, flags, false);
        SafeParcelWriter.writeBoolean(out, 4, trusted);
        SafeParcelWriter.writeBoolean(out, 5, active);
        SafeParcelWriter.finishObjectHeader(out, position);
    }

    public final ConnectionResult getIdentity() {
        return identity;
    }
}
