/*
 * Relays the per-minute tick and changes of clock or time zone to a ServiceCallback, with one
 * receiver per process on the application context. Broadcasts arrive only between start and stop.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the minute tick and changes of time or time zone, and passes each to the callback.
 */
public class TaskScheduler extends BroadcastReceiver {
    private static TaskScheduler instance;

    private final Context context;
    private ServiceCallback callback;
    private boolean registered = false;

    private TaskScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TaskScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new TaskScheduler(context);
        }
        return instance;
    }

    public void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Registers for the time broadcasts; called again while registered, it does nothing.
     */
    public void start() {
        if (!registered) {
            // Android delivers the minute tick only to receivers registered in code, not to ones
            // declared in the manifest, which is why this filter is registered at runtime.
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(this, filter);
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
        // All three actions are treated alike and the action is not inspected; nothing happens
        // until a callback is set.
        if (callback != null) {
            callback.onTimeChanged();
        }
    }
}
