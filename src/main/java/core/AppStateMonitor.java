/*
 * Tracks the battery percentage through the system's battery broadcast, with one receiver shared
 * by the whole process. start registers it, onReceive turns each broadcast into a whole
 * percentage, and only a change in that percentage reaches the callback. The callback must be set
 * with setCallback before it can be told anything.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Watches the battery. getState() is the last percentage reported (0 until one arrives), and
 * each change is passed to the callback.
 */
public class AppStateMonitor extends BroadcastReceiver {
    private static AppStateMonitor instance;

    private final Context context;
    private AppStateCallback callback;
    /**
     * Guards registering and unregistering, since Android throws when a receiver that is not
     * registered is unregistered.
     */
    private boolean registered = false;
    private int state = 0;

    private AppStateMonitor(Context context) {
        this.context = context;
    }

    /**
     * The context given on the first call is kept; later calls get the same monitor and their
     * context is not used.
     */
    public static synchronized AppStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AppStateMonitor(context);
        }
        return instance;
    }

    public void setCallback(AppStateCallback callback) {
        this.callback = callback;
    }

    /**
     * Registers for battery changes; called again while registered, it does nothing.
     */
    public void start() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
    }

    public void stop() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    public int getState() {
        return state;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer math truncates: level 45 on scale 50 gives 90, and level 1 on scale 3 gives 33.
        int percent = level * 100 / scale;
        // Repeats of the same percentage are dropped, so the callback runs once per change.
        if (percent != state) {
            state = percent;
            if (callback != null) {
                callback.onStateChanged(percent);
            }
        }
    }
}
