/*
 * Reads a SignInRequest from a parcel. Its cases match the numbers SignInRequest.writeToParcel
 * writes: 1 version, 2 account, 3 session id and 4 sign-in account.
 */
package app.auth;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        Account account = null;
        GoogleSignInAccount signInAccount = null;
        // If field 1 is absent, the version stays 0, unlike the public SignInRequest constructor,
        // which always sets 2.
        int version = 0;
        int sessionId = 0;

        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    account = SafeParcelReader.createParcelable(in, header, Account.CREATOR);
                    break;
                case 3:
                    sessionId = SafeParcelReader.readInt(in, header);
                    break;
                case 4:
                    signInAccount = SafeParcelReader.createParcelable(in, header, GoogleSignInAccount.CREATOR);
                    break;
                default:
                    // Any other number goes to SafeParcelReader.skipUnknownField with its header,
                    // so only the four known fields reach the request.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // This calls the package-private constructor, so the version read from the parcel is kept
        // and not replaced by 2.
        return new SignInRequest(version, account, sessionId, signInAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInRequest[size];
    }
}
