/*
 * Owns the service connections by ConnectionKey, and the handler whose messages SupervisorCallback
 * handles: 0 to drop a state with no connections left, 1 for a bind timeout.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.stats.ConnectionTracker;

import java.util.HashMap;

/**
 * Holds the state that SupervisorCallback and other code in the package reach through the static
 * getters below, each of which takes the supervisor as an argument.
 */
final class ConnectionSupervisor {

    /**
     * One ServiceConnectionState for each ConnectionKey.
     */
    private final HashMap<ConnectionKey, ServiceConnectionState> connections = new HashMap<>();
    private final Context context;
    private final Handler handler;
    private final ConnectionTracker connectionTracker = ConnectionTracker.getInstance();
    /**
     * Five seconds, handed out by getBindTimeoutMillis.
     */
    private final long bindTimeoutMillis = 5000;

    ConnectionSupervisor(Context context, Looper looper) {
        // Keeps the application context, so the supervisor holds no reference to the activity or
        // service it was created from.
        this.context = context.getApplicationContext();
        // Messages run on the given looper's thread and go to SupervisorCallback, which is given
        // no token here.
        this.handler = new Handler(looper, new SupervisorCallback(this, null));
    }

    static HashMap<ConnectionKey, ServiceConnectionState> getConnections(ConnectionSupervisor supervisor) {
        return supervisor.connections;
    }

    static Handler getHandler(ConnectionSupervisor supervisor) {
        return supervisor.handler;
    }

    static Context getContext(ConnectionSupervisor supervisor) {
        return supervisor.context;
    }

    static long getBindTimeoutMillis(ConnectionSupervisor supervisor) {
        return supervisor.bindTimeoutMillis;
    }

    static ConnectionTracker getConnectionTracker(ConnectionSupervisor supervisor) {
        return supervisor.connectionTracker;
    }
}
