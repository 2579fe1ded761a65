/*
 * Immutable parcelable holding a version, two flags and a pair of level bounds. LatestResultHolder
 * orders instances by getVersion.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class AuthConfig extends AbstractSafeParcelable {

    public static final Parcelable.Creator<AuthConfig> CREATOR = new AuthConfigCreator();
    private final boolean enabled;
    private final boolean verified;
    private final int version, minLevel, maxLevel;

    /**
     * Fields are written through the getters as 1 version, 2 enabled, 3 verified, 4 minLevel and 5
     * maxLevel, the same order as the constructor parameters.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, getVersion());
        SafeParcelWriter.writeBoolean(out, 2, isEnabled());
        SafeParcelWriter.writeBoolean(out, 3, isVerified());
        SafeParcelWriter.writeInt(out, 4, getMinLevel());
        SafeParcelWriter.writeInt(out, 5, getMaxLevel());
        SafeParcelWriter.finishObjectHeader(out, position);
    }

    /**
     * Values are stored exactly as given, with no check between minLevel and maxLevel.
     * LatestResultHolder's EMPTY, for example, passes 0 and false for everything.
     */
    public AuthConfig(int version, boolean enabled, boolean verified, int minLevel, int maxLevel) {
        this.version = version;
        this.enabled = enabled;
        this.verified = verified;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getVersion() {
        return version;
    }
}
