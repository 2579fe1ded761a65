/*
 * Names the service a ServiceConnectionState binds: a component, or an action within a package,
 * and the flags to bind with.
 */
package app.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

final class ConnectionKey {

    private final String action;
    private final String packageName;
    private final ComponentName componentName;
    private final int bindFlags;

    ConnectionKey(String action, String packageName, ComponentName componentName, int bindFlags) {
        this.action = action;
        this.packageName = packageName;
        this.componentName = componentName;
        this.bindFlags = bindFlags;
    }

    /** A component, when there is one, is bound directly; otherwise the action within the package. */
    public Intent getIntent(Context context) {
        if (componentName != null) {
            return new Intent().setComponent(componentName);
        }
        return new Intent(action).setPackage(packageName);
    }

    public int getBindFlags() {
        return bindFlags;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return componentName != null ? componentName.flattenToString() : action;
    }
}
