/*
 * Parcelable sign-in request holding a version, an account, a session id and a
 * GoogleSignInAccount. It is written as fields 1 to 4 and read back by SignInRequestCreator.
 */
package app.auth;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class SignInRequest extends AbstractSafeParcelable {

    public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();
    final int version;
    private final Account account;
    private final int sessionId;
    private final GoogleSignInAccount signInAccount;

    /**
     * This package-private constructor takes the version as given, so the creator can restore
     * whatever version the parcel held.
     */
    SignInRequest(int version, Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccount = signInAccount;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.version);
        SafeParcelWriter.writeParcelable(out, 2, this.account, flags, false);
        SafeParcelWriter.writeInt(out, 3, this.sessionId);
        SafeParcelWriter.writeParcelable(out, 4, this.signInAccount, flags, false);
        SafeParcelWriter.finishObjectHeader(out, position);
    }

    /**
     * Public callers always get version 2. The other constructor exists to rebuild an instance
     * from a parcel.
     */
    public SignInRequest(Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this(2, account, sessionId, signInAccount);
    }
}
