/*
 * Rebuilds a ClientIdentity from a parcel using the numbers ClientIdentity.writeToParcel writes: 1
 * version, 2 binder, 3 identity, and 4 and 5 for the two flags.
 */
package app.auth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ClientIdentityCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {

        int end = SafeParcelReader.v(in);
        int i = 0;
        IBinder binder = null;
        com.google.android.gms.common.a_2 identity = null;
        boolean trusted = false;
        boolean active = false;

        while (in.dataPosition() < end) {
            int header = SafeParcelReader.o(in);
            int type = SafeParcelReader.i(header);
            // The chain tests numbers 1 to 4 in turn, and anything that is not 5 goes to
            // SafeParcelReader.u. For example, number 7 fails every test and is skipped, while
            // only 5 reaches the final branch that sets active.
            if (type == 1) {
                i = SafeParcelReader.q(in, header);
            } else if (type == 2) {
                binder = SafeParcelReader.p(in, header);
            } else if (type == 3) {
                identity = SafeParcelReader.c(in, header, com.google.android.gms.common.a_2.CREATOR);
            } else if (type == 4) {
                trusted = SafeParcelReader.j(in, header);
            } else if (type != 5) {
                SafeParcelReader.u(in, header);
            } else {
                active = SafeParcelReader.j(in, header);
            }
        }
        SafeParcelReader.h(in, end);
        // Missing fields leave the version at 0, the binder and identity null, and both flags
        // false.
        return new ClientIdentity(i, binder, identity, trusted, active);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ClientIdentity[size];
    }
}
