/*
 * Looks up strings by name in the package that owns the common_google_play_services_unknown_issue
 * resource. That package name is resolved once, in the constructor.
 */
package app.auth;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.R;

public class StringResources {

    private final Resources resources;

    private final String packageName;

    public StringResources(Context context) {
        Preconditions.checkNotNull(context);
        Resources resources = context.getResources();
        this.resources = resources;
        this.packageName = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    public String getStringByName(String name) {
        int identifier = this.resources.getIdentifier(name, "string", this.packageName);

        // getIdentifier returns 0 when no string has that name, so an unknown name yields null
        // rather than an exception.
        if (identifier == 0) {
            return null;
        }
        return this.resources.getString(identifier);
    }
}
