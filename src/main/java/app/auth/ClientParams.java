/*
 * Parameters of a service request, written and read by ClientParamsCreator as fields 1 to 15.
 */
package app.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * ClientParamsCreator does both jobs: it is the CREATOR that reads instances, and writeToParcel
 * hands it the writing.
 */
public class ClientParams extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ClientParams> CREATOR = new ClientParamsCreator();
    /**
     * These fields are package-private so that ClientParamsCreator, in the same package, can read
     * them directly when it writes.
     */
    final int versionCode, apiVersion, clientId;
    final String what;
    final IBinder callback;
    final Scope[] scopes;
    final Bundle bundle;
    final Account account;
    final Feature[] featuresA, featuresB;
    final boolean syncAccount;
    final int listenToAppVisibility;
    final boolean bindClient;
    /**
     * The only private field, which other code reads through getVendor.
     */
    private final String vendor;

    /**
     * Stores each argument as given, so the arrays, bundle, account and binder are kept by
     * reference rather than copied.
     */
    ClientParams(int versionCode, int apiVersion, int clientId, String what, IBinder callback, Scope[] scopes, Bundle bundle, Account account, Feature[] featuresA, Feature[] featuresB, boolean syncAccount, int listenToAppVisibility, boolean bindClient, String vendor) {
        this.versionCode = versionCode;
        this.apiVersion = apiVersion;
        this.clientId = clientId;
        this.what = what;
        this.callback = callback;
        this.scopes = scopes;
        this.bundle = bundle;
        this.account = account;
        this.featuresA = featuresA;
        this.featuresB = featuresB;
        this.syncAccount = syncAccount;
        this.listenToAppVisibility = listenToAppVisibility;
        this.bindClient = bindClient;
        this.vendor = vendor;
    }

    public final String getVendor() {
        return vendor;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All writing is left to ClientParamsCreator, so the field numbers for both reading and
        // writing live in one class.
        ClientParamsCreator.writeParams(this, out, flags);
    }
}
