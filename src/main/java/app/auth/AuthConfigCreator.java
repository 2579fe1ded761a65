/*
 * Reads an AuthConfig from a parcel using the numbers AuthConfig.writeToParcel writes: 1 version,
 * 2 enabled, 3 verified, 4 minLevel and 5 maxLevel.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Each safe-parcel field is matched by its id, so the fields may arrive in any order.
 */
public final class AuthConfigCreator implements Parcelable.Creator<AuthConfig> {

    @Override
    public AuthConfig createFromParcel(Parcel in) {
        // validateObjectHeader returns the parcel position where this object ends, and the loop
        // reads one field after another until it gets there.
        int end = SafeParcelReader.validateObjectHeader(in);
        // Fields missing from the parcel keep these defaults, so a parcel holding only field 2 as
        // true gives AuthConfig(0, true, false, 0, 0).
        int version = 0;
        boolean enabled = false;
        boolean verified = false;
        int minLevel = 0;
        int maxLevel = 0;

        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    enabled = SafeParcelReader.readBoolean(in, header);
                    break;
                case 3:
                    verified = SafeParcelReader.readBoolean(in, header);
                    break;
                case 4:
                    minLevel = SafeParcelReader.readInt(in, header);
                    break;
                case 5:
                    maxLevel = SafeParcelReader.readInt(in, header);
                    break;
                // Ids other than 1 to 5 are skipped by the size in their header, so a writer with
                // extra fields can still be read.
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Fails when reading stopped anywhere but the object's end.
        SafeParcelReader.ensureAtEnd(in, end);
        return new AuthConfig(version, enabled, verified, minLevel, maxLevel);
    }

    @Override
    public AuthConfig[] newArray(int size) {
        return new AuthConfig[size];
    }
}
