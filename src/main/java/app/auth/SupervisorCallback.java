/*
 * Handles the supervisor's handler messages for a ConnectionKey, always while holding the
 * supervisor's connections lock. Message 1 is the bind timeout that ServiceConnectionState.bind
 * posts. If that state is still 3, the handler logs the timeout and forces a disconnect callback.
 * Message 0 removes a state that has no connections left, unbinding it first if it is bound. Any
 * other what value returns false and leaves the message unhandled.
 */
package app.auth;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

final class SupervisorCallback implements Handler.Callback {

    final ConnectionSupervisor owner;

    @Override
    public final boolean handleMessage(Message msg) {
        int what = msg.what;
        if (what != 0) {
            if (what != 1) {
                return false;
            }
            synchronized (ConnectionSupervisor.getConnections(this.owner)) {
                ConnectionKey key = (ConnectionKey) msg.obj;
                ServiceConnectionState state = ConnectionSupervisor.getConnections(this.owner).get(key);
                // Only a state still at 3 is acted on. A connected, unbound or already removed
                // state makes the timeout a no-op.
                if (state != null && state.getState() == 3) {
                    String keyName = String.valueOf(key);
                    StringBuilder sb = new StringBuilder(keyName.length() + 47);
                    sb.append("Timeout waiting for ServiceConnection callback ");
                    sb.append(keyName);
                    Log.e("GmsClientSupervisor", sb.toString(), new Exception());
                    ComponentName componentName = state.getComponentName();
                    // The component name falls back from the state's last known name to the key's
                    // name, and finally to one built from the key's package with class "unknown".
                    if (componentName == null) {
                        componentName = key.getComponentName();
                    }
                    if (componentName == null) {
                        String packageName = key.getPackageName();
                        Preconditions.checkNotNull(packageName);
                        componentName = new ComponentName(packageName, "unknown");
                    }
                    state.onServiceDisconnected(componentName);
                }
                return true;
            }
        }
        synchronized (ConnectionSupervisor.getConnections(this.owner)) {
            ConnectionKey key = (ConnectionKey) msg.obj;
            ServiceConnectionState state = ConnectionSupervisor.getConnections(this.owner).get(key);
            // A state that has gained new connections since message 0 was posted is left in the
            // map.
            if (state != null && state.hasNoConnections()) {
                if (state.isBound()) {
                    state.unbind("GmsClientSupervisor");
                }
                ConnectionSupervisor.getConnections(this.owner).remove(key);
            }
            return true;
        }
    }

    SupervisorCallback(ConnectionSupervisor owner, CallbackToken token) {
        this.owner = owner;
    }
}
