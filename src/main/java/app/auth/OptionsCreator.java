/*
 * Rebuilds an AuthOptions from a parcel by reading numbered fields until the parcel position
 * reaches end, then passing them to the constructor. Any field the parcel lacks keeps its starting
 * value: null for the config and both arrays, false for both flags, and 0 for level.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class OptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        AuthConfig config = null;
        int[] applicationsA = null;
        int[] applicationsB = null;
        boolean accountOnly = false;
        boolean autoResolveAccount = false;
        int level = 0;

        // Fields are consumed one at a time, so they may arrive in any order, and a repeated
        // number overwrites the value read earlier.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    config = SafeParcelReader.createParcelable(in, header, AuthConfig.CREATOR);
                    break;
                case 2:
                    accountOnly = SafeParcelReader.readBoolean(in, header);
                    break;
                case 3:
                    autoResolveAccount = SafeParcelReader.readBoolean(in, header);
                    break;
                case 4:
                    applicationsA = SafeParcelReader.createIntArray(in, header);
                    break;
                case 5:
                    level = SafeParcelReader.readInt(in, header);
                    break;
                case 6:
                    applicationsB = SafeParcelReader.createIntArray(in, header);
                    break;
                default:
                    // Numbers with no case, such as 7, go to SafeParcelReader.skipUnknownField with
                    // their header and are not stored.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // The argument order differs from the field numbers: the two flags (fields 2 and 3) come
        // before applicationsA (field 4).
        return new AuthOptions(config, accountOnly, autoResolveAccount, applicationsA, level, applicationsB);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthOptions[size];
    }
}
