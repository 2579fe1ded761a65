/*
 * Rebuilds a ClientIdentity from a parcel using the numbers ClientIdentity.writeToParcel writes: 1
 * version, 2 binder, 3 identity, and 4 and 5 for the two flags.
 */
package app.auth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ClientIdentityCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {

        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        IBinder binder = null;
        ConnectionResult identity = null;
        boolean trusted = false;
        boolean active = false;

        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            int fieldId = SafeParcelReader.getFieldId(header);
            // The chain tests numbers 1 to 4 in turn, and anything that is not 5 goes to
            // SafeParcelReader.skipUnknownField. For example, number 7 fails every test and is
            // skipped, while only 5 reaches the final branch that sets active.
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(in, header);
            } else if (fieldId == 2) {
                binder = SafeParcelReader.readIBinder(in, header);
            } else if (fieldId == 3) {
                identity = SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR);
            } else if (fieldId == 4) {
                trusted = SafeParcelReader.readBoolean(in, header);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(in, header);
            } else {
                active = SafeParcelReader.readBoolean(in, header);
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // Missing fields leave the version at 0, the binder and identity null, and both flags
        // false.
        return new ClientIdentity(version, binder, identity, trusted, active);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ClientIdentity[size];
    }
}
