/*
 * Writes and reads ClientParams as numbered parcel fields. writeParams emits fields 1 to 15 in
 * order, and createFromParcel reads the same numbers into locals before calling the ClientParams
 * constructor. Both methods must keep identical numbering, or values land in the wrong parameter.
 * Number 9 is used by neither method.
 */
package app.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ClientParamsCreator implements Parcelable.Creator {

    /**
     * The position returned by beginObjectHeader must be handed unchanged to
     * finishObjectHeader, and every field write must fall between those two calls.
     */
    static void writeParams(ClientParams in, Parcel out, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, in.versionCode);
        SafeParcelWriter.writeInt(out, 2, in.apiVersion);
        SafeParcelWriter.writeInt(out, 3, in.clientId);
        SafeParcelWriter.writeString(out, 4, in.what, false);
        SafeParcelWriter.writeIBinder(out, 5, in.callback, false);
        SafeParcelWriter.writeTypedArray(out, 6, in.scopes, flags, false);
        SafeParcelWriter.writeBundle(out, 7, in.bundle, false);
        SafeParcelWriter.writeParcelable(out, 8, in.account, flags, false);
        // The numbering jumps from 8 to 10; the reader likewise has no case 9.
        SafeParcelWriter.writeTypedArray(out, 10, in.featuresA, flags, false);
        SafeParcelWriter.writeTypedArray(out, 11, in.featuresB, flags, false);
        SafeParcelWriter.writeBoolean(out, 12, in.syncAccount);
        SafeParcelWriter.writeInt(out, 13, in.listenToAppVisibility);
        SafeParcelWriter.writeBoolean(out, 14, in.bindClient);
        // The vendor is taken from getVendor() rather than read from a field directly, so it is
        // whatever that accessor returns when the object is written.
        SafeParcelWriter.writeString(out, 15, in.getVendor(), false);
        SafeParcelWriter.finishObjectHeader(out, position);
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // Every local starts at its type default, so a parcel without a given field yields null, 0
        // or false for it in the new ClientParams.
        int end = SafeParcelReader.validateObjectHeader(in);
        String what = null;
        IBinder callback = null;
        Scope[] scopes = null;
        Bundle bundle = null;
        Account account = null;
        Feature[] featuresA = null;
        Feature[] featuresB = null;
        String vendor = null;
        int versionCode = 0;
        int apiVersion = 0;
        int clientId = 0;
        boolean syncAccount = false;
        int listenToAppVisibility = 0;
        boolean bindClient = false;

        // Reading stops when dataPosition reaches end, so fields can come in any order, and a
        // repeated number keeps only its last value.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    apiVersion = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    clientId = SafeParcelReader.readInt(in, header);
                    break;
                case 4:
                    what = SafeParcelReader.createString(in, header);
                    break;
                case 5:
                    callback = SafeParcelReader.readIBinder(in, header);
                    break;
                case 6:
                    // Scopes and both feature arrays use the same SafeParcelReader.createTypedArray
                    // call and differ only in the CREATOR passed.
                    scopes = SafeParcelReader.createTypedArray(in, header, Scope.CREATOR);
                    break;
                case 7:
                    bundle = SafeParcelReader.createBundle(in, header);
                    break;
                case 8:
                    account = SafeParcelReader.createParcelable(in, header, Account.CREATOR);
                    break;
                case 10:
                    featuresA = SafeParcelReader.createTypedArray(in, header, Feature.CREATOR);
                    break;
                case 11:
                    featuresB = SafeParcelReader.createTypedArray(in, header, Feature.CREATOR);
                    break;
                case 12:
                    syncAccount = SafeParcelReader.readBoolean(in, header);
                    break;
                case 13:
                    listenToAppVisibility = SafeParcelReader.readInt(in, header);
                    break;
                case 14:
                    bindClient = SafeParcelReader.readBoolean(in, header);
                    break;
                case 15:
                    vendor = SafeParcelReader.createString(in, header);
                    break;
                default:
                    // Any number without a case, including 9 and anything above 15, goes to
                    // SafeParcelReader.skipUnknownField with its header instead of being stored.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // The argument order follows the field numbers 1 to 15, leaving out 9. This is the same
        // order writeParams uses.
        return new ClientParams(versionCode, apiVersion, clientId, what, callback, scopes, bundle, account, featuresA, featuresB, syncAccount, listenToAppVisibility, bindClient, vendor);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ClientParams[size];
    }
}
