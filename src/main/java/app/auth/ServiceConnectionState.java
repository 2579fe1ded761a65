/*
 * Tracks one service binding for a ConnectionKey and passes its connect and disconnect callbacks
 * to every registered wrapper connection. bind asks the supervisor's connection tracker to bind.
 * On success it posts message 1 for the key, delayed by the supervisor's bind timeout.
 * onServiceConnected, onServiceDisconnected and unbind all remove that message. The state is 3
 * while a bind is pending, 1 once connected, and 2 initially and after a failed bind, a disconnect
 * or an unbind. SupervisorCallback reads this state and the map under the supervisor's connections
 * lock.
 */
package app.auth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

final class ServiceConnectionState implements ServiceConnection, ConnectionBinding {

    /**
     * Keyed by the caller's connection, with the wrapper that receives callbacks as the value.
     * Adding the same connection twice keeps only the latest wrapper.
     */
    private final Map<ServiceConnection, ServiceConnection> boundConnections;
    private final ConnectionKey key;
    private int state;
    final ConnectionSupervisor owner;
    private boolean bound;
    private IBinder service;
    private ComponentName componentName;

    public ServiceConnectionState(ConnectionSupervisor owner, ConnectionKey key) {
        this.owner = owner;
        this.key = key;
        this.boundConnections = new HashMap<>();
        this.state = 2;
    }

    public final void addConnection(ServiceConnection connection, ServiceConnection wrapper, String what) {
        boundConnections.put(connection, wrapper);
    }

    public final void bind(String what, Executor executor) {
        this.state = 3;
        ConnectionSupervisor supervisor = this.owner;
        // bound records whether bindService accepted the request. SupervisorCallback later checks
        // isBound to decide whether an unbind is needed.
        this.bound = ConnectionSupervisor.getConnectionTracker(supervisor).zza(ConnectionSupervisor.getContext(supervisor), what, this.key.getIntent(ConnectionSupervisor.getContext(supervisor)), this, this.key.getBindFlags(), executor);
        if (this.bound) {
            Message msg = ConnectionSupervisor.getHandler(this.owner).obtainMessage(1, this.key);
            ConnectionSupervisor.getHandler(this.owner).sendMessageDelayed(msg, ConnectionSupervisor.getBindTimeoutMillis(this.owner));
            return;
        }
        // On a failed bind, no timeout message is posted, and the state returns to 2 before the
        // cleanup unbind.
        this.state = 2;
        try {
            ConnectionSupervisor.getConnectionTracker(supervisor).unbindService(ConnectionSupervisor.getContext(supervisor), this);
        } catch (IllegalArgumentException e) {
            // not registered, nothing to unbind
        }
    }

    public final void removeConnection(ServiceConnection connection, String what) {
        boundConnections.remove(connection);
    }

    public final void unbind(String what) {
        // Removing message 1 first stops the timeout handler from acting on a binding that is
        // being released.
        ConnectionSupervisor.getHandler(this.owner).removeMessages(1, this.key);
        ConnectionSupervisor supervisor = this.owner;
        ConnectionSupervisor.getConnectionTracker(supervisor).unbindService(ConnectionSupervisor.getContext(supervisor), this);
        this.bound = false;
        this.state = 2;
    }

    public final boolean containsConnection(ServiceConnection connection) {
        return this.boundConnections.containsKey(connection);
    }

    public final boolean hasNoConnections() {
        return this.boundConnections.isEmpty();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Holding the supervisor's connection map as a lock keeps these updates from interleaving
        // with SupervisorCallback, which checks for state 3 under the same lock.
        synchronized (ConnectionSupervisor.getConnections(this.owner)) {
            ConnectionSupervisor.getHandler(this.owner).removeMessages(1, this.key);
            this.service = service;
            this.componentName = name;
            for (ServiceConnection connection : this.boundConnections.values()) {
                connection.onServiceConnected(name, service);
            }
            // The state becomes 1 only after every wrapper has been called.
            this.state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (ConnectionSupervisor.getConnections(this.owner)) {
            ConnectionSupervisor.getHandler(this.owner).removeMessages(1, this.key);
            this.service = null;
            // The component name is kept even on disconnect, and SupervisorCallback's timeout path
            // prefers it over the key's name.
            this.componentName = name;
            for (ServiceConnection connection : this.boundConnections.values()) {
                connection.onServiceDisconnected(name);
            }
            this.state = 2;
        }
    }

    public final int getState() {
        return this.state;
    }

    public final ComponentName getComponentName() {
        return this.componentName;
    }

    public final IBinder getBinder() {
        return this.service;
    }

    public final boolean isBound() {
        return this.bound;
    }

}
