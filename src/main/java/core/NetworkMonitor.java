/*
 * Reports changes to a connected network, with one receiver per process built on the application
 * context. start records the current state and registers for the connectivity broadcast. onReceive
 * compares each new reading with the last one and calls the callback only when the device goes
 * from disconnected to connected.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity and tells the callback when the device becomes connected.
 */
public class NetworkMonitor extends BroadcastReceiver {
    private static NetworkMonitor instance;

    private final Context context;
    private NetworkCallback callback;
    private boolean registered = false;
    private boolean connected = false;

    private NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    public void setCallback(NetworkCallback callback) {
        this.callback = callback;
    }

    /**
     * Registers for connectivity changes; called again while registered, it does nothing.
     */
    public void start() {
        if (!registered) {
            // Read before registering because the connectivity broadcast is sticky and arrives
            // right after registration; since the state is already recorded, being online at start
            // is not taken for a new connection.
            connected = isConnected();
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void stop() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wasConnected = connected;
        connected = isConnected();
        // Losing the connection only updates the flag; a callback that was never set is tolerated.
        if (connected && !wasConnected && callback != null) {
            callback.onConnected();
        }
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, and that counts as not connected.
        return info != null && info.isConnected();
    }
}
