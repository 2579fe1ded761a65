/*
 * Immutable parcelable holding a version, two flags and a pair of level bounds. LatestResultHolder
 * orders instances by getVersion.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public class AuthConfig extends ParcelableBase {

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
        int position = ParcelWriter.beginObject(out);
        ParcelWriter.writeInt(out, 1, getVersion());
        ParcelWriter.writeBoolean(out, 2, isEnabled());
        ParcelWriter.writeBoolean(out, 3, isVerified());
        ParcelWriter.writeInt(out, 4, getMinLevel());
        ParcelWriter.writeInt(out, 5, getMaxLevel());
        ParcelWriter.finishObject(out, position);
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
